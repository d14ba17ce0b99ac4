/*
 * Shows one head-to-head matchup page of live timing. It draws the page's stats, runs a
 * starting-light countdown, then animates both cars and their counters in real time. Matchups come
 * from LiveTimingSyncService through the listener callbacks. timingUpdated moves each one to the
 * UI thread, skips a repeat of the matchup already drawn, stops any running race, and calls
 * updateViews. updateViews leads to setCountdown, then playAnimation, and finally a single delayed
 * replay through reverseAnimation. These steps share the set, countDownTimer, isCancelled and
 * repeatCount fields. Each update also schedules a new service start five seconds later, so
 * polling continues while the fragment is attached.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.Driver;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.models.LiveTimingCategory;
import com.ixrorel.h2o.nhra.models.Matchup;
import com.ixrorel.h2o.nhra.models.RaceStat;
import com.ixrorel.h2o.nhra.services.LiveTimingSyncService;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.FloatEvaluator;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nineoldandroids.animation.ValueAnimator;
import com.viewpagerindicator.TitlePageIndicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LiveTimingFragment extends Fragment implements LiveTimingSyncService.LiveTimingUpdatedListener,
		View.OnClickListener {
	
	/**
	 * Matchup last drawn by timingUpdated. An equal update is skipped, so clearing this field to
	 * null forces the next update to redraw the page and restart the countdown.
	 */
	private Matchup currentMatchup;
	/**
	 * Built in onCreateView and bound to the inflated layout, so every id lookup searches this
	 * page's views. updateViews returns early while this is still null.
	 */
	private AQuery aq;
	/**
	 * The animation currently in play: either the race from playAnimation or the delayed reset
	 * that starts a replay. Cancelling it is how a hidden page or a new matchup stops the race.
	 */
	private AnimatorSet set;
	/**
	 * Countdown started by the latest setCountdown call. onPause, a hidden page and a new matchup
	 * each cancel it, so its onFinish never starts a stale race.
	 */
	CountDownTimer countDownTimer;
	/**
	 * Chosen again on each setCountdown call from the category list. It selects the two-step light
	 * sequence instead of the four-step one.
	 */
	boolean isPro = false;
	/**
	 * Set to true by either cancel listener and cleared right after a race starts. While true, a
	 * finished race or reset does not chain into a replay.
	 */
	boolean isCancelled = false;
	/**
	 * Replays already done for the current race, either 0 or 1. The first natural end replays the
	 * race and raises this to 1. The replay's end resets it to 0, so each matchup plays twice in
	 * all.
	 */
	int repeatCount = 0;
	/**
	 * Car views captured by playAnimation, so its end and cancel listeners can snap the same views
	 * back to the start.
	 */
	ImageView mLeft;
	ImageView mRight;
	/**
	 * Page index taken from the arguments, defaulting to 0. It selects this page's entry in every
	 * matchup list, and page 4 shows "LIVE" in place of a clock time.
	 */
	private int mPosition;
	/**
	 * Supplies the event name, image and location shown at the top of the page.
	 */
	private Event mEvent;
	/**
	 * Read only by setCountdown, which searches it by category name to decide isPro.
	 */
	private ArrayList<LiveTimingCategory> categories;
	
	/**
	 * Static, so all pages share the latest list handed to multipleTimingUpdated, whichever page
	 * received it.
	 */
	private static ArrayList<Matchup> sCurrentMatchups;
	
    public static LiveTimingFragment newInstance() {	
        final LiveTimingFragment frag = new LiveTimingFragment();
        // The instance is kept across configuration changes. The arguments hold no position, so
        // the page shows position 0.
        frag.setRetainInstance(true);
        frag.setArguments(new Bundle());
        
        return frag;
    }
    
    /**
     * This factory does not retain the instance across configuration changes. The stored position
     * picks which matchup this page shows.
     */
    public static LiveTimingFragment newInstance(int position) {
    	Bundle args = new Bundle();
    	args.putInt("position", position);
    	
        final LiveTimingFragment frag = new LiveTimingFragment();
        frag.setArguments(args);
        
        return frag;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null parent means the layout's root layout_* attributes are not applied here; the
		// pager's container sizes the view.
		View mainLayout = inflater.inflate(R.layout.frag_live_timing, null);
		// The AQuery object is created here rather than in onActivityCreated because updateViews
		// needs it and checks it for null.
		aq = new AQuery(getActivity(), mainLayout);
		
		return mainLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Categories and the event are loaded before the first timingUpdated call below, because
		// updateViews and setCountdown read them.
		categories = LiveTimingCategory.getCachedCategories(getActivity());
		mEvent = Event.getNextEvent(getActivity());
		// The position must be read before indexing any cached list; a page made by the
		// no-argument factory gets 0.
		mPosition = getArguments().getInt("position", 0);
		
		// The listener is registered here and again in onResume, while onPause removes it.
		LiveTimingSyncService.addListener(this);
		
		// When a list is already cached, the page draws at once from the entry at its position.
		// This assumes the list holds an entry at mPosition. Otherwise the service is started, and
		// its results arrive later through the listener callbacks.
		if(Util.getCachedMatchups() != null){
			Matchup m = Util.getCachedMatchups().get(mPosition);
			timingUpdated(m);
		} else {
			getActivity().startService(new Intent(getActivity(), LiveTimingSyncService.class));
		}
		
		// The event's fields are read with no null check, so this step relies on getNextEvent
		// having found an event.
		aq.id(R.id.tv_event_name).text(mEvent.getEventName()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		aq.id(R.id.iv_event_image).image(mEvent.getEventImage());
		
		aq.id(R.id.tv_event_location).text(mEvent.getEventLocation()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));

		// AQuery loads the logo with both memory and file caching, scales it to a target width of
		// 100 pixels, and uses no fallback image.
		aq.id(R.id.iv_sponsor_logo).image("http://www.racing-media.example/MYDRS-13_4C.png", true, true, 100, 0); 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("Live Timing");
		// Updates stopped by onPause start again.
		LiveTimingSyncService.addListener(this);
		
		// These label typefaces are applied again on every resume, along with the action bar title
		// above.
		aq.id(R.id.tv_qp).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_dial_in).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_60ft).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_330ft).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_660ft).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_660ft_mph).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_1000ft).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_1000ft_mph).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_1320ft).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_1320ft_mph).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_mov).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_reaction_time).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_elapsed_time).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_speed).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Callbacks stop while the page is paused. Clearing currentMatchup makes the first update
		// after resuming redraw everything, even when the data has not changed.
		LiveTimingSyncService.removeListener(this);
		currentMatchup = null;
		
		// Only the countdown is stopped here; a race already in motion keeps its own animators.
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
	}
	
	/**
	 * Fills the whole page from one matchup. In order, it sets the header, car images, timestamp,
	 * driver names, photos and stat texts, dims the losing side, then either starts the countdown
	 * or shows the ready lights. Finally it wires the driver rows for taps. It does nothing until
	 * the view exists and the matchup has a category and a round.
	 */
	public void updateViews(Matchup m){
		if(m == null || m.getCategory() == null || m.getRound() == null || aq == null){
			return;
		}
		
		RaceStat left = m.getLeftDriver();
		RaceStat right = m.getRightDriver();
		
		// For example, category "A" and round "B" produce the header "A / B".
		aq.id(R.id.tv_category_round).text(m.getCategory() + " / " + m.getRound()).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		
		// false selects each car's normal image. playAnimation swaps in the true variant for the
		// winner once the race ends.
		aq.id(R.id.left_driver).image(Util.getDrawableForCategory(m.getCategory(), false));
		aq.id(R.id.right_driver).image(Util.getDrawableForCategory(m.getCategory(), false));
		
		// The pattern gives times such as "3:05 PM" in the device's default locale.
		SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
		
		String timestampText;
		
		// Page 4 shows "LIVE" in place of the matchup's clock time.
		if(mPosition == 4){
			timestampText = "LIVE";
		} else {
			timestampText = formatter.format(m.getTimestamp());
		}
		
		aq.id(R.id.tv_timestamp).text(timestampText);
		
		// A missing or empty name shows "Unknown" with the placeholder photo.
		if(left.getDriver() != null && !left.getDriver().isEmpty()){
			aq.id(R.id.tv_left_driver_name).text(left.getDriver());
			
			// Limit 2 splits at the first space only. Unlike setClickListeners, a one-word name
			// here is still searched as a first name, with a null last name.
			String[] splitName = left.getDriver().split(" ", 2);
			String firstName = splitName[0];
			String lastName = null;
			
			if(splitName.length > 1){
				lastName = splitName[1];
			}
			
			Driver d = Driver.findDriverWithName(getActivity(), firstName, lastName);
			
			// A photo and a tap target appear only when a driver record with a picture URL is
			// found.
			if(d != null && d.getPictureURL() != null){
				aq.id(R.id.iv_left_driver).image(d.getPictureURL()).clicked(this).tag(d);
			} else {
				// Clearing the click handler and tag keeps a photo from a previous matchup from
				// opening the wrong driver.
				aq.id(R.id.iv_left_driver).image(R.drawable.nhra002_livetiming_headtohead_profile_placeholder).clicked(null).tag(null);
			}
		} else {
			aq.id(R.id.tv_left_driver_name).text("Unknown");
			aq.id(R.id.iv_left_driver).image(R.drawable.nhra002_livetiming_headtohead_profile_placeholder).clicked(null).tag(null);
		}
		
		if(right.getDriver() != null && !right.getDriver().isEmpty()){
			aq.id(R.id.tv_right_driver_name).text(right.getDriver());
			
			String[] splitName = right.getDriver().split(" ", 2);
			String firstName = splitName[0];
			String lastName = null;
			
			if(splitName.length > 1){
				lastName = splitName[1];
			}
			
			Driver d = Driver.findDriverWithName(getActivity(), firstName, lastName);
			
			if(d != null && d.getPictureURL() != null){
				aq.id(R.id.iv_right_driver).image(d.getPictureURL()).clicked(this).tag(d);
			} else {
				aq.id(R.id.iv_right_driver).image(R.drawable.nhra002_livetiming_headtohead_profile_placeholder).clicked(null).tag(null);
			}
		} else {
			aq.id(R.id.tv_right_driver_name).text("Unknown");
			aq.id(R.id.iv_right_driver).image(R.drawable.nhra002_livetiming_headtohead_profile_placeholder).clicked(null).tag(null);
		}
		
		// The fonts are set after both name branches, so they apply to "Unknown" too.
		aq.id(R.id.tv_right_driver_name).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_left_driver_name).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		
		//If there is no valid race, show N/A instead of 0.0
		setupViewsForMatchup(aq, m);
		
		//Highlight the correct column depending on who actually won
		if(left.getWin()){
			// A winner is drawn at full opacity and the other side at 0.4. If neither side has the
			// win flag set, both sides stay dimmed.
			aq.id(R.id.tv_left_driver_name).getTextView().setAlpha(1);
			aq.id(R.id.tv_left_driver_rt).getTextView().setAlpha(1);
			aq.id(R.id.tv_left_driver_et).getTextView().setAlpha(1);
			aq.id(R.id.tv_left_driver_mph).getTextView().setAlpha(1);
		} else {
			aq.id(R.id.tv_left_driver_name).getTextView().setAlpha(0.4f);
			aq.id(R.id.tv_left_driver_rt).getTextView().setAlpha(0.4f);
			aq.id(R.id.tv_left_driver_et).getTextView().setAlpha(0.4f);
			aq.id(R.id.tv_left_driver_mph).getTextView().setAlpha(0.4f);
		}
		
		if(right.getWin()){
			aq.id(R.id.tv_right_driver_name).getTextView().setAlpha(1);
			aq.id(R.id.tv_right_driver_rt).getTextView().setAlpha(1);
			aq.id(R.id.tv_right_driver_et).getTextView().setAlpha(1);
			aq.id(R.id.tv_right_driver_mph).getTextView().setAlpha(1);
		} else {
			aq.id(R.id.tv_right_driver_name).getTextView().setAlpha(0.4f);
			aq.id(R.id.tv_right_driver_rt).getTextView().setAlpha(0.4f);
			aq.id(R.id.tv_right_driver_et).getTextView().setAlpha(0.4f);
			aq.id(R.id.tv_right_driver_mph).getTextView().setAlpha(0.4f);
		}
		
		// A visible page with a settled, sensible result on either side starts the countdown.
		// Otherwise both trees stay on the ready lights.
		if(getUserVisibleHint() && ((!m.getRightDriver().isPending() && m.getRightDriver().makesSense()) || (!m.getLeftDriver().isPending() && m.getLeftDriver().makesSense()))){
			// setCountdown sets the ready lights itself, then steps through the tree.
			setCountdown(m);
		} else {
			// A hidden or unsettled page shows only the ready lights; setUserVisibleHint redraws
			// the page when it becomes visible.
			aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_ready_left);
			aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_ready_right);
		}
		
		// Runs on every redraw, so the row taps always match the matchup on screen.
		setClickListeners(m);
	}
	
	/**
	 * Called as the pager shows and hides pages. A hidden page cancels its race, which fires the
	 * race's cancel listener to set isCancelled and snap the cars back, and it also stops the
	 * countdown.
	 */
	@Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {      
        	if(set != null){
        		set.cancel();
        	}
        	
        	if(countDownTimer != null){
        		countDownTimer.cancel();
        	}
        } else {
        	// A page that becomes visible clears currentMatchup, so timingUpdated redraws it.
        	// Because getUserVisibleHint now returns true, the countdown can start.
        	if(Util.getCachedMatchups() != null){
        		currentMatchup = null;
				timingUpdated(Util.getCachedMatchups().get(mPosition));
			}
        }
    }

	/**
	 * Shows the starting lights for about 4.5 seconds and then starts the race. The category
	 * decides between the pro and the standard light sequence.
	 */
	public void setCountdown(final Matchup m) {
		isPro = false;
		
		// The first category whose name equals the matchup's category decides isPro. With no
		// match, isPro stays false and the standard sequence runs.
		for(LiveTimingCategory cat : categories){
			if(cat.getName().equals(m.getCategory())){
				isPro = cat.isPro();
				break;
			}
		}
		
		// The lights are reset so that a replay starts again from ready.
		aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_ready_left);
		aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_ready_right);

		final ImageView left = aq.id(R.id.left_driver).getImageView();
		final ImageView right = aq.id(R.id.right_driver).getImageView();
		
		//Put both cars back at the starting line before the tree counts down
		reverseAnimation(m, left, right, false);

		// The timer runs 4500 ms with one-second ticks, which arrive at about 4500, 3500, 2500 and
		// 1500 ms remaining.
		countDownTimer = new CountDownTimer(4500, 1000) {
			@Override
			public void onTick(long millis) {
				// Pro trace: the ticks near 4500 and 3500 show set1, and those near 2500 and 1500
				// show set4. The go lights then follow in onFinish.
				if (isPro) {
					if (millis >= 3000) {
						aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set1_left);
						aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set1_right);
					} else if (millis >= 1000) {
						aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set4_left);
						aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set4_right);
					}
				} else {
					// Standard trace: the tick near 4500 shows set1, near 3500 set2, near 2500
					// set3, and near 1500 set4.
					if (millis >= 4000) {
						aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set1_left);
						aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set1_right);
					} else if (millis >= 3000) {
						aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set2_left);
						aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set2_right);
					} else if (millis >= 2000) {
						aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set3_left);
						aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set3_right);
					} else if (millis >= 1000) {
						aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set4_left);
						aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set4_right);
					}
				}
			}

			// This runs only if the timer was not cancelled, so a paused or hidden page never
			// starts the race.
			@Override
			public void onFinish() {
				aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_go_left);
				aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_go_right);
				playAnimation(m);
			}
		}.start();
	}

	/**
	 * Moves each car across the track in real time from its timing splits. It counts up the
	 * reaction time, elapsed time and speed readouts, plays the two sides together, and swaps in
	 * the winner's image at the end.
	 */
	void playAnimation(final Matchup m) {
		if(getActivity() == null){
			return; //the fragment is no longer attached to an activity
		}
		
		//The track spans 85% of the screen width
		float trackWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.85f;
		
		// The car views are stored in fields so the listeners below can reset them later.
		mLeft = aq.id(R.id.left_driver).getImageView();
		mRight = aq.id(R.id.right_driver).getImageView();
		
		final TextView rightMph = aq.id(R.id.tv_right_driver_mph).getTextView();
		final TextView leftMph = aq.id(R.id.tv_left_driver_mph).getTextView();
		final TextView leftET = aq.id(R.id.tv_left_driver_et).getTextView();
		final TextView rightET = aq.id(R.id.tv_right_driver_et).getTextView();
		final TextView leftRT = aq.id(R.id.tv_left_driver_rt).getTextView();
		final TextView rightRT = aq.id(R.id.tv_right_driver_rt).getTextView();
		
		//Some landmarks that we care about
		float ft1320 = trackWidth;
		// The landmarks are placed in proportion to distance. On a 1080-pixel screen the track is
		// 918 px, 660 ft sits at 459, 330 ft at 229.5, and 60 ft at 229.5 / 5.5, about 41.7, since
		// 330 / 5.5 = 60.
		float ft660 = ft1320 / 2f;
		float ft330 = ft660 / 2f;
		float ft60 = ft330 / 5.5f;
		
		//Each landmark time as a fraction of that driver's quarter-mile time
		float left1320 = (float) m.getLeftDriver().getft1320();
		// Example: splits of 1.0, 2.5 and 4.0 s with a 6.0 s elapsed time give fractions of about
		// 0.167, 0.417 and 0.667. Each car therefore reaches each mark at its real share of the
		// run.
		float left660 = (float) m.getLeftDriver().getft660() / left1320;
		float left330 = (float) m.getLeftDriver().getft330() / left1320;
		float left60 = (float) m.getLeftDriver().getft60() / left1320;
		
		float right1320 = (float) m.getRightDriver().getft1320();
		float right660 = (float) m.getRightDriver().getft660() / right1320;
		float right330 = (float) m.getRightDriver().getft330() / right1320;
		float right60 = (float) m.getRightDriver().getft60() / right1320;
		
		//Place each landmark at its time fraction and use Linear Interpolator across the board
		Keyframe leftKf0 = Keyframe.ofFloat(0.f, 0);
		// Keyframes pair each time fraction with a landmark position, so the car moves linearly
		// between marks at that leg's own pace.
		Keyframe leftKf60 = Keyframe.ofFloat(left60, ft60);
		Keyframe leftKf330 = Keyframe.ofFloat(left330, ft330);
		Keyframe leftKf660 = Keyframe.ofFloat(left660, ft660);
		Keyframe leftKf1320 = Keyframe.ofFloat(1.f, ft1320);
		
		Keyframe rightKf0 = Keyframe.ofFloat(0.f, 0);
		Keyframe rightKf60 = Keyframe.ofFloat(right60, ft60);
		Keyframe rightKf330 = Keyframe.ofFloat(right330, ft330);
		Keyframe rightKf660 = Keyframe.ofFloat(right660, ft660);
		Keyframe rightKf1320 = Keyframe.ofFloat(1.f, ft1320);
		
		PropertyValuesHolder leftPvh = PropertyValuesHolder.ofKeyframe("x", leftKf0, leftKf60, leftKf330, leftKf660, leftKf1320);
		ObjectAnimator leftAnimator = ObjectAnimator.ofPropertyValuesHolder(mLeft, leftPvh);
		
		// The elapsed time in seconds becomes the duration in milliseconds, so 6.0 s plays for
		// 6000 ms, the real length of the run.
		leftAnimator.setDuration((long) (left1320 * 1000));
		leftAnimator.setInterpolator(new LinearInterpolator());
		
		PropertyValuesHolder rightPvh = PropertyValuesHolder.ofKeyframe("x", rightKf0, rightKf60, rightKf330, rightKf660, rightKf1320);
		ObjectAnimator rightAnimator = ObjectAnimator.ofPropertyValuesHolder(mRight, rightPvh);
		
		rightAnimator.setDuration((long) (right1320 * 1000));
		rightAnimator.setInterpolator(new LinearInterpolator());
		
		//Right speed counts up from 0 to the quarter-mile speed
		ValueAnimator mphAnimatorRight = new ValueAnimator();
		// The speed counts from 0 to the quarter-mile speed over the run's duration.
		// AccelerateInterpolator makes it climb slowly at first. "%.03f" shows three decimals, so
		// 321.5 appears as "321.500".
		mphAnimatorRight.setObjectValues(0f, (float) m.getRightDriver().getSpeed1320());
		mphAnimatorRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	float value = (Float) animation.getAnimatedValue();
	        	rightMph.setText(String.format("%.03f", value));
	        }
		});
		mphAnimatorRight.setDuration((long) (m.getRightDriver().getft1320() * 1000));
		mphAnimatorRight.setEvaluator(new FloatEvaluator());
		mphAnimatorRight.setInterpolator(new AccelerateInterpolator());
		
		ValueAnimator mphAnimatorLeft = new ValueAnimator();
		mphAnimatorLeft.setObjectValues(0f, (float) m.getLeftDriver().getSpeed1320());
		mphAnimatorLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	float value = (Float) animation.getAnimatedValue();
	        	leftMph.setText(String.format("%.03f", value));
	        }
		});
		mphAnimatorLeft.setDuration((long) (m.getLeftDriver().getft1320() * 1000));
		mphAnimatorLeft.setEvaluator(new FloatEvaluator());
		mphAnimatorLeft.setInterpolator(new AccelerateInterpolator());
		
		// No interpolator is set on the elapsed-time counters, so they use the ValueAnimator
		// default easing rather than a linear count.
		ValueAnimator etAnimatorLeft = new ValueAnimator();
		etAnimatorLeft.setObjectValues(0f, (float) m.getLeftDriver().getft1320());
		etAnimatorLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	float value = (Float) animation.getAnimatedValue();
	        	leftET.setText(String.format("%.03f", value));
	        }
		});
		etAnimatorLeft.setDuration((long) (m.getLeftDriver().getft1320() * 1000));
		etAnimatorLeft.setEvaluator(new FloatEvaluator());
		
		ValueAnimator etAnimatorRight = new ValueAnimator();
		etAnimatorRight.setObjectValues(0f, (float) m.getRightDriver().getft1320());
		etAnimatorRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	float value = (Float) animation.getAnimatedValue();
	        	rightET.setText(String.format("%.03f", value));
	        }
		});
		etAnimatorRight.setDuration((long) (m.getRightDriver().getft1320() * 1000));
		etAnimatorRight.setEvaluator(new FloatEvaluator());
		
		//A negative reaction time is a red light
		if(m.getLeftDriver().getReactionTime() < 0){
			// The red image replaces the go lights only on the side with the negative time.
			aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_red_left);
		}
		
		if(m.getRightDriver().getReactionTime() < 0){
			aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_red_right);
		}
		
		// A negative reaction time is clamped to 0 here, which gives a zero-length count. The end
		// listener then writes the real value, so -0.012 appears as "-0.012".
		double leftActualReactionTime = m.getLeftDriver().getReactionTime() > 0 ? m.getLeftDriver().getReactionTime() : 0;
		ValueAnimator rtAnimatorLeft = new ValueAnimator();
		// FloatEvaluator reads both ends as Numbers, so the Float start and the double end can
		// mix, and each update yields a Float for the cast.
		rtAnimatorLeft.setObjectValues(0f, leftActualReactionTime);
		rtAnimatorLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	float value = (Float) animation.getAnimatedValue();
	        	leftRT.setText(String.format("%.03f", value));
	        }
		});
		rtAnimatorLeft.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animator) {
				leftRT.setText(String.format("%.03f", m.getLeftDriver().getReactionTime()));
			}
		});
		
		// A reaction time of 0.065 s counts for 65 ms, and the run waits for this count to finish.
		rtAnimatorLeft.setDuration((long) (leftActualReactionTime * 1000));
		rtAnimatorLeft.setEvaluator(new FloatEvaluator());
		rtAnimatorLeft.setInterpolator(new LinearInterpolator());
		
		double rightActualReactionTime = m.getRightDriver().getReactionTime() > 0 ? m.getRightDriver().getReactionTime() : 0;
		ValueAnimator rtAnimatorRight = new ValueAnimator();
		rtAnimatorRight.setObjectValues(0f, rightActualReactionTime);
		rtAnimatorRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	        	float value = (Float) animation.getAnimatedValue();
	        	rightRT.setText(String.format("%.03f", value));
	        }
		});
		rtAnimatorRight.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animator) {
				rightRT.setText(String.format("%.03f", m.getRightDriver().getReactionTime()));
			}
		});
		
		rtAnimatorRight.setDuration((long) (rightActualReactionTime * 1000));
		rtAnimatorRight.setEvaluator(new FloatEvaluator());
		rtAnimatorRight.setInterpolator(new LinearInterpolator());
		
		// A side with a zero elapsed time is left out of the race. With neither side present, the
		// set has nothing to play.
		set = new AnimatorSet();
		boolean hasRight = m.getRightDriver().getft1320() > 0;
		boolean hasLeft = m.getLeftDriver().getft1320() > 0;
		
		//Each side plays its reaction time first, then the run and its counters
		if(hasRight && hasLeft){
			// Each before attaches to the node given to play, so the run and both counters start
			// together once the reaction count ends. The two sides then play side by side.
			AnimatorSet left = new AnimatorSet();
			left.play(rtAnimatorLeft).before(leftAnimator).before(etAnimatorLeft).before(mphAnimatorLeft);
			
			AnimatorSet right = new AnimatorSet();
			right.play(rtAnimatorRight).before(rightAnimator).before(etAnimatorRight).before(mphAnimatorRight);
			
			set.play(right).with(left);
		} else if(hasRight){
			set.play(rtAnimatorRight).before(rightAnimator).before(mphAnimatorRight).before(etAnimatorRight);
		} else if(hasLeft){
			set.play(rtAnimatorLeft).before(leftAnimator).before(mphAnimatorLeft).before(etAnimatorLeft);
		}
		
		// Cancelling the race snaps the cars back and marks it cancelled. The end handler reads
		// that flag before chaining the single replay.
		set.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationCancel(Animator animator) {
				isCancelled = true;
				reverseAnimation(m, mLeft, mRight, false);
			}
			
			@Override
			public void onAnimationEnd(Animator animator) {
				if(m.getRightDriver().getWin()){
					aq.id(R.id.right_driver).image(Util.getDrawableForCategory(m.getCategory(), true));
				}
				
				if(m.getLeftDriver().getWin()){
					aq.id(R.id.left_driver).image(Util.getDrawableForCategory(m.getCategory(), true));
				}
				
				//Replay the race once after all animations are over
				if(repeatCount < 1 && !isCancelled){
					// The replay waits one second, resets the text and cars, and then runs a fresh
					// countdown.
					reverseAnimation(m, mLeft, mRight, true);
					repeatCount++;
				} else {
					repeatCount = 0;
				}
			}
		});
		
		// Clearing the flag after start lets a cancel from a previous race stop only that race,
		// not the replay of this one.
		set.start();
		isCancelled = false;
	}
	
	/**
	 * Snaps both cars back to x = 0, since the animators run from 0 to 0. Without delay this only
	 * repositions them. With delay it waits one second and restores the images for false when it
	 * begins. When it ends uncancelled it resets the stat text and restarts the countdown, which
	 * is how the replay loops.
	 */
	void reverseAnimation(final Matchup m, ImageView left, ImageView right, boolean delay) {
		AnimatorSet reverseSet = new AnimatorSet();
        // Both cars are reset together; the delay option below decides whether this reset also
        // leads to a replay.
        ObjectAnimator leftAnimator = ObjectAnimator.ofFloat(left, "x", 0, 0);
        ObjectAnimator rightAnimator = ObjectAnimator.ofFloat(right, "x", 0, 0);
        reverseSet.play(leftAnimator).with(rightAnimator);
        
        if (delay) {
        	reverseSet.setStartDelay(1000L);
        	// Kept in set, so a new matchup or a hidden page cancels the replay during the delay.
        	set = reverseSet;
        	reverseSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                	String category = m.getCategory();
                	aq.id(R.id.left_driver).image(Util.getDrawableForCategory(category, false));
                	aq.id(R.id.right_driver).image(Util.getDrawableForCategory(category, false));
                }
                @Override
                public void onAnimationCancel(Animator animator) {
                	isCancelled = true;
                }
                @Override
                public void onAnimationEnd(Animator animator) {
                	// The reset chains into a new countdown only if neither the reset nor the
                	// previous race was cancelled.
                	if(!isCancelled){
                		setupViewsForMatchup(aq, m);
                		setCountdown(m);
                	}
                }
            });
        }
        
        reverseSet.start();
    }
	
	/**
	 * Writes the placeholders and the split table for each side that passes isValid. A side that
	 * fails isValid is not touched and keeps its earlier text.
	 */
	void setupViewsForMatchup(AQuery aq, Matchup m){
		RaceStat left = m.getLeftDriver();
		RaceStat right = m.getRightDriver();
		
		String pendingText;
		
		// A zero value is treated as missing and shows "Pending" while the race is pending,
		// otherwise "N/A".
		if(m.isRacePending()){
			pendingText = "Pending";
		} else {
			pendingText = "N/A";
		}
		
		if(left.isValid()){
			String etValue;
			String rtValue;
			String mphValue;
			
			// When a value exists, the headline elapsed time, reaction time and speed show "0.0"
			// until playAnimation counts them up. When it is missing, they show the pending text.
			if(left.getft1320() != 0){
				etValue = "0.0";
			} else {
				etValue = pendingText;
			}
			
			if(left.getReactionTime() != 0){
				rtValue = "0.0";
			} else {
				rtValue = pendingText;
			}
			
			if(left.getSpeed1320() != 0){
				mphValue = "0.0";
			} else {
				mphValue = pendingText;
			}
			
			aq.id(R.id.tv_left_driver_et).text(etValue).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
			aq.id(R.id.tv_left_driver_rt).text(rtValue).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
			aq.id(R.id.tv_left_driver_mph).text(mphValue).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
			
			String qpValue;
			String dialInValue;
			String valueft60;
			String valueft330;
			String valueEighthMile;
			String mphEighthMile;
			String valueft1000;
			String mph1000ft;
			String valueQuarterMile;
			String mph1320ft;
			String movValue;
			
			// Double.toString prints the raw value, so 6.012 shows as "6.012", while very small or
			// very large values switch to exponent form.
			if(left.getQP() != 0){
				qpValue = Double.toString(left.getQP());
			} else {
				qpValue = pendingText;
			}
			
			if(left.getDialIn() != 0){
				dialInValue = Double.toString(left.getDialIn());
			} else {
				dialInValue = pendingText;
			}
			
			if(left.getft60() != 0){
				valueft60 = Double.toString(left.getft60());
			} else {
				valueft60 = pendingText;
			}
			
			if(left.getft330() != 0){
				valueft330 = Double.toString(left.getft330());
			} else {
				valueft330 = pendingText;
			}
			
			if(left.getft660() != 0){
				valueEighthMile = Double.toString(left.getft660());
			} else {
				valueEighthMile = pendingText;
			}
			
			if(left.getSpeed660() != 0){
				mphEighthMile = Double.toString(left.getSpeed660());
			} else {
				mphEighthMile = pendingText;
			}
			
			if(left.getft1000() != 0){
				valueft1000 = Double.toString(left.getft1000());
			} else {
				valueft1000 = pendingText;
			}
			
			if(left.getSpeed1000() != 0){
				mph1000ft = Double.toString(left.getSpeed1000());
			} else {
				mph1000ft = pendingText;
			}
			
			if(left.getft1320() != 0){
				valueQuarterMile = Double.toString(left.getft1320());
			} else {
				valueQuarterMile = pendingText;
			}
			
			if(left.getSpeed1320() != 0){
				mph1320ft = Double.toString(left.getSpeed1320());
			} else {
				mph1320ft = pendingText;
			}
			
			// The margin of victory shows "N/A" when it is zero, even while the race is pending.
			if(left.getMOV() != 0){
				movValue = Double.toString(left.getMOV());
			} else {
				movValue = "N/A";
			}
			
			aq.id(R.id.tv_left_qp).text(qpValue).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_left_dial_in).text(dialInValue).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_left_60ft).text(valueft60).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_left_330ft).text(valueft330).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_left_660ft).text(valueEighthMile).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_left_660ft_mph).text(mphEighthMile).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_left_1000ft).text(valueft1000).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_left_1000ft_mph).text(mph1000ft).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_left_1320ft).text(valueQuarterMile).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_left_1320ft_mph).text(mph1320ft).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_left_mov).text(movValue).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
		}
		
		// Mirrors the left side, field for field, on the right-hand views.
		if(right.isValid()){
			String etValue;
			String rtValue;
			String mphValue;
			
			if(right.getft1320() != 0){
				etValue = "0.0";
			} else {
				etValue = pendingText;
			}
			
			if(right.getReactionTime() != 0){
				rtValue = "0.0";
			} else {
				rtValue = pendingText;
			}
			
			if(right.getSpeed1320() != 0){
				mphValue = "0.0";
			} else {
				mphValue = pendingText;
			}
			
			aq.id(R.id.tv_right_driver_et).text(etValue).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
			aq.id(R.id.tv_right_driver_rt).text(rtValue).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
			aq.id(R.id.tv_right_driver_mph).text(mphValue).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
			
			String qpValue;
			String dialInValue;
			String valueft60;
			String valueft330;
			String valueEighthMile;
			String mphEighthMile;
			String valueft1000;
			String mph1000ft;
			String valueQuarterMile;
			String mph1320ft;
			String movValue;
			
			if(right.getQP() != 0){
				qpValue = Double.toString(right.getQP());
			} else {
				qpValue = pendingText;
			}
			
			if(right.getDialIn() != 0){
				dialInValue = Double.toString(right.getDialIn());
			} else {
				dialInValue = pendingText;
			}
			
			if(right.getft60() != 0){
				valueft60 = Double.toString(right.getft60());
			} else {
				valueft60 = pendingText;
			}
			
			if(right.getft330() != 0){
				valueft330 = Double.toString(right.getft330());
			} else {
				valueft330 = pendingText;
			}
			
			if(right.getft660() != 0){
				valueEighthMile = Double.toString(right.getft660());
			} else {
				valueEighthMile = pendingText;
			}
			
			if(right.getSpeed660() != 0){
				mphEighthMile = Double.toString(right.getSpeed660());
			} else {
				mphEighthMile = pendingText;
			}
			
			if(right.getft1000() != 0){
				valueft1000 = Double.toString(right.getft1000());
			} else {
				valueft1000 = pendingText;
			}
			
			if(right.getSpeed1000() != 0){
				mph1000ft = Double.toString(right.getSpeed1000());
			} else {
				mph1000ft = pendingText;
			}
			
			if(right.getft1320() != 0){
				valueQuarterMile = Double.toString(right.getft1320());
			} else {
				valueQuarterMile = pendingText;
			}
			
			if(right.getSpeed1320() != 0){
				mph1320ft = Double.toString(right.getSpeed1320());
			} else {
				mph1320ft = pendingText;
			}
			
			if(right.getMOV() != 0){
				movValue = Double.toString(right.getMOV());
			} else {
				movValue = "N/A";
			}
			
			aq.id(R.id.tv_right_qp).text(qpValue).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_right_dial_in).text(dialInValue).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_right_60ft).text(valueft60).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_right_330ft).text(valueft330).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_right_660ft).text(valueEighthMile).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_right_660ft_mph).text(mphEighthMile).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_right_1000ft).text(valueft1000).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_right_1000ft_mph).text(mph1000ft).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_right_1320ft).text(valueQuarterMile).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_right_1320ft_mph).text(mph1320ft).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
			aq.id(R.id.tv_right_mov).text(movValue).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
		}
	}
	
	/**
	 * Makes each driver row open that driver's details, using the tag to carry the Driver found by
	 * name.
	 */
	public void setClickListeners(Matchup m){
		String leftName = m.getLeftDriver().getDriver();
		String rightName = m.getRightDriver().getDriver();
		
		String leftFName = null, leftLName = null;
		String rightFName = null, rightLName = null;
		
		// Limit 2 keeps everything after the first space as the last name, so "Jo Ann Smith" gives
		// "Jo" and "Ann Smith". A one-word name leaves both names null for the lookup.
		if(leftName != null && leftName.split(" ").length > 1){
			leftFName = leftName.split(" ")[0];
			leftLName = leftName.split(" ", 2)[1];
		}
		
		if(rightName != null && rightName.split(" ").length > 1){
			rightFName = rightName.split(" ")[0];
			rightLName = rightName.split(" ", 2)[1];
		}
		
		// A one-word or null name is searched with both names null.
		Driver leftDriver = Driver.findDriverWithName(getActivity(), leftFName, leftLName);
		
		if(leftDriver != null){
			aq.id(R.id.rl_left_driver).clicked(this).tag(leftDriver);
		} else {
			aq.id(R.id.rl_left_driver).clicked(null).tag(null);
		}
		
		Driver rightDriver = Driver.findDriverWithName(getActivity(), rightFName, rightLName);
		
		if(rightDriver != null){
			aq.id(R.id.rl_right_driver).clicked(this).tag(rightDriver);
		} else {
			// With no driver found, the right row keeps its click handler but has a null tag, so
			// onClick ignores the tap.
			aq.id(R.id.rl_right_driver).clicked(this).tag(null);
		}
	}

	/**
	 * Service updates may arrive off the main thread, so all work runs on the UI thread. The outer
	 * getActivity call assumes the fragment is attached when the update arrives.
	 */
	@Override
	public void timingUpdated(final Matchup m) {
		getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				
				//Refresh the page titles on every update
				if(getActivity() != null){
					// The pager titles are refreshed on every update, repeated or not.
					TitlePageIndicator tpi = (TitlePageIndicator) getActivity().findViewById(R.id.vpi_titles);
					
					if(tpi != null){
						tpi.notifyDataSetChanged();
					}
					
					// An update equal to the matchup on screen does not redraw the page or restart
					// the countdown.
					if(m != null && !m.equals(currentMatchup)){
						currentMatchup = m;
						
						// The old race and countdown stop before the redraw, so their listeners
						// cannot act on the new matchup. Cancelling the race also snaps the cars
						// back.
						if(set != null){
				    		set.cancel();
				    	}
						
						if(countDownTimer != null){
				    		countDownTimer.cancel();
				    	}
						
						updateViews(currentMatchup);
					}
					
					//Poll for live timing again in five seconds
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run(){
							// The Handler was created on the UI thread, so this runs there five
							// seconds later. Every update, even a skipped one, schedules one more
							// service start, which keeps the polling loop running while the
							// fragment is attached.
							if(getActivity() != null){
								getActivity().startService(new Intent(getActivity(), LiveTimingSyncService.class));
							}
						}
					}, 5000);
				}
			}
		});
	}

	/**
	 * Receives the full list of matchups and shows only the entry for this page's position.
	 */
	@Override
	public void multipleTimingUpdated(ArrayList<Matchup> matchups) {	
		// A null list is ignored, and the page keeps what it shows.
		if(matchups != null){
			sCurrentMatchups = matchups;
			
			// A list shorter than mPosition + 1 throws here. The exception is only logged, so the
			// page keeps its previous matchup.
			try {
				timingUpdated(sCurrentMatchups.get(mPosition));
			} catch(IndexOutOfBoundsException e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		//Both driver views carry their Driver as the tag
		Driver d = (Driver) v.getTag();
		
		if(d != null){
			// Opens the tapped driver's details in the main content frame, looked up by alias. A
			// tap on a view whose tag is null does nothing.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, DriverDetailFragment.newInstance(d.getDriverAlias()));
			// Putting the transaction on the back stack lets Back return to this live timing page.
			ft.addToBackStack(null);
			ft.commit();
		}
	}
}
