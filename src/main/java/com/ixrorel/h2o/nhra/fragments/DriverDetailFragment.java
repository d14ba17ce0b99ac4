/*
 * Shows one driver's profile, chosen by the alias passed in the arguments. onActivityCreated reads
 * that driver's row from the drivers content provider into mDriver. setupViews then fills the
 * profile views, loads up to four of the driver's newest news items into a grid, and sets up the
 * banner ad. The options menu is turned on only when a driver was found, and its share action
 * builds its text from mDriver. Tapping a news item swaps the content frame for that item's detail
 * screen and pushes the change onto the back stack.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.DriverNewsAdapter;
import com.ixrorel.h2o.nhra.models.Driver;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.models.NewsItem;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra.views.ExpandableGridView;
import com.ixrorel.h2o.nhra_free.R;
import com.tapit.adview.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DriverDetailFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Bound to the layout inflated in onCreateView; every view lookup below goes through it, so
     * onCreateView must run before onActivityCreated and setupViews.
     */
    private AQuery aq;
    private ShareActionProvider mShareActionProvider;
    /**
     * Set only when the alias query finds a row; getShareIntent reads it without a check, which is
     * why the options menu is turned on only when this is non-null.
     */
    private Driver mDriver;

    /**
     * The alias is stored under the key "driver" and read back in onActivityCreated as the only
     * selection argument of the drivers query.
     */
    public static DriverDetailFragment newInstance(String driver) {
        Bundle args = new Bundle();
        args.putString("driver", driver);
        DriverDetailFragment frag = new DriverDetailFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent, so the root's layout params are not resolved against the
        // container; the fragment manager attaches the returned view itself.
        View mainLayout = inflater.inflate(R.layout.frag_driver_detail, null);
        aq = new AQuery(mainLayout);

        return mainLayout;
    }

    @Override
    public void onResume() {
        // The title is set on every resume, so it is restored when this screen comes back from the
        // back stack, for example after a news detail is closed.
        super.onResume();
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.driver_profile));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // The order of these columns fixes the cursor indexes 0 to 13 read below; change both
        // together.
        String[] projection = new String[]{
                "firstName",
                "lastName",
                "alias",
                "categoryName",
                "hometown",
                "sponsor",
                "crewChief",
                "dateOfBirth",
                "careerWins",
                "careerFinals",
                "careerBestET",
                "careerBestSpeed",
                "pictureUrl",
                "driverId",
        };

        // Only the first matching row is used. If no row matches, mDriver stays null, the views
        // keep their layout defaults and there is no menu to share from.
        Cursor c = getActivity().getContentResolver().query(NHRAContracts.Drivers.CONTENT_URI, projection, "alias = ?",
                new String[]{args.getString("driver")}, null);
        if (c.moveToFirst()) {
            mDriver = new Driver();
            mDriver.setFirstName(c.getString(0));
            mDriver.setLastName(c.getString(1));
            mDriver.setDriverAlias(c.getString(2));
            mDriver.setCategoryName(c.getString(3));
            mDriver.setHometown(c.getString(4));
            mDriver.setSponsor(c.getString(5));
            mDriver.setCrewChief(c.getString(6));
            // The column holds epoch milliseconds; a stored 0, for example, becomes January 1,
            // 1970 UTC.
            mDriver.setDateOfBirth(new Date(c.getLong(7)));
            mDriver.setCareerWins(c.getInt(8));
            mDriver.setCareerFinals(c.getInt(9));
            mDriver.setCareerBestET(c.getDouble(10));
            mDriver.setCareerBestSpeed(c.getDouble(11));
            mDriver.setPictureURL(c.getString(12));
            mDriver.setDriverId(c.getString(13));
            setupViews(mDriver);
        }
        c.close();
        // Requesting the menu only for a loaded driver keeps onPrepareOptionsMenu, and so
        // getShareIntent, from running with mDriver null.
        setHasOptionsMenu(mDriver != null);
    }

    /**
     * Called once, from onActivityCreated, after aq is bound; it fills the profile from d, then
     * runs the news query using d's driver id, then sets up the ad.
     */
    void setupViews(Driver d)
    {
        // Uses the default locale's month names, so a birth date of 5 September 1980 shows as
        // "September 5, 1980" in English.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM d, yyyy");

        // With no picture URL the image view is made invisible rather than gone, so it still takes
        // up its space in the layout.
        if (d.getPictureURL() != null)
            aq.id(R.id.iv_driver).image(d.getPictureURL());
        else
            aq.id(R.id.iv_driver).invisible();
        // The name is first and last name joined by one space, in the bold condensed font used for
        // every label.
        aq.id(R.id.tv_driver_name).text(d.getFirstName() + " " + d.getLastName()).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        aq.id(R.id.tv_dob).text(getString(R.string.date_of_birth)).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        aq.id(R.id.tv_dob_value).text(formatter.format(d.getDateOfBirth())).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        aq.id(R.id.tv_hometown).text("Hometown").typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        aq.id(R.id.tv_hometown_value).text(d.getHometown()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        aq.id(R.id.tv_sponsor).text("Sponsor/Car").typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        aq.id(R.id.tv_sponsor_value).text(d.getSponsor()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        aq.id(R.id.tv_crewchief).text("Crew Chief").typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        aq.id(R.id.tv_crewchief_value).text(d.getCrewChief()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        // The wins, finals, best ET and best speed labels keep the text from the layout; only
        // their typeface is set here.
        aq.id(R.id.tv_wins).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        aq.id(R.id.tv_wins_count).text(Integer.toString(d.getCareerWins())).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        aq.id(R.id.tv_finals).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        aq.id(R.id.tv_finals_count).text(Integer.toString(d.getCareerFinals())).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        aq.id(R.id.tv_best_et).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        aq.id(R.id.tv_best_speed).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        // Double.toString prints the raw value, so 3.7 shows as "3.7" and 330.0 as "330.0", with
        // no rounding or units.
        aq.id(R.id.tv_best_et_value).text(Double.toString(d.getCareerBestET())).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
        aq.id(R.id.tv_best_speed_value).text(Double.toString(d.getCareerBestSpeed())).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));


        // NEWS
        String[] projection = new String[]{
                "title",
                "thumbnail",
                "creator",
                "pubDate",
                "description",
                "link"
        };

        // The sort-order string also carries "limit 4", so the query asks for no more than the
        // four most recent items by pubDate for this driver.
        Cursor c = getActivity().getContentResolver().query(NHRAContracts.News.CONTENT_URI, projection, "driverId= ?",
                new String[] { d.getDriverId() }, "pubDate desc limit 4");
        List<NewsItem> driverNewsItems = new ArrayList<NewsItem>();
        while (c.moveToNext()) {
            NewsItem i = new NewsItem();
            i.setTitle(c.getString(0));
            i.setThumbnail(c.getString(1));
            i.setCreator(c.getString(2));
            i.setPubDate(new Date(c.getLong(3)));
            i.setDescription(c.getString(4));
            i.setLink(c.getString(5));
            driverNewsItems.add(i);
        }
        c.close();
        // Fetched before the branch but used only when there are items to show.
        ExpandableGridView gv = (ExpandableGridView)aq.id(R.id.gv_driver_news).getView();

        // With no news, both the grid and its heading are hidden so no empty section is shown.
        if (driverNewsItems.isEmpty())
        {
            aq.id(R.id.gv_driver_news).gone();
            aq.id(R.id.tv_news).gone();
        }
        else
        {
            DriverNewsAdapter adapter = new DriverNewsAdapter(driverNewsItems, getActivity());
            gv.setExpanded(true);
            aq.id(R.id.gv_driver_news).adapter(adapter);
            // This fragment receives the clicks; onItemClick opens the tapped item.
            gv.setOnItemClickListener(this);
            aq.id(R.id.tv_news).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
        }

        // The banner is hidden for users who have bought ad removal; otherwise it gets the banner
        // zone id from Util as a string.
        AdView view = (AdView)aq.id(R.id.bannerAd).getView();
        view.setBackgroundColor(Color.TRANSPARENT);
        if (Util.hasUserBoughtNoAds(getActivity()))
            view.setVisibility(View.GONE);
        else
            view.setZone(Integer.toString(Util.getBannerZoneId(getActivity())));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Clearing first means each prepare starts from an empty menu and inflates the share menu
        // fresh, so items do not pile up across calls.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.video_share, menu);
        if (!Event.isEventHappeningNow(getActivity())) {
        }
        // The share provider of the action_share item gets an intent built from the current
        // mDriver each time the menu is prepared.
        MenuItem shareItem = menu.findItem(R.id.action_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareItem);
        mShareActionProvider.setShareIntent(getShareIntent());
    }

    /**
     * Builds a plain-text send intent whose text has the driver's full name, a URL path made from
     * the category slug and the alias, and a fixed subject; mDriver must already be loaded.
     */
    public Intent getShareIntent() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String category = mDriver.getCategoryName();
        category = getUrlCategory(category);
        String text = String.format("Here's an amazing driver: %s \n http://www.racingleague.example/drivers/%s/%s/", mDriver.getFirstName() + " " + mDriver.getLastName(), category, mDriver.getDriverAlias());
        i.putExtra(Intent.EXTRA_TEXT, text);
        i.putExtra(Intent.EXTRA_SUBJECT, "Check out this NHRA Driver.");
        return i;
    }

    // Maps categories to get proper URL category.
    private String getUrlCategory(String category) {
        // "Pro Stock" gives "pro-stock", for example; any value that matches none of the three
        // names, whatever it is, falls through to "motorcycle".
        return category.equals("Top Fuel Dragster") ? "top-fuel" : category.equals("Pro Stock") ? "pro-stock" : category.equals("Funny Car") ? "funny-car" : "motorcycle";
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        // The tapped item comes from the grid's adapter as a NewsItem and is handed to the detail
        // fragment; the back-stack entry lets Back return to this profile.
        NewsItem item = (NewsItem)av.getItemAtPosition(pos);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, NewsDetailFragment.newInstance(item));
        ft.addToBackStack(null);
        ft.commit();
    }
}
