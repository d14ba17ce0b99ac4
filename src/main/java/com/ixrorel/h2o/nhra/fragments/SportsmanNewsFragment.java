/*
 * Pages through the sportsman divisions' news: the outer fragment starts one news sync, sets the
 * action bar, and gives a ViewPager one DivisionNewsFragment per TITLES entry, labelled with the
 * same string. Each page reads its division's items from the provider by feed name; while none are
 * stored it shows a spinner and listens on the news URI, rebuilding when a write arrives, and
 * stops listening once its grid is shown. A tap replaces the main content frame with the item's
 * detail, kept on the back stack. The banner ad is hidden for users who bought the no-ads option.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.DriverNewsAdapter;
import com.ixrorel.h2o.nhra.models.NewsItem;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra.services.NewsSyncService;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.tapit.adview.AdView;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.List;

/**
 * One page per sportsman division, each a grid of that division's news, with a title indicator
 * and a banner ad.
 */
public class SportsmanNewsFragment extends Fragment {

    /**
     * The feed names NewsSyncService stores the sportsman items under, in Constants.SPORTSMAN_URLS
     * order.
     */
    public static final String[] TITLES = new String[] {"Lucas Oil Drag Racing Series", "Northeast Division",
            "Southeast Division", "North Central Division", "South Central Division", "West Central Division",
            "Northwest Division", "Pacific Division"};

    /**
     * Wraps the inflated layout; set in onCreateView, so onActivityCreated can find the pager,
     * indicator and ad view in it.
     */
    private AQuery aq;

    public static SportsmanNewsFragment newInstance() { return new SportsmanNewsFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The points screen layout is reused because it supplies the pager, title indicator and
        // banner ad views this screen needs.
        View mainLayout = inflater.inflate(R.layout.frag_points, null);
        aq = new AQuery(mainLayout);

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("Sportsman News");
        ((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        // One sync for all pages; each page shows its items once the provider reports them.
        getActivity().startService(new Intent(getActivity(), NewsSyncService.class));

        ViewPager vp = (ViewPager)aq.id(R.id.vp_points).getView();
        // The child fragment manager makes the pages belong to this fragment, so they go away with
        // it.
        vp.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the pager holds no page for this position; position runs from 0
                // to TITLES.length - 1.
                return DivisionNewsFragment.newInstance(TITLES[position]);
            }

            @Override
            public int getCount() {
                // Eight pages, one per title.
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The label is the same string as the page's feed argument, so the indicator text
                // and the stored feed name cannot drift apart.
                return TITLES[position];
            }
        });
        ((TitlePageIndicator)aq.id(R.id.vpi_titles).getView()).setViewPager(vp);

        AdView view = (AdView)aq.id(R.id.bannerAd).getView();
        view.setBackgroundColor(Color.TRANSPARENT);

        // Users who paid get the ad view collapsed with no zone set; others get the numeric zone
        // id turned into the text setZone takes.
        if(Util.hasUserBoughtNoAds(getActivity())) {
            view.setVisibility(View.GONE);
        } else {
            view.setZone(Integer.toString(Util.getBannerZoneId(getActivity())));
        }
    }

    /**
     * Grid of one division's news. A tap opens the item in NewsDetailFragment.
     */
    public static class DivisionNewsFragment extends Fragment implements AdapterView.OnItemClickListener {

        private AQuery aq;
        /**
         * Non-null only while registered: set in onResume, cleared in onPause or once the grid is
         * built.
         */
        private NewsObserver mObserver;

        /**
         * The feed name goes into the arguments so a page recreated by the system still knows its
         * division.
         */
        public static DivisionNewsFragment newInstance(String feed) {
            Bundle args = new Bundle();
            args.putString("feed", feed);

            DivisionNewsFragment frag = new DivisionNewsFragment();
            frag.setArguments(args);
            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View mainLayout = inflater.inflate(R.layout.frag_news, null);
            aq = new AQuery(mainLayout);
            return mainLayout;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Registered before reading, so a sync finishing in between still rebuilds the grid.
            mObserver = new NewsObserver(new Handler());
            // Passing true also delivers changes to URIs below the news URI, such as single rows.
            getActivity().getContentResolver().registerContentObserver(NHRAContracts.News.CONTENT_URI, true, mObserver);
            setupGridView();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Null when setupGridView already unregistered it, so no second unregister is
            // attempted.
            if(mObserver != null) {
                getActivity().getContentResolver().unregisterContentObserver(mObserver);
                mObserver = null;
            }
        }

        /**
         * Shows the spinner while the division has no items, otherwise the grid; once the grid is
         * built it stops observing.
         */
        void setupGridView() {
            // The feed argument is one of TITLES, the name the sync stores that division's items
            // under.
            List<NewsItem> items = NewsItem.getNewsItemsForFeed(getActivity(), getArguments().getString("feed"));

            // On an empty list the observer stays registered, so the next provider change calls
            // this method again.
            if(items.isEmpty()) {
                aq.id(R.id.gv_news).gone();
                aq.id(R.id.pb_news).visible();
                return;
            }

            aq.id(R.id.pb_news).gone();
            // Each call builds a new adapter over the list just read.
            aq.id(R.id.gv_news).visible().adapter(new DriverNewsAdapter(items, getActivity()));
            aq.id(R.id.gv_news).getGridView().setOnItemClickListener(this);

            // Once items show, later writes no longer rebuild this page until it resumes again.
            if(mObserver != null) {
                getActivity().getContentResolver().unregisterContentObserver(mObserver);
                mObserver = null;
            }
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // getItemAtPosition goes to the adapter's getItem, which returns the NewsItem at that
            // index.
            NewsItem item = (NewsItem)adapterView.getItemAtPosition(i);

            // The activity's manager, not the child one, so the detail replaces the whole
            // sportsman screen in content_frame and Back returns to it.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, NewsDetailFragment.newInstance(item));
            ft.addToBackStack(null);
            ft.commit();
        }

        private class NewsObserver extends ContentObserver {

            public NewsObserver(Handler handler) {
                super(handler);
            }

            @Override
            public void onChange(boolean selfChange) {
                // The Handler was made on the main thread, so this may touch views.
                setupGridView();
            }
        }
    }
}
