/*
 * Hosts the news screen as pages: a ViewPager filled by NewsPagerAdapter, with a
 * TitlePageIndicator of page titles and a banner ad below. Page selections go through the
 * indicator's listener, which logs an analytics event naming the selected page's title. The banner
 * is hidden for users who bought ad removal, and otherwise gets a zone id.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.NewsPagerAdapter;
import com.ixrorel.h2o.nhra.core.NHRAApplication;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra.util.analytics.Params;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.tapit.adview.AdView;
import com.viewpagerindicator.TitlePageIndicator;

public class NewsFragment extends Fragment {

    private AQuery aq;
    private AdView view;

    public static NewsFragment newInstance() { return new NewsFragment(); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the points layout for its vp_points pager, vpi_titles indicator and bannerAd
        // view.
        View mainLayout = inflater.inflate(R.layout.frag_points, null);
        aq = new AQuery(mainLayout);

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("News");
        ((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

        ViewPager vp = (ViewPager)aq.id(R.id.vp_points).getView();
        TitlePageIndicator tpi = (TitlePageIndicator)aq.id(R.id.vpi_titles).getView();

        // The pages are fragments nested in this one, so they use the child fragment manager.
        vp.setAdapter(new NewsPagerAdapter(getChildFragmentManager()));

        // setup report event
         tpi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i2) { }

            // Page index i is also the index into NewsPagerAdapter.TITLES, so that array needs one
            // entry per page.
            @Override
            public void onPageSelected(int i) {
                // report
                PwAnalyticsModule.addEventWithParameters(
                        NHRAApplication.getAppContext(),
                        (String) Params.fetchResourcesParam(R.string.analytics_event_news),
                        Params.buildParameter((String)Params.fetchResourcesParam(R.string.analytics_event_section), NewsPagerAdapter.TITLES[i])
                );
            }

            @Override public void onPageScrollStateChanged(int i) { }
         });

        // The adapter must be set first, since the indicator reads titles from the pager's adapter
        // once attached.
        tpi.setViewPager(vp);

        view = (AdView)aq.id(R.id.bannerAd).getView();
        view.setBackgroundColor(Color.TRANSPARENT);

        // The banner is removed for users who bought ad removal; for everyone else it gets its
        // zone id.
        if(Util.hasUserBoughtNoAds(getActivity())) {
        view.setVisibility(View.GONE);
        } else {
            view.setZone(Integer.toString(Util.getBannerZoneId(getActivity())));
        }
    }
}
