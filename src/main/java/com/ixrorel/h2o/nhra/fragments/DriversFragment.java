/*
 * Top-level drivers screen: a view pager of driver lists with a title indicator and a banner ad.
 * An analytics event is logged each time the view is created. The pager adapter, the indicator
 * font and the ad are all set up once the activity exists.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.DriversPagerAdapter;
import com.ixrorel.h2o.nhra.core.NHRAApplication;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.tapit.adview.AdView;
import com.viewpagerindicator.TitlePageIndicator;

public class DriversFragment extends Fragment {

    private AQuery aq;
    /**
     * Kept as a field but assigned only in onActivityCreated.
     */
    private AdView view;

    public static DriversFragment newInstance() {
        return new DriversFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the points layout, which supplies the pager, title indicator and banner views
        // used below.
        View mainLayout = inflater.inflate(R.layout.frag_points, null);
        aq = new AQuery(mainLayout);
        // Logged on every view creation, so returning to this screen from the back stack logs the
        // event again.
        PwAnalyticsModule.addEvent(NHRAApplication.getAppContext(), getResources().getString(R.string.analytics_event_live_drivers_launched));
        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Drivers");

        ViewPager vp = (ViewPager) aq.id(R.id.vp_points).getView();
        // The adapter gets this fragment's child fragment manager rather than the activity's.
        vp.setAdapter(new DriversPagerAdapter(getActivity(), getChildFragmentManager()));

        TitlePageIndicator tpi = (TitlePageIndicator) aq.id(R.id.vpi_titles).getView();
        tpi.setTypeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
        // The indicator is bound after the adapter is set, because the view-pager indicator
        // library rejects a pager that has no adapter.
        tpi.setViewPager(vp);

        view = (AdView)aq.id(R.id.bannerAd).getView();
        view.setBackgroundColor(Color.TRANSPARENT);
        // Same ad rule as the other screens: hidden after ad removal is bought, otherwise given
        // the banner zone id.
        if (Util.hasUserBoughtNoAds(getActivity()))
            view.setVisibility(View.GONE);
        else
            view.setZone(Integer.toString(Util.getBannerZoneId(getActivity())));
    }

}
