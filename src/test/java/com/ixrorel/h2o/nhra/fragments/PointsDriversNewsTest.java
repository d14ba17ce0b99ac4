/*
 * Checks the Points, News and Drivers screens. Each is a ViewPager found by the id vp_points;
 * showPage turns it to a page and settles, and the texts are then matched in order with
 * assertInOrder. One test leaves the app while the first sync of Points and then News is still
 * pending, and checks that the pages have filled in after the app comes back.
 */
package com.ixrorel.h2o.nhra.fragments;

import static com.ixrorel.h2o.nhra.fragments.ScheduleResultsTest.assertInOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PointsDriversNewsTest {

	@Test
	public void pointsPerCategoryHighestFirst() {
		AndroidHost host = new AndroidHost();
		host.launchToHome();
		host.open("Points");
		ViewPager pages = showPage(host, 0);
		assertEquals("Funny Car", pages.getAdapter().getPageTitle(0));
		// Each standings row reads rank, name and points, and assertInOrder allows other texts
		// between the expected ones.
		assertInOrder(AndroidHost.texts(pages), "1", "Eli Hart", "417", "2", "Faye Lund", "380", "5", "Rex Abbott", "269");
		// Page 2 is a different category with its own leaders, so standings are kept per page.
		assertInOrder(AndroidHost.texts(showPage(host, 2)), "1", "Ava Brooks", "420", "2", "Cole Mercer", "383");
	}

	@Test
	public void newsNotebookAndBlogsTabs() {
		AndroidHost host = new AndroidHost();
		host.launchToHome();
		host.open("News");
		ViewPager pages = showPage(host, 0);
		assertEquals("News", pages.getAdapter().getPageTitle(0));
		assertInOrder(AndroidHost.texts(pages), "Stone previews the Bayou Spring Nationals", "Tickets on sale for the Carolina Four-Wide");
		assertInOrder(AndroidHost.texts(showPage(host, 1)), "Notebook: Houston track prep", "Notebook: Tran debuts new fairing");
		// The two blogs' latest posts are dated the same day, so either may come first.
		assertTrue(AndroidHost.texts(showPage(host, 2)).containsAll(Arrays.asList("Blog: Gus Novak on tire care", "Blog: Jon Reyes on gear ratios")));
	}

	@Test
	public void pointsAndNewsFillInWhenTheAppIsLeftDuringTheirFirstSync() {
		AndroidHost host = new AndroidHost();
		host.launchToHome();
		// Drawer position 4 opens Points and 5 opens News; the id passed is a view that exists
		// only once that screen's pages are up.
		leaveWhileSyncing(host, 4, R.id.lv_videos); // Points
		// Page 0 is read again after returning, so this proves the data arrived after the first
		// sync that was left running.
		assertInOrder(AndroidHost.texts(showPage(host, 0)), "1", "Eli Hart", "417");
		leaveWhileSyncing(host, 5, R.id.gv_news); // News
		assertInOrder(AndroidHost.texts(showPage(host, 0)), "Stone previews the Bayou Spring Nationals");
	}

	/** Picks the drawer item, leaves the app once its pages are up and their sync not yet run, and comes back after it. */
	private static void leaveWhileSyncing(AndroidHost host, int item, int pageView) {
		((ListView) host.top().findViewById(R.id.left_drawer)).performItemClick(null, item, item);
		// only the main looper runs here, so the sync that the pages start waits
		for (int k = 0; k < 500 && host.top().findViewById(pageView) == null; k++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// After the wait above, which idles the main looper in 20 ms steps no more than 500 times,
		// the top activity is paused and stopped. Settling while it is away lets the pending sync
		// run; restarting, resuming and settling again lets the pages reload their data.
		host.stack.peek().pause().stop();
		host.settle();
		host.stack.peek().restart().resume();
		host.settle();
	}

	@Test
	public void driversPerCategory() {
		AndroidHost host = new AndroidHost();
		host.launchToHome();
		host.open("Drivers");
		ViewPager pages = showPage(host, 0);
		// The Drivers pager has exactly four category pages.
		assertEquals(4, pages.getAdapter().getCount());
		assertEquals("Top Fuel Dragster", pages.getAdapter().getPageTitle(0));
		assertInOrder(AndroidHost.texts(pages), "Ava Brooks", "Cole Mercer", "Dana Pike");
		pages = showPage(host, 3);
		assertEquals("Pro Stock Motorcycle", pages.getAdapter().getPageTitle(3));
		assertInOrder(AndroidHost.texts(pages), "Kai Stone", "Lia Tran", "Max Ueda");
	}

	/** Turns the screen's pager to the page and returns the pager showing it. */
	private static ViewPager showPage(AndroidHost host, int page) {
		ViewPager pages = (ViewPager) host.top().findViewById(R.id.vp_points);
		// Smooth scrolling is off so the page changes at once, and settling lets that page's
		// fragment load its rows before the pager is returned.
		pages.setCurrentItem(page, false);
		host.settle();
		return pages;
	}
}
