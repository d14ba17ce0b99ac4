/*
 * Builds the home screen: an image carousel that advances on its own and a social feed made of
 * rows added to a LinearLayout. onActivityCreated registers a content observer on social items,
 * builds the feed, gives the carousel four or five pages, and starts a timer that moves it forward
 * every three seconds. The timer is cancelled in onPause, recreated in onResume, and restarted on
 * every page change, so a manual swipe also gets a full three seconds. Feed rows map back to item
 * indexes, which onClick uses to open a link, show a tweet dialog, or load more rows. The scroll
 * position saved in onPause is restored in onResume.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.CarouselPagerAdapter;
import com.ixrorel.h2o.nhra.adapters.SocialListAdapter;
import com.ixrorel.h2o.nhra.core.NHRAApplication;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.models.SocialItem;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.analytics.PwAnalyticsModule;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main screen of the app which contains the carousel of images
 * and the social media feed.
 */
public class MainFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private AQuery aq;
	
	private Timer mTimer;
	
	/**
	 * Created on the first load only; its count sets how many items the feed shows, and "load
	 * more" raises that count.
	 */
	private SocialListAdapter mAdapter;
	
	/**
	 * Rebuilt on every loadSocialData call. Keys are the rows from the latest build, and each
	 * value is the row's index into the cached social item list.
	 */
	private HashMap<View, Integer> mSocialItemMap;
	
	/**
	 * Zero means the feed was at the top, and onResume then skips scrolling.
	 */
	private int mScrollPosition;
	
	private SocialContentObserver mObserver;
	
	public static MainFragment newInstance(){
		return new MainFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View mainLayout = inflater.inflate(R.layout.frag_home_screen, null);
		aq = new AQuery(mainLayout);

        PwAnalyticsModule.addEvent(NHRAApplication.getAppContext(),
                getResources().getString(R.string.analytics_event_home_launched));

        return mainLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// The Handler is created here on the main thread, so onChange runs there and
		// loadSocialData can touch views. The observer is unregistered in onDestroyView.
		mObserver = new SocialContentObserver(new Handler());
		getActivity().getContentResolver().registerContentObserver(NHRAContracts.SocialItems.CONTENT_URI, 
				false, mObserver);
		loadSocialData();
		
		((ActionBarActivity)getActivity()).getSupportActionBar().setTitle("NHRA");
		// The carousel has four pages when there is no next event or the next event has neither
		// qualifiers nor ladders; otherwise it has five.
		int numberOfPages = 5;
		
		Event e = Event.getNextEvent(getActivity());
		
		if(e == null || (!e.hasQualifiers(getActivity()) && !e.hasLadders(getActivity())))
			numberOfPages = 4;
		
		vp = (ViewPager) aq.id(R.id.vp_carousel).getView();
		vp.setAdapter(new CarouselPagerAdapter(getChildFragmentManager(), numberOfPages, getActivity()));
		vp.setOnPageChangeListener(this);
		
		// On recreation the carousel returns to the page saved under "currentCarouselPage", or to
		// page 0 if that key is missing.
		if(savedInstanceState == null)
			vp.setCurrentItem(0);
		else
			vp.setCurrentItem(savedInstanceState.getInt("currentCarouselPage", 0));
			
		mTimer = new Timer();
		// The first advance comes after 3000 ms, then one every 3000 ms.
		mTimer.schedule(new CycleCarouselTask(vp, getActivity()), 3000, 3000);
		
		aq.id(R.id.tv_latest_social).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
	}
	
	/**
	 * Stays null until onActivityCreated runs, so onSaveInstanceState checks it before reading the
	 * page.
	 */
	ViewPager vp;
	@Override
	public void onSaveInstanceState(Bundle outState){		
		super.onSaveInstanceState(outState);
		if(vp != null)
			outState.putInt("currentCarouselPage", vp.getCurrentItem());
	}
	
	@Override
	public void onPause(){
		super.onPause();
		mScrollPosition = ((ScrollView)aq.id(R.id.sv_home_screen).getView()).getScrollY();
		// Nulling the field after cancelling tells onResume to build a new timer.
		mTimer.cancel();
		mTimer = null;
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Kept while paused, so the feed still follows changes made while the app is away.
		if(mObserver != null)
		getActivity().getContentResolver().unregisterContentObserver(mObserver);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		setHasOptionsMenu(true);
		
		// On the first resume the timer from onActivityCreated already exists, so a second one is
		// not started.
		if(mTimer == null){
			mTimer = new Timer();
			mTimer.scheduleAtFixedRate(new CycleCarouselTask(vp, getActivity()), 3000, 3000);
		}
		if(mScrollPosition != 0)
			((ScrollView)aq.id(R.id.sv_home_screen).getView()).scrollTo(0, mScrollPosition);
	}
	
	@Override
	public void onClick(View v){
		// The row's tag chooses the action. The map gives the row's index into the cached items,
		// so this relies on that list keeping the same order it had when the feed was built.
		if(v.getTag().equals("instagram")){
			Intent i = new Intent(Intent.ACTION_VIEW);
			SocialItem item = SocialItem.getCachedSocialItems(getActivity()).get(mSocialItemMap.get(v));
			i.setData(Uri.parse(item.getLink()));
			startActivity(i);
		}else if(v.getTag().equals("twitter")){
			SocialItem s = SocialItem.getCachedSocialItems(getActivity()).get(mSocialItemMap.get(v));
			FragmentManager fm = getActivity().getSupportFragmentManager();
			TweetDetailDialogFragment.newInstance(s.getId()).show(fm, null);
		}
		else{
			// "Load more": show up to 10 more items
			if(mAdapter != null){
				// Example: showing 20 of 25 cached items gives a difference of 5, so the count
				// becomes 25; with 35 cached the difference is 15, so the count becomes 30. With a
				// difference of 0 or less the count stays the same, but the feed is still rebuilt.
				int currentCount = mAdapter.getCount();
				int allSocialItems = SocialItem.getCachedSocialItems(getActivity()).size();
				int diff = allSocialItems - currentCount;
				if(diff >= 10){
					mAdapter.setCount(currentCount + 10);
				} else if(diff > 0){
					mAdapter.setCount(allSocialItems);
				}
				
				loadSocialData();
			}
			
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu){
		// Clearing first keeps repeated calls from adding duplicate menu items.
		menu.clear();
		getActivity().getMenuInflater().inflate(R.menu.main, menu);
		
		if(!Event.isEventHappeningNow(getActivity())) {
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
		switch(item.getItemId()){
		case R.id.refresh:
			// Refresh rebuilds the feed rows through loadSocialData.
			loadSocialData();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int pos, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int pos) {
		// Runs for every selection, including those the timer makes itself. The old timer is
		// cancelled first, so only one timer drives the carousel.
		if(mTimer != null){
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new CycleCarouselTask(vp, getActivity()), 3000, 3000);	
	}

	/**
	 * Advances the carousel to the next page, wrapping around to the first.
	 */
	private class CycleCarouselTask extends TimerTask {

		private ViewPager vp;
		private int currentPage;
		private Context ctx;
		
		public CycleCarouselTask(ViewPager vp, Context ctx){
			this.vp = vp;
			this.ctx = ctx;
		}
		
		@Override
		public void run() {
			// Computes the next page from the one currently shown and wraps around: with 5 pages,
			// index 4 goes to 0 and index 2 goes to 3.
			currentPage = vp.getCurrentItem();
			if(currentPage == vp.getAdapter().getCount() - 1)
				currentPage = 0;
			else 
				currentPage++;
			
			if(ctx != null) {
				((Activity)ctx).runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if(vp != null) {
							vp.setCurrentItem(currentPage);
						}
					}
				});
			}
		}
		
	}
	
	public void loadSocialData(){
		LinearLayout latestSocial = (LinearLayout) aq.id(R.id.ll_latest_social).getView();
		// Each call drops every row and builds the whole feed again from the adapter.
		latestSocial.removeAllViews();
		
		if(mAdapter == null)
			mAdapter = 
				new SocialListAdapter(getActivity(), SocialItem.getCachedSocialItems(getActivity()));
		
		mSocialItemMap = new HashMap<View, Integer>();
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Converts dp to pixels: with a density of 2.0, the 10 dp side margins become 20 px. The
		// separator height of 2 is in raw pixels.
		float scale = metrics.density;
		
		for(int i = 0; i < mAdapter.getCount(); i++){
			// Passing a null convertView makes the adapter build a fresh row each time, which
			// gives every map key its own view.
			View v = mAdapter.getView(i, null, null);
			latestSocial.addView(v);
			
			View separator = new View(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 2);
			params.setMargins((int)(10*scale), 0, (int)(10*scale), 0);
			separator.setLayoutParams(params);
			separator.setBackgroundColor(getActivity().getResources().getColor(R.color.header_bottom));
			
			latestSocial.addView(separator);
			
			v.setOnClickListener(this);
			mSocialItemMap.put(v, i);
		}
		latestSocial.invalidate();
	}
	
	private class SocialContentObserver extends ContentObserver {

		public SocialContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Runs on the Handler given in onActivityCreated, so the feed is rebuilt on the main
			// thread.
			loadSocialData();
		}
	}
}
