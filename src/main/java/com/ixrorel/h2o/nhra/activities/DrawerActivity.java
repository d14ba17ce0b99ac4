/*
 * Hosts the app's navigation drawer and puts one content fragment at a time into
 * R.id.content_frame, chosen by the drawer label the user taps. onCreate builds the drawer toggle
 * and the list. Each tap empties the fragment back stack before replacing the content, so drawer
 * navigation never stacks screens. An audiocast panel shows a play/stop or purchase button, and
 * its tag string drives onClick. setupAudiocastView recomputes that panel and runs again whenever
 * the live-audio service reports a start or end through the static listener held while the
 * activity is resumed.
 */
package com.ixrorel.h2o.nhra.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.DrawerListAdapter;
import com.ixrorel.h2o.nhra.backend.BackendActivity;
import com.ixrorel.h2o.nhra.fragments.DriversFragment;
import com.ixrorel.h2o.nhra.fragments.LiveTimingPagingFragment;
import com.ixrorel.h2o.nhra.fragments.MainFragment;
import com.ixrorel.h2o.nhra.fragments.NHRA101ArticlesListFragment;
import com.ixrorel.h2o.nhra.fragments.NewsFragment;
import com.ixrorel.h2o.nhra.fragments.NonLiveTimingFragment;
import com.ixrorel.h2o.nhra.fragments.PointsFragment;
import com.ixrorel.h2o.nhra.fragments.PurchaseCreditFragment;
import com.ixrorel.h2o.nhra.fragments.ScheduleResultsFragment;
import com.ixrorel.h2o.nhra.fragments.SportsmanNewsFragment;
import com.ixrorel.h2o.nhra.fragments.VideosFragment;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.services.LiveTimingAudioService;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.tapit.adview.AdInterstitialView;

public class DrawerActivity extends BackendActivity implements View.OnClickListener, LiveTimingAudioService.LiveAudioStatusListener {
	// Our listView is used for navigation
	protected ListView mDrawerList;
	protected DrawerLayout mDrawerLayout;
	protected ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Created once in onCreate; checkInterstitial loads it on each Live Timing tap and shows it
	 * only on every fourth tap.
	 */
	AdInterstitialView interstitialAd;
	boolean isOverlayShowing = false;
	@Override
	protected void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		
		// Util returns the zone id as an int, and the ad view takes it as a string.
		interstitialAd  = new AdInterstitialView(this, Integer.toString(Util.getInterstitialZoneId(this)));
		
		setContentView(R.layout.activity_main_layout);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// This static listener is set here and again in onResume, and cleared in onPause, so audio
		// callbacks reach this activity only while it is not paused.
		LiveTimingAudioService.listener = this;

		// ActionBarDrawerToggle provides convenient helpers for tying together the
		// prescribed interactions between a top-level sliding drawer and the action bar.
		mDrawerToggle = new ActionBarDrawerToggle(this,
												  mDrawerLayout,
												  R.drawable.nhra001_header_menu_icon,
												  com.openaphid.flip.R.string.app_name,
												  com.openaphid.flip.R.string.app_name) {
			public void onDrawerClosed(View view) {
				// Supposedly the user is done with the drawer
				// by now.
			}

			public void onDrawerOpened(View drawerView) {
				// The user has clicked on the actionbar home button to select
				// something.
			}
		};
		
		// Must run after setContentView, because it looks up tv_audiocast_coverage and btn_play in
		// the inflated layout.
		setupAudiocastView();

