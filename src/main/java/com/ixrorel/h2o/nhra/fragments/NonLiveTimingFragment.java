/*
 * Shows details of the next event with a countdown to it, then loops a sample drag race between
 * two placeholder cars built from fixed split times. onActivityCreated fills the event views and
 * buttons, builds a Matchup and calls setCountdown. setCountdown steps the starting-tree images
 * through a CountDownTimer and, on the final image, calls playAnimation. playAnimation slides both
 * cars across the track with keyframes, and two seconds after the set ends it calls setCountdown
 * again. The timer and set fields hold the current cycle so onPause can cancel both.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.models.EventItem;
import com.ixrorel.h2o.nhra.models.Matchup;
import com.ixrorel.h2o.nhra.models.RaceStat;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.text.SimpleDateFormat;

public class NonLiveTimingFragment extends Fragment {

	private AQuery aq;
	/**
	 * Replaced by every setCountdown call; cancelling it in onPause keeps onFinish from starting a
	 * race while the fragment is paused.
	 */
	CountDownTimer timer;

	ImageView mLeft, mRight;
	/**
	 * The race animation from the latest playAnimation call; cancelling it sets the listener's
	 * flag, so the delayed restart is skipped.
	 */
	private AnimatorSet set;
	public static NonLiveTimingFragment newInstance() {
		return new NonLiveTimingFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Every later view lookup, including those in timer and animator callbacks, goes through
		// the AQuery bound to this root.
		View mainLayout = inflater.inflate(R.layout.frag_non_live_timing, null);
		aq = new AQuery(mainLayout);

		return mainLayout;
	}

	@Override
	public void onPause() {
		super.onPause();
		if(timer != null) {
			timer.cancel();
		}
		if(set != null) {
		    set.cancel();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle("NHRA");

		/** Next Event **/
		final Event event = Event.getNextEvent(getActivity());
		// The event is final because both button listeners below read it after this method
		// returns.
		aq.id(R.id.tv_event_name).text(event.getEventName())
				.typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		aq.id(R.id.iv_event_image).image(event.getEventImage());
		aq.id(R.id.tv_event_location).text(event.getEventLocation())
				.typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));

		// Start and end dates become a range such as "Mar 05 - Mar 08", formatted with the default
		// locale.
		SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
		aq.id(R.id.tv_event_date).text(formatter.format(event.getEventStartDate()) + " - " + formatter.format(event.getEventEndDate())).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		
		// Only the first event item supplies the start time; with no items the start label keeps
		// whatever the layout gives it.
		if (event.getEventItems().size() > 0) {
			EventItem item = event.getEventItems().get(0);
			SimpleDateFormat timeFormatter = new SimpleDateFormat("hh:mm a");
			aq.id(R.id.tv_event_start).text("Starting at " + timeFormatter.format(item.getItemStart())).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		}
		
		aq.id(R.id.tv_event_starts_in).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		aq.id(R.id.tv_days).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		final int numDays = Util.numberOfDaysUntilNextEvent(getActivity());
		aq.id(R.id.tv_days_value).text(Integer.toString(numDays)).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));
		aq.id(R.id.tv_head_to_head).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		aq.id(R.id.tv_aerial_view).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		aq.id(R.id.tv_competing).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		aq.id(R.id.tv_live_positioning).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		aq.id(R.id.tv_live_audiocast).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		aq.id(R.id.tv_live_race_coverage).typeface(Util.getFont(NHRAFonts.LIGHT, getActivity()));
		// The per-driver result views are hidden because no run results exist here.
		aq.id(R.id.tv_timestamp).gone();
		aq.id(R.id.tv_right_driver_name).gone();
		aq.id(R.id.tv_right_driver_et).gone();
		aq.id(R.id.tv_right_driver_rt).gone();
		aq.id(R.id.tv_right_driver_mph).gone();
		aq.id(R.id.tv_reaction_time).gone();
		aq.id(R.id.tv_elapsed_time).gone();
		aq.id(R.id.tv_speed).gone();
		aq.id(R.id.tv_left_driver_et).gone();
		aq.id(R.id.tv_left_driver_rt).gone();
		aq.id(R.id.tv_left_driver_mph).gone();
		aq.id(R.id.tv_left_driver_name).gone();
		aq.id(R.id.v_bottom_bar).gone();
		aq.id(R.id.rl_drivers).background(0);

        aq.id(R.id.iv_left_driver).image(R.drawable.nhra002_livetiming_headtohead_profile_placeholder);
        aq.id(R.id.iv_right_driver).image(R.drawable.nhra002_livetiming_headtohead_profile_placeholder);

        // Replaces the content frame with this event's schedule and adds it to the back stack, so
        // Back returns to this screen.
        aq.id(R.id.btn_schedule).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.content_frame, EventScheduleFragment.newInstance(event.getEventCode()));
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // Opens the ticket URL in whichever app handles ACTION_VIEW for it.
        aq.id(R.id.btn_tickets).getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(event.getTicketURL()));
                startActivity(i);
            }
        });

        // Fixed sample stats drive the demo race: the left car's 3.995 s quarter mile beats the
        // right car's 4.105 s, so it finishes first.
        Matchup matchup = new Matchup();
        RaceStat leftDriver = new RaceStat();
        leftDriver.setft60(0.7);
        leftDriver.setft330(1.3);
        leftDriver.setft660(2.6);
        leftDriver.setft1320(3.995);
        leftDriver.setReactionTime(0.015);
        leftDriver.setWin(true);
        matchup.setLeftDriver(leftDriver);

        RaceStat rightDriver = new RaceStat();
        rightDriver.setft60(0.9);
        rightDriver.setft330(1.4);
        rightDriver.setft660(2.8);
        rightDriver.setft1320(4.105);
        rightDriver.setReactionTime(0.2);
        matchup.setRightDriver(rightDriver);

        matchup.setCategory("TOP FUEL");

        // Starts the first countdown and race cycle.
        setCountdown(matchup);

        flipClock();
	}

    void flipClock() {
    }

	/**
	 * Re-entered from timer and Handler callbacks, so isAdded guards against running after the
	 * fragment is detached.
	 */
	public void setCountdown(final Matchup matchup) {
        if(isAdded()) {
			// Resetting to the ready images starts each cycle from an unlit tree.
			aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_ready_left);
			aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_ready_right);

			ImageView leftDriver = aq.id(R.id.left_driver).getImageView();
			ImageView rightDriver = aq.id(R.id.right_driver).getImageView();

			// Restores both cars to the category image, replacing the winner image left by the
			// previous race.
			leftDriver.setImageDrawable(getResources().getDrawable(Util.getDrawableForCategory(matchup.getCategory(), false)));
			rightDriver.setImageDrawable(getResources().getDrawable(Util.getDrawableForCategory(matchup.getCategory(), false)));

            RaceStat leftStat = matchup.getLeftDriver();
            RaceStat rightStat = matchup.getRightDriver();
            // Only run the countdown when stats are missing or the dial-ins match
            if (leftStat != null && rightStat != null && leftStat.getDialIn() != rightStat.getDialIn()) {
                return;
            }

            // Passing false means no delay and no listener, so the cars just move back to x = 0
            // before the countdown starts.
            reverseAnimation(matchup, leftDriver, rightDriver, false);

			// With 4500 ms and a 1000 ms interval, ticks arrive at about 4500, 3500, 2500, 1500
			// and 500 ms left, showing set1 through set4; the 500 ms tick matches no branch, and
			// onFinish shows the go images.
			timer = new CountDownTimer(4500, 1000) {

				public void onTick(long millisUntilFinished) {
					if (millisUntilFinished >= 4000) {
						aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set1_left);
						aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set1_right);
					} else if (millisUntilFinished >= 3000) {
						aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set2_left);
						aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set2_right);
					} else if (millisUntilFinished >= 2000) {
						aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set3_left);
						aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set3_right);
					} else if (millisUntilFinished >= 1000) {
						aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set4_left);
						aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_set4_right);
					}
				}

				public void onFinish() {
					aq.id(R.id.iv_christmas_tree_left).image(R.drawable.nhra002_livetiming_headtohead_christmastree_go_left);
					aq.id(R.id.iv_christmas_tree_right).image(R.drawable.nhra002_livetiming_headtohead_christmastree_go_right);
					// The race begins only once the go images are shown.
					playAnimation(matchup);
				}
			}.start();
		}
	}
	
	void playAnimation(final Matchup matchup) {

        // Called from the timer's onFinish, which can fire after the fragment has left its
        // activity.
        if(getActivity() == null) return;

		// The track spans 75% of the display width, for example 810 px on a 1080 px screen.
		float trackWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.75f;

		mLeft = aq.id(R.id.left_driver).getImageView();
		mRight = aq.id(R.id.right_driver).getImageView();
		float start = 0.0f;
		float end1320 = trackWidth;
		// Distances scale with the real marks: 660 ft is half of 1320, 330 is a quarter, and 60 is
		// 330 / 5.5. At 810 px that gives 405, 202.5 and about 36.8 px.
		float end660 = end1320 / 2f;
		float end330 = end660 / 2f;
		float end60 = end330 / 5.5f;

		// Split times as fractions of each driver's full quarter-mile time
		float time1320 = (float) matchup.getLeftDriver().getft1320();
		// For the left car 0.7, 1.3 and 2.6 s over 3.995 s give about 0.175, 0.325 and 0.651.
		// ft1320 must be positive, and the splits must increase so the keyframe fractions stay in
		// order.
		float point660 = ((float) matchup.getLeftDriver().getft660()) / time1320;
		float point330 = ((float) matchup.getLeftDriver().getft330())
				/ time1320;
		float point60 = ((float) matchup.getLeftDriver().getft60()) / time1320;
		
		float time1320_r = (float) matchup.getRightDriver().getft1320();
		float point660_r = ((float) matchup.getRightDriver().getft660()) / time1320_r;
		float point330_r = ((float) matchup.getRightDriver().getft330()) / time1320_r;
		float point60_r = ((float) matchup.getRightDriver().getft60()) / time1320_r;
		
		// Each keyframe pairs a fraction of the run time with an x position. Under the linear
		// interpolator a car moves at constant speed between marks and reaches each mark at its
		// recorded split time.
		Keyframe kf0 = Keyframe.ofFloat(0f, start);

		Keyframe kf1 = Keyframe.ofFloat(point60, end60);

		Keyframe kf2 = Keyframe.ofFloat(point330, end330);
		Keyframe kf3 = Keyframe.ofFloat(point660, end660);
		Keyframe kf4 = Keyframe.ofFloat(1f, end1320);

		// Animates the view's "x" property through the nineoldandroids property lookup.
		PropertyValuesHolder pvhLeft = PropertyValuesHolder.ofKeyframe("x", kf0, kf1, kf2, kf3, kf4);
		
		ObjectAnimator left_driver_anim_obj = ObjectAnimator.ofPropertyValuesHolder(mLeft, pvhLeft);

		// A 3.995 s run lasts 3995 ms.
		left_driver_anim_obj.setDuration((long) (time1320 * 1000L));
		left_driver_anim_obj.setInterpolator(new LinearInterpolator());

		Keyframe kf0_r = Keyframe.ofFloat(0f, start);

		Keyframe kf1_r = Keyframe.ofFloat(point60_r, end60);

		Keyframe kf2_r = Keyframe.ofFloat(point330_r, end330);
		Keyframe kf3_r = Keyframe.ofFloat(point660_r, end660);
		Keyframe kf4_r = Keyframe.ofFloat(1f, end1320);

		PropertyValuesHolder pvhRight = PropertyValuesHolder.ofKeyframe("x", kf0_r, kf1_r, kf2_r, kf3_r, kf4_r);

		ObjectAnimator right_driver_anim_obj = ObjectAnimator.ofPropertyValuesHolder(mRight, pvhRight);

		// The right run lasts 4105 ms, so the left car reaches the end 110 ms earlier.
		right_driver_anim_obj.setDuration((long) (time1320_r * 1000L));
		right_driver_anim_obj.setInterpolator(new LinearInterpolator());
		set = new AnimatorSet();
		// Both cars start together, and the set ends when the longer run finishes.
		set.play(right_driver_anim_obj).with(left_driver_anim_obj);
		set.addListener(new AnimatorListenerAdapter() {
            // Each race gets its own listener, so this flag applies only to the set it is attached
            // to.
            boolean isCancelled = false;
            @Override
            public void onAnimationCancel(Animator animation) {
                isCancelled = true;
            }

			@Override
			public void onAnimationEnd(Animator animation) {

                // Only the left car's image is swapped; setCountdown restores the category image
                // at the start of the next cycle.
                aq.id(R.id.left_driver).image(R.drawable.nhra002_livetiming_headtohead_position_topfuel_winner);
                // The Handler is created on the UI thread, so the restart runs there after a 2 s
                // pause, unless this set was cancelled first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isCancelled) {
                            setCountdown(matchup);

                        }
                    }
                }, 2000);

			}
		});
        set.start();

	}
	
	/**
	 * Moves both cars back to x = 0. With shouldPauseEnd true it waits one second, restores the
	 * category images when it starts and calls setCountdown when it ends; the only call in this
	 * file passes false.
	 */
	void reverseAnimation(final Matchup matchup, ImageView leftDriver, ImageView rightDriver, boolean shouldPauseEnd) {
        AnimatorSet backAnimation = new AnimatorSet();
        // Both animators go from 0 to 0, so x jumps to 0 and stays there for the default duration.
        ObjectAnimator left_driver_anim_obj = ObjectAnimator
                .ofFloat(leftDriver, "x",
                        new float[] { 0, 0 });
        ObjectAnimator right_driver_anim_obj = ObjectAnimator
                .ofFloat(rightDriver, "x",
                        new float[] { 0, 0 });

        // Both animators run together.
        backAnimation.play(left_driver_anim_obj).with(right_driver_anim_obj);
        if(shouldPauseEnd) {
            backAnimation.setStartDelay(1000);
            backAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    String category = matchup.getCategory();
                    aq.id(R.id.left_driver).image(Util.getDrawableForCategory(category, false));
                    aq.id(R.id.right_driver).image(Util.getDrawableForCategory(category, false));
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setCountdown(matchup);
                }

            });
        }
        backAnimation.start();
    }

}
