/*
 * Checks Util helpers and the social list adapter against the Robolectric application. It covers
 * purchase flags read from the "PURCHASES" preferences, the days until the next event and whether
 * results exist (both computed from rows the tests insert), the drawable chosen per category, and
 * the load-more paging of the adapter. Event rows are added through addEvent, which clears Event's
 * static cache after each insert so Util sees the new row. The results test also clears the cache
 * first, because the cache outlives a test method.
 */
package com.ixrorel.h2o.nhra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.FrameLayout;

import com.ixrorel.h2o.nhra.adapters.SocialListAdapter;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.models.SocialItem;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();

	private Event event(String code) {
		Event e = new Event();
		e.setEventCode(code);
		return e;
	}

	@Test
	public void purchaseChecks() {
		// Mode 0 is private mode; each commit writes synchronously, so the next check sees the
		// flag.
		SharedPreferences prefs = ctx.getSharedPreferences("PURCHASES", 0);
		Event hou = event("HOU1"), gai = event("GAI1");
		// With nothing stored every check is false, also for a null event.
		assertFalse(Util.hasEventAudioBeenPurchased(ctx, hou));
		assertFalse(Util.hasEventAudioBeenPurchased(ctx, null));
		assertFalse(Util.hasUserBoughtNoAds(ctx));

		// As LaunchActivity.storePurchases records an event package: its event code set true.
		prefs.edit().putBoolean("HOU1", true).commit();
		assertTrue(Util.hasEventAudioBeenPurchased(ctx, hou));
		assertFalse(Util.hasEventAudioBeenPurchased(ctx, gai));
		assertFalse(Util.hasEventAudioBeenPurchased(ctx, null));
		assertFalse(Util.hasUserBoughtNoAds(ctx));

		// adFree grants no ads but no event audio.
		prefs.edit().putBoolean("adFree", true).commit();
		assertTrue(Util.hasUserBoughtNoAds(ctx));
		assertFalse(Util.hasEventAudioBeenPurchased(ctx, gai));

		prefs.edit().putBoolean("seasonPass", true).commit();
		// seasonPass grants audio for any event, even a null one.
		assertTrue(Util.hasEventAudioBeenPurchased(ctx, gai));
		assertTrue(Util.hasEventAudioBeenPurchased(ctx, null));
	}

	/**
	 * Inserts an Events row that uses the code as its name and holds its times in epoch ms.
	 */
	private void addEvent(String code, long start, long end) {
		ContentValues cv = new ContentValues();
		cv.put("code", code);
		cv.put("name", code);
		cv.put("startDate", start);
		cv.put("endDate", end);
		cr.insert(NHRAContracts.Events.CONTENT_URI, cv);
		Event.invalidateCache();
	}

	/**
	 * Unlike day() in EventSyncServiceTest, seconds and milliseconds stay those of now, and the
	 * DAY_OF_YEAR add rolls into the next year when needed; atDay(1, 0, 30) is 00:30 tomorrow.
	 */
	private long atDay(int days, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		return c.getTimeInMillis();
	}

	@Test
	public void daysUntilNextEventCountsCalendarDays() {
		// OLD started 40 days ago, so while it is the only event the count is negative.
		addEvent("OLD", atDay(-40, 10, 0), atDay(-38, 18, 0));
		// All events past: the last one stands in as the next.
		assertEquals(-40, Util.numberOfDaysUntilNextEvent(ctx));

		addEvent("FAR", atDay(12, 10, 0), atDay(14, 18, 0));
		// FAR starts 12 calendar days ahead.
		assertEquals(12, Util.numberOfDaysUntilNextEvent(ctx));

		// Less than 24 hours away at most times of day, yet tomorrow.
		addEvent("TMRW", atDay(1, 0, 30), atDay(3, 18, 0));
		// TMRW is nearer than FAR, so it is chosen. At 09:00 it is 15.5 hours ahead, yet the
		// answer is 1, because whole calendar days are counted and not 24-hour spans.
		assertEquals(1, Util.numberOfDaysUntilNextEvent(ctx));
	}

	/**
	 * A minimal result row holding event code, category and driver; used for both the qualifiers
	 * and the ladders table.
	 */
	private void addResult(Uri table, String code) {
		ContentValues cv = new ContentValues();
		cv.put("eventCode", code);
		cv.put("category", "TOP FUEL");
		cv.put("driverName", "Ava Brooks");
		cr.insert(table, cv);
	}

	@Test
	public void resultsExistForTheMostRecentEventOnly() {
		// Test methods share the app's static event cache.
		Event.invalidateCache();
		// With no events at all the answer is false.
		assertFalse(Util.doResultsExist(ctx));

		addEvent("GAI1", atDay(-10, 10, 0), atDay(-8, 18, 0));
		addEvent("HOU1", atDay(12, 10, 0), atDay(14, 18, 0));
		addResult(NHRAContracts.EventQualifiers.CONTENT_URI, "HOU1");
		// Results for the future HOU1 event alone do not count.
		assertFalse(Util.doResultsExist(ctx));

		addResult(NHRAContracts.EventLadders.CONTENT_URI, "GAI1");
		// A ladder row for GAI1, which started 10 days ago, is enough.
		assertTrue(Util.doResultsExist(ctx));

		cr.delete(NHRAContracts.EventLadders.CONTENT_URI, null, null);
		addResult(NHRAContracts.EventQualifiers.CONTENT_URI, "GAI1");
		// With no ladder rows left, a GAI1 qualifier alone is enough too.
		assertTrue(Util.doResultsExist(ctx));
	}

	@Test
	public void categoryDrawablesWithFallback() {
		assertEquals(R.drawable.nhra002_livetiming_headtohead_position_topfuel, Util.getDrawableForCategory("TOP FUEL", false));
		assertEquals(R.drawable.nhra002_livetiming_headtohead_position_funnycar_winner, Util.getDrawableForCategory("FUNNY CAR", true));
		assertEquals(R.drawable.nhra002_livetiming_headtohead_position_prostock, Util.getDrawableForCategory("PRO STOCK", false));
		assertEquals(R.drawable.nhra002_livetiming_headtohead_position_prostockmotorcycle_winner,
				Util.getDrawableForCategory("PRO STOCK MOTORCYCLE", true));
		// An unknown category falls back to the Top Fuel drawable and keeps the winner form.
		assertEquals(R.drawable.nhra002_livetiming_headtohead_position_topfuel_winner, Util.getDrawableForCategory("TOP ALCOHOL DRAGSTER", true));
		// A null category falls back the same way.
		assertEquals(R.drawable.nhra002_livetiming_headtohead_position_topfuel, Util.getDrawableForCategory(null, false));
	}

	@Test
	public void socialLoadMoreCount() {
		// A null item list gives no rows.
		assertEquals(0, new SocialListAdapter(ctx, null).getCount());

		ArrayList<SocialItem> items = new ArrayList<SocialItem>();
		for (int i = 0; i < 23; i++) {
			SocialItem s = new SocialItem();
			// Even indexes are Twitter, so item 22, the last one, is a tweet; hence the "twitter"
			// tag once all 23 are shown.
			s.setType(i % 2 == 0 ? SocialItem.TYPE_TWITTER : SocialItem.TYPE_INSTAGRAM);
			s.setText("post " + i);
			s.setPostedDate(new Date());
			items.add(s);
		}
		SocialListAdapter a = new SocialListAdapter(ctx, items);
		// 9 posts and "load more", as MainFragment grows it: 19 and "load more", then all 23.
		assertRows(a, items, 10, "more");
		a.setCount(20);
		assertRows(a, items, 20, "more");
		a.setCount(23);
		assertRows(a, items, 23, "twitter");
	}

	/**
	 * Checks the row count and that the last row's view carries lastTag. getItem on the last row
	 * must be null for the load-more row and the post otherwise, and the row before it must always
	 * be a post.
	 */
	private void assertRows(SocialListAdapter a, ArrayList<SocialItem> items, int rows, String lastTag) {
		assertEquals(rows, a.getCount());
		assertEquals(lastTag, a.getView(rows - 1, null, new FrameLayout(ctx)).getTag());
		assertEquals(lastTag.equals("more") ? null : items.get(rows - 1), a.getItem(rows - 1));
		assertEquals(items.get(rows - 2), a.getItem(rows - 2));
	}
}