		// Shows the drawer icon in place of the up arrow. With home enabled, a tap on it reaches
		// onOptionsItemSelected as android.R.id.home, which opens or closes the drawer.
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		// Set the list's click listener
		mDrawerList = (ListView) mDrawerLayout.findViewById(R.id.left_drawer);
		// Drawer open and close events go to the toggle so its icon state follows the drawer.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		
		// These labels are also the dispatch keys compared in onItemClick, so renaming one here
		// needs the matching equals check changed too.
		String items[] = {"Live Timing", "Home", "Videos", "Schedule & Results", "Points", "News", "Sportsman News", "Drivers", "Shop", "NHRA 101"};
		mDrawerList.setAdapter(new DrawerListAdapter(DrawerActivity.this, R.layout.list_row_drawer, R.id.tv_drawer_item, items));
		((DrawerListAdapter)mDrawerList.getAdapter()).setSelectedFragmentIdx(1);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									View view,
									int position,
									long id) {
				// Set the item as checked to be highlighted when proper
				DrawerListAdapter adapter = (DrawerListAdapter) parent.getAdapter();
				adapter.setSelectedFragmentIdx(position);
				// Forces the visible rows to rebind so the adapter's new selected index redraws
				// the highlight.
				mDrawerList.invalidateViews();
				
				// Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole back
				// stack, such as a purchase screen pushed by onClick. The new screen then becomes
				// the only one, and Back cannot return to an old one.
				getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	
				String item = (String) parent.getItemAtPosition(position);
	
				if (item.equals("Live Timing")) {
					checkInterstitial();
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					// The live-timing pager is shown only while an event is running, unless the
					// forceLiveTiming flag in the Configuration preferences is set; a missing flag
					// counts as false.
					if (!Event.isEventHappeningNow(getApplicationContext()) && !getSharedPreferences("Configuration", Context.MODE_PRIVATE).getBoolean("forceLiveTiming", false)) {
						ft.replace(R.id.content_frame, NonLiveTimingFragment.newInstance());
					} else {
						ft.replace(R.id.content_frame, LiveTimingPagingFragment.newInstance());
					}
					ft.commit();

				} else if (item.equals("Videos")) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, VideosFragment.newInstance());
					ft.commit();

				} else if (item.equals("Home")) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, MainFragment.newInstance());
					ft.commit();

				} else if(item.equals("Schedule & Results")) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, ScheduleResultsFragment.newInstance());
					ft.commit();

				} else if(item.equals("Points")) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, PointsFragment.newInstance());
					ft.commit();

				} else if(item.equals("News")) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, NewsFragment.newInstance());
					ft.commit();

				} else if(item.equals("Sportsman News")) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, SportsmanNewsFragment.newInstance());
					ft.commit();

				} else if(item.equals("Drivers")) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, DriversFragment.newInstance());
					ft.commit();

				} else if(item.equals("NHRA 101")) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, NHRA101ArticlesListFragment.newInstance());
					ft.commit();
				}  
				else if (item.equals("Shop")) {
					FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.content_frame, PurchaseCreditFragment.newInstance());
					ft.commit();

				} 
				else {
					Toast.makeText(DrawerActivity.this, "This feature has not yet been implemented", Toast.LENGTH_SHORT).show();

				}
				// Closes the drawer after every tap, whichever branch ran.
				mDrawerLayout.closeDrawers();
	
			}
		});
	}
	
	/**
	 * Picks one of three panel states. While audio plays and a next event exists, it shows the
	 * pause image and tags the button Stop. If the next event's audio was purchased, it shows play
	 * and tags Play. Otherwise, including when there is no next event, the button reads Purchase.
	 * onClick compares the tag, so each tag must stay in step with its drawable.
	 */
	void setupAudiocastView() {
		AQuery aq = new AQuery(this);
		aq.id(R.id.tv_audiocast_coverage).typeface(Util.getFont(NHRAFonts.LIGHT, DrawerActivity.this));
		aq.id(R.id.btn_play).clicked(this);
		
		Event e = Event.getNextEvent(this);
		
		if (LiveTimingAudioService.sAudioPlaying && e != null) {
			aq.id(R.id.tv_audiocast_coverage).text("Now listening to "+e.getEventName());
			// text(null) clears a Purchase label left by an earlier call, since the same button is
			// reused across calls.
			aq.id(R.id.btn_play).background(R.drawable.nhra002_audiocast_btn_pause).text(null).tag("Stop");
		} else if (e != null && Util.hasEventAudioBeenPurchased(this, e)) {
			aq.id(R.id.tv_audiocast_coverage).text("Listen to live audiocast coverage");
			aq.id(R.id.btn_play).background(R.drawable.nhra002_audiocast_btn_play).text(null).tag("Play");
		} else {
			aq.id(R.id.tv_audiocast_coverage).text("Listen to live audiocast coverage");
			aq.id(R.id.btn_play).text("Purchase").typeface(Util.getFont(NHRAFonts.REGULAR, DrawerActivity.this)).tag("Purchase");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Adjust.onResume(this);
		LiveTimingAudioService.listener = this;
	}

	@Override
	public void onPause() {
		super.onPause();
		Adjust.onPause();
		LiveTimingAudioService.listener = null;
	}
	
	/**
	 * Keeps a tap counter in InterstitialPrefs. Starting from 0, taps one to three store 1, 2 and
	 * 3. The fourth tap sees 3+1 == 4, shows the ad and removes the key, so the next tap counts
	 * from 0 again. load() runs on every call, not only the fourth.
	 */
	void checkInterstitial() {
		//Check if the interstitial ad should appear
		interstitialAd.load();
		
		SharedPreferences prefs = getSharedPreferences("InterstitialPrefs", Context.MODE_PRIVATE);
		int livetiming = prefs.getInt("livetiming", 0);
		if ((livetiming+1) == 4) {
			interstitialAd.showInterstitial();
			prefs.edit().remove("livetiming").commit();
		} else {
			prefs.edit().putInt("livetiming", livetiming + 1).commit();
		}
	}

	/**
	 * When using the ActionBarDrawerToggle, its state has to be synced
	 * during onPostCreate().
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu options) {
		// Clears the menu and returns true, so no option items are shown.
		options.clear();
		if (!Event.isEventHappeningNow(this) && getSharedPreferences("Configuration", 0).getBoolean("forceAudiocast", false)) {
		}
		return true;
	}

	// Toggle the drawer from the home button, refresh the audiocast overlay otherwise
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the drawer icon tap; it toggles the left drawer and consumes the
		// event.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
				mDrawerLayout.closeDrawers();
			} else {
				mDrawerLayout.openDrawer(Gravity.LEFT);
			}
			return true;
		}
		else if (item.getTitle().equals("audiocast")) {
			AQuery aq = new AQuery(DrawerActivity.this);
			setupAudiocastView();
			if (isOverlayShowing) {
				aq.id(R.id.rl_audiocast).gone();
				isOverlayShowing = false;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View button) {
		AQuery aq = new AQuery(DrawerActivity.this);
		// Only btn_play is given this listener. Every branch of setupAudiocastView sets a tag, and
		// onCreate runs it before any tap, so the tag compared below is present.
		final Button btn = (Button)button;
		if (btn.getTag().equals("Purchase")) {
			//DO PURCHASE
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, PurchaseCreditFragment.newInstance());
			// Unlike drawer navigation, this purchase screen goes on the back stack, so Back
			// returns to the previous content; the next drawer tap pops it.
			ft.addToBackStack(null);
			ft.commit();

			AQuery audiocast = new AQuery(this);
			audiocast.id(R.id.rl_audiocast).gone();
			isOverlayShowing = false;
		} else if (btn.getTag().equals("Play")) {
			//START PLAYING AUDIO
			Intent playIntent = new Intent("com.ixrorel.h2o.nhra_free.action.PLAY");
			// Starts the audio service through an implicit action intent. The button flips to Stop
			// at once, before the service reports audioStarted.
			startService(playIntent);
			
			aq.id(R.id.btn_play).background(R.drawable.nhra002_audiocast_btn_pause).tag("Stop");
		} else {
			//STOP PLAYING AUDIO
			Intent playIntent = new Intent("com.ixrorel.h2o.nhra_free.action.PLAY");
			// Stops the service with the same action intent; any tag other than Purchase or Play,
			// in practice Stop, lands here.
			stopService(playIntent);
			
			aq.id(R.id.btn_play).background(R.drawable.nhra002_audiocast_btn_play).tag("Play");
		}
		
	}

	@Override
	public void audioStarted() {
		// Both service callbacks rebuild the panel from the service's static playing flag; they
		// arrive only while this activity is the registered listener.
		setupAudiocastView();
	}

	@Override
	public void audioEnded() {
		setupAudiocastView();
	}
}
