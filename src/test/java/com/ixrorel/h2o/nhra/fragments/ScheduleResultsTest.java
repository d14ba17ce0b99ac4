/*
 * Walks the Schedule & Results screen. It checks the list of upcoming events, a ticket link's
 * outgoing intent and an event's schedule split into days. It then checks the results tab with
 * per-category result pages, the list navigation after the app is stopped and restarted, and a
 * ladder file with a one-driver final. day builds the expected day headers relative to today.
 * assertInOrder, which PointsDriversNewsTest also imports, is the ordered-subsequence check used
 * throughout.
 */
package com.ixrorel.h2o.nhra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp") // tall enough to show a whole schedule
public class ScheduleResultsTest {

	@Test
	public void scheduleTicketsAndResultsOfAPastEvent() throws Exception {
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();
		host.open("Schedule & Results");
		ListView list = (ListView) main.findViewById(R.id.lv_schedule_results);
		assertInOrder(AndroidHost.texts(list), "Bayou Spring Nationals", "Carolina Four-Wide", "Mile-High Nationals");
		// Exactly three rows, so no other event is listed besides the three checked above.
		assertEquals(3, list.getCount());

		list.getChildAt(0).findViewById(R.id.tv_purchase_tickets).performClick();
		host.settle();
		// The ticket tap adds an intent to host.external, and the newest one is taken from the end
		// of the list.
		Intent ticket = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, ticket.getAction());
		assertEquals("http://www.racingleague.example/tickets/HOU1", ticket.getDataString());

		// Tapping the first row opens that event's schedule in the content frame.
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.settle();
		// A row that starts a day shows its item, then that day's header.
		assertInOrder(AndroidHost.texts(main.findViewById(R.id.content_frame)), "Bayou Spring Nationals", "Houston, TX",
				"Pro Qualifying Session 1", day(12), "Pro Qualifying Session 2", "Pro Qualifying Session 3", day(13),
				"Pro Qualifying Session 4", "Pre-Race Ceremonies", day(14));

		main.onBackPressed();
		host.settle();
		// Tab 1 lists past events in place of upcoming ones.
		main.getSupportActionBar().getTabAt(1).select();
		host.settle();
		list = (ListView) main.findViewById(R.id.lv_schedule_results);
		assertInOrder(AndroidHost.texts(list), "Gator Classic", "Neon Nationals", "Desert Nationals");
		assertEquals(3, list.getCount());

		list.performItemClick(list.getChildAt(0), 0, 0);
		host.settle();
		ViewPager pages = (ViewPager) main.findViewById(R.id.vp_points);
		assertEquals("Funny Car", pages.getAdapter().getPageTitle(0));
		// Result rows read rank, driver and time.
		assertInOrder(AndroidHost.texts(pages), "1", "Gus Novak", "3.882", "2", "Carla Dunn", "3.889");
		// Page 2 holds another category's results.
		pages.setCurrentItem(2);
		host.settle();
		assertInOrder(AndroidHost.texts(pages), "1", "Priya Sand", "3.701");

		// away and back, the list navigation is still there
		host.stack.peek().pause().stop();
		host.stack.peek().restart().resume();
		host.settle();
		// After the activity is stopped and restarted, the action bar must still be in list
		// navigation mode, so the dropdown is restored.
		assertEquals(ActionBar.NAVIGATION_MODE_LIST, main.getSupportActionBar().getNavigationMode());
		// Navigation item 1 switches the pages to ladders, which read round, driver and qualifying
		// position.
		main.getSupportActionBar().setSelectedNavigationItem(1);
		host.settle();
		pages = (ViewPager) main.findViewById(R.id.vp_points);
		pages.setCurrentItem(2);
		host.settle();
		assertInOrder(AndroidHost.texts(pages), "Quarterfinals", "Priya Sand", "#1", "Tess Varga", "#8");

		// a final with one driver (a bye): its empty lane stays empty in a row recycled from a full matchup
		try (OutputStream out = main.openFileOutput("ladders-GAI1.json", 0)) {
			// The ladder is written to the app's files as ladders-GAI1.json; the single-quoted
			// keys and strings rely on org.json accepting them. The final F has only a left lane,
			// marked as a win.
			out.write(("{'Top Fuel':{'E3':[{'left':{'driver':'Cole Mercer','position':'5'},'right':{'driver':'Tess Varga','position':'8'}}],"
					+ "'F':[{'left':{'driver':'Rex Calloway','position':'3','win':true}}]}}").getBytes());
		}
		// Selecting item 0 and then item 1 makes the pages load the ladder again, now from the
		// file just written.
		main.getSupportActionBar().setSelectedNavigationItem(0);
		host.settle();
		main.getSupportActionBar().setSelectedNavigationItem(1);
		host.settle();
		pages.setCurrentItem(2);
		host.settle();
		// instantiateItem hands back the existing fragment for page 2, so its list can be reached
		// directly.
		Fragment topFuel = (Fragment) pages.getAdapter().instantiateItem(pages, 2);
		StickyListHeadersAdapter ladder = ((StickyListHeadersListView) topFuel.getView().findViewById(R.id.lv_ladders)).getAdapter();
		// Row 0 is built first and passed as the recycled view for row 1, so the adapter must
		// clear the right lane it inherits from the full matchup.
		View row = ladder.getView(1, ladder.getView(0, null, pages), pages);
		assertEquals("Rex Calloway", ((TextView) row.findViewById(R.id.tv_left_driver)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_right_driver)).getText().toString());
	}

	private static String day(int fromNow) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromNow);
		// The header format is the full weekday name, month name and day of month in the default
		// locale. For example, twelve days ahead gives the header expected before the second
		// qualifying session's day.
		return new SimpleDateFormat("EEEE, MMMM d").format(c.getTime());
	}

	/** The texts hold the expected ones in this order (others may come between). */
	static void assertInOrder(List<String> texts, String... expected) {
		// at counts how many expected texts have been matched so far, and each text in the list
		// can match only the next expected one.
		int at = 0;
		for (String t : texts)
			if (at < expected.length && t.equals(expected[at])) at++;
		// For example, texts [a, x, b] with expected [a, b] reach at = 2 and pass, while texts [b,
		// a] reach only at = 1 and fail.
		assertTrue(Arrays.asList(expected) + " in order in " + texts, at == expected.length);
	}
}
