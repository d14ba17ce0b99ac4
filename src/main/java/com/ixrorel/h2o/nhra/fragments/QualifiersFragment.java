/*
 * Shows one event's qualifiers as swipeable pages with a title indicator above them, plus a banner
 * ad unless the user bought ad removal. The event code goes into the arguments in newInstance and
 * is read back in onActivityCreated to build the pager adapter.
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
import com.ixrorel.h2o.nhra.adapters.QualifiersPagerAdapter;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.tapit.adview.AdView;
import com.viewpagerindicator.TitlePageIndicator;

public class QualifiersFragment extends Fragment{
	private AQuery aq;

	
	public static QualifiersFragment newInstance(String eventCode) {
		Bundle args = new Bundle();
		// Stored under "eventCode", the same key onActivityCreated reads.
		args.putString("eventCode", eventCode);
		QualifiersFragment frag = new QualifiersFragment();
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.frag_points, null);
		aq = new AQuery(mainLayout);
		return mainLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ViewPager vp = (ViewPager)aq.id(R.id.vp_points).getView();
		TitlePageIndicator tpi = (TitlePageIndicator)aq.id(R.id.vpi_titles).getView();
		Bundle args = getArguments();
		
		
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        vp.setAdapter(new QualifiersPagerAdapter(getChildFragmentManager(), args.getString("eventCode")));
        tpi.setViewPager(vp);


        
        AdView view = (AdView) aq.id(R.id.bannerAd).getView();
        view.setBackgroundColor(Color.TRANSPARENT);
        // Ad-free users get the banner removed from layout. Everyone else gets it configured with
        // the banner zone id as a string.
        if(Util.hasUserBoughtNoAds(getActivity()))
            view.setVisibility(View.GONE);
        else
            view.setZone(Integer.toString(Util.getBannerZoneId(getActivity())));
        
	}
	
	
}
