/*
 * Covers both Live Timing screens. Without a live event, NonLiveTimingFragment teases the next
 * event with a countdown, a demo race and links to tickets and the schedule. With the
 * standin.forceLiveTiming property set, LiveTimingPagingFragment pages through the timing slips,
 * shows the newest one live, replays it when the feed changes and opens a driver on tap.
 * clearSetting removes the property after each test.
 */
package com.ixrorel.h2o.nhra.fragments;

import static com.ixrorel.h2o.nhra.fragments.ScheduleResultsTest.assertInOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LiveTimingTest {

	@After
	public void clearSetting() {
		// Runs after failed tests too, so later tests get the non-live screen.
		System.clearProperty("standin.forceLiveTiming");
	}

	@Test
	public void teaserForTheNextEventWithItsDemoRace() {
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();
		Fragment teaser = host.open("Live Timing");
		assertTrue(teaser instanceof NonLiveTimingFragment);
		View v = teaser.getView();
		assertInOrder(AndroidHost.texts(v), "Bayou Spring Nationals", "Houston, TX", "EVENT STARTS IN", "12", "DAYS", "Schedule", "Tickets");
		final View car = v.findViewById(R.id.left_driver);
		// The demo race moves the left car, and an x above 0 within 10 s shows that the animation
		// started.
		assertTrue("the demo race runs", host.runUntil(() -> car.getX() > 0, 10000));

		v.findViewById(R.id.btn_tickets).performClick();
		host.settle();
		// Tickets leaves the app, so its link is the newest outside intent.
		assertEquals("http://www.racingleague.example/tickets/HOU1", host.external.get(host.external.size() - 1).getDataString());

		v.findViewById(R.id.btn_schedule).performClick();
		host.settle();
		Fragment schedule = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(schedule instanceof EventScheduleFragment);
		assertInOrder(AndroidHost.texts(schedule.getView()), "Bayou Spring Nationals", "Pro Qualifying Session 1");
	}

	@Test
	public void livePagesFromTheFeedAndADriverTap() {
		System.setProperty("standin.forceLiveTiming", "true");
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();
		Fragment paging = host.open("Live Timing");
		assertTrue(paging instanceof LiveTimingPagingFragment);
		final ViewPager pages = (ViewPager) main.findViewById(R.id.vp_points);
		// Waits up to 15 s for the feed to fill the pager; the result is not asserted, so if the
		// feed never loads, the count checks below fail.
		host.runUntil(() -> AndroidHost.texts(pages).contains("Kai Stone"), 15000);
		// Four slips and one blank slot; the newest slip is the live page, shown first.
		assertEquals(5, pages.getAdapter().getCount());
		// Index 4 is the last of the 5 slots, the live page, and it must be current.
		assertEquals(4, pages.getCurrentItem());
		assertEquals("LIVE", pages.getAdapter().getPageTitle(4));
		View live = null;
		// Each page fragment stores its pager position in its arguments; the null check skips
		// empty slots in the fragment list.
		for (Fragment f : paging.getChildFragmentManager().getFragments())
			if (f != null && f.getArguments().getInt("position") == 4) live = f.getView();
		assertInOrder(AndroidHost.texts(live), "PRO STOCK MOTORCYCLE / E1", "Kai Stone", "Lia Tran", "LIVE",
				"6.781", "1320 FT", "6.805", "200.3", "1320 FT MPH", "199.8");
		// The page before it, kept beside it by the pager, shows the previous slip with its time.
		assertInOrder(AndroidHost.texts(pages), "PRO STOCK / E1", "Hal Ortiz", "Jon Reyes", "10:45 AM", "6.551", "1320 FT", "6.589");

		// Left and come back to, the page runs again when the feed changes; the ET counter, like
		// the car, takes the whole 6.781 s from its first to its last figure.
		final long[] run = new long[2];
		((TextView) live.findViewById(R.id.tv_left_driver_et)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
			public void onTextChanged(CharSequence s, int a, int b, int c) {}
			// run[0] takes the first time the ET reads 0.000 and run[1] the first later 6.781;
			// each is set only once, so their difference is one run.
			public void afterTextChanged(Editable s) {
				if (run[0] == 0 && s.toString().equals("0.000")) run[0] = SystemClock.uptimeMillis();
				if (run[0] > 0 && run[1] == 0 && s.toString().equals("6.781")) run[1] = SystemClock.uptimeMillis();
			}
		});
		// Leaves the page and comes back in one chain, so the page must start its run again on
		// resume.
		host.stack.peek().pause().stop().restart().resume();
		// Bumping the modification time of live.xml makes the feed count as changed, which
		// triggers the replay.
		new File("stubs/data/timing.example/live.xml").setLastModified(System.currentTimeMillis());
		assertTrue("the resumed page runs", host.runUntil(() -> run[1] > 0, 30000));
		// 6.781 s is 6781 ms, so the counter must take more than 6500 ms, leaving a 281 ms margin.
		assertTrue("the run lasts " + (run[1] - run[0]) + " ms", run[1] - run[0] > 6500);

		// A tap on the left lane must open that driver's profile.
		live.findViewById(R.id.rl_left_driver).performClick();
		host.settle();
		Fragment profile = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(profile instanceof DriverDetailFragment);
		assertTrue(AndroidHost.texts(profile.getView()).contains("Kai Stone"));
	}
}
