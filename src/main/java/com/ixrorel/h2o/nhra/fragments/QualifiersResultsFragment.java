/*
 * Shows either qualifiers or ladders for one event, chosen from an action-bar list-navigation
 * spinner. Each choice swaps the pager's adapter and rebinds the title indicator. The event code
 * is kept in the arguments under "event". onPause returns the action bar to standard mode, and
 * onResume switches list mode back on. A banner ad is configured unless the user bought ad
 * removal.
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
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.LaddersPagerAdapter;
import com.ixrorel.h2o.nhra.adapters.QualifiersPagerAdapter;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.tapit.adview.AdView;
import com.viewpagerindicator.TitlePageIndicator;

public class QualifiersResultsFragment extends Fragment implements ActionBar.OnNavigationListener{

	private AQuery aq;
	/**
	 * The order matches the positions handled in onNavigationItemSelected: 0 is qualifiers, 1 is
	 * ladders.
	 */
	String[] titles = {"Qualifiers", "Ladders"};
	private AdView view;
	
	
	public static QualifiersResultsFragment newInstance(Event event) {
		Bundle args = new Bundle();
		// Only the event's code goes into the arguments, so the Bundle holds just a string.
		args.putString("event", event.getEventCode());
		QualifiersResultsFragment frag = new QualifiersResultsFragment();
		frag.setArguments(args);
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainLayout = inflater.inflate(R.layout.frag_points, null);
		aq = new AQuery(mainLayout);
		return mainLayout;
	}
	
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//set up the navigation spinner in our actionbar
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle(null);
		((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Choosing a spinner entry calls onNavigationItemSelected with its index in titles.
		SpinnerAdapter adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles);
		((ActionBarActivity)getActivity()).getSupportActionBar().setListNavigationCallbacks(adapter, this);
		
		view = (AdView) aq.id(R.id.bannerAd).getView();
        view.setBackgroundColor(Color.TRANSPARENT);
        if(Util.hasUserBoughtNoAds(getActivity()))
            view.setVisibility(View.GONE);
        else
            view.setZone(Integer.toString(Util.getBannerZoneId(getActivity())));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onPause leaves list navigation, so it is turned back on here; the spinner keeps its pages.
		((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	}

	/**
	 * Standard mode hides the spinner so the next screen does not inherit it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		((ActionBarActivity)getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public boolean onNavigationItemSelected(int pos, long id) {
		
		ViewPager vp = (ViewPager)aq.id(R.id.vp_points).getView();
		TitlePageIndicator tpi = (TitlePageIndicator)aq.id(R.id.vpi_titles).getView();
		// A position other than 0 or 1 leaves the pager as it is but is still reported as handled.
		switch (pos) {
		case 0:
			// A new adapter is made on each selection, using the child fragment manager because
			// the pages are nested fragments.
			vp.setAdapter(new QualifiersPagerAdapter(getChildFragmentManager(), getArguments().getString("event")));
			tpi.setViewPager(vp);
			break;

		case 1:
			// This adapter takes the event code first and the fragment manager second, the reverse
			// of the qualifiers adapter.
			vp.setAdapter(new LaddersPagerAdapter(getArguments().getString("event"), getChildFragmentManager()));
			tpi.setViewPager(vp);
			break;
		}
		
		
		
		// Returning true marks the navigation event as handled.
		return true;
	}
	
	
}
