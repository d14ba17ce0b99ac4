/*
 * Hosts a swipeable set of ladder pages for one event, with a title indicator above them and a
 * banner ad. newInstance stores the event code in the arguments, and onActivityCreated passes it
 * to the pager adapter, which builds the pages as nested fragments. The banner is hidden for users
 * who bought ad removal; otherwise it is given its zone id.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.LaddersPagerAdapter;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.tapit.adview.AdView;
import com.viewpagerindicator.TitlePageIndicator;

public class LaddersFragment extends Fragment {
	
	private AQuery aq;
	private AdView view;
	/**
	 * The event code goes into the arguments rather than a field, so it is still there when the
	 * framework recreates the fragment.
	 */
	public static LaddersFragment newInstance(String event){
		Bundle args = new Bundle();
		args.putString("event", event);
		LaddersFragment frag = new LaddersFragment();
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View mainLayout = inflater.inflate(R.layout.frag_points, null);
		aq = new AQuery(mainLayout);
		return mainLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		ViewPager vp = (ViewPager) aq.id(R.id.vp_points).getView();
		// Pages are fragments nested inside this one, so they use the child fragment manager.
		vp.setAdapter(new LaddersPagerAdapter(getArguments().getString("event"), getChildFragmentManager()));
		
		TitlePageIndicator tpi = (TitlePageIndicator) aq.id(R.id.vpi_titles).getView();
		tpi.setViewPager(vp);


        view = (AdView) aq.id(R.id.bannerAd).getView();
        view.setBackgroundColor(Color.TRANSPARENT);

        if (Util.hasUserBoughtNoAds(getActivity())) {
            view.setVisibility(View.GONE);
        } else {
            // The zone id is stored as an int but passed to the ad view in its decimal string
            // form.
            view.setZone(Integer.toString(Util.getBannerZoneId(getActivity())));

        }
	}

}
