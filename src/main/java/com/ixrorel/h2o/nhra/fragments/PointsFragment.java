/*
 * Hosts the points screen. It logs an analytics event when the view is created and starts
 * PointsSyncService to refresh the data. It attaches a PointsPagerAdapter to the pager, with a
 * title indicator, and shows or hides the banner ad depending on whether the user has bought the
 * no-ads option.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.PointsPagerAdapter;
import com.ixrorel.h2o.nhra.core.NHRAApplication;
import com.ixrorel.h2o.nhra.services.PointsSyncService;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.tapit.adview.AdView;
import com.viewpagerindicator.TitlePageIndicator;

public class PointsFragment extends Fragment {

	private AQuery aq;
    private AdView view;
	
	public static PointsFragment newInstance() {
		return new PointsFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.frag_points, null);
		aq = new AQuery(mainLayout);

        PwAnalyticsModule.addEvent(NHRAApplication.getAppContext(), getResources().getString(R.string.analytics_event_live_points_launched));
        return mainLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Points");

        // The service starts each time the activity is created. The list pages pick up its results
        // through their content observers.
        getActivity().startService(new Intent(getActivity(), PointsSyncService.class));

		ViewPager vp = (ViewPager) aq.id(R.id.vp_points).getView();
		// The child fragment manager is used because the pages are fragments nested inside this
		// one.
		vp.setAdapter(new PointsPagerAdapter(getChildFragmentManager()));

		TitlePageIndicator tpi = (TitlePageIndicator) aq.id(R.id.vpi_titles).getView();
		tpi.setViewPager(vp);

        view = (AdView) aq.id(R.id.bannerAd).getView();
        view.setBackgroundColor(Color.TRANSPARENT);
        // The banner is hidden for users who bought no-ads; otherwise it is given the zone id as a
        // string.
        if(Util.hasUserBoughtNoAds(getActivity())) {
            view.setVisibility(View.GONE);
        } else {
            view.setZone(Integer.toString(Util.getBannerZoneId(getActivity())));
        }
	}
}
