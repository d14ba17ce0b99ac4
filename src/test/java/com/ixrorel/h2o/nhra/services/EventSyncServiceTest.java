/*
 * Checks the event schedule sync through the content provider: each test starts the SYNC_EVENTS
 * action twice, then reads the Events, EventItems, EventQualifiers and EventLadders tables with
 * row(), so exact row counts show that a repeat sync adds no duplicates. Expected times come from
 * day(), relative to today, and are compared as strings with the stored epoch values. The second
 * test also calls processSchedule directly and reads the GAI1 ladder through the Ladder and Event
 * models.
 */
package com.ixrorel.h2o.nhra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.models.Ladder;
import com.ixrorel.h2o.nhra.models.Matchup;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.EventItems;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.EventLadders;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.EventQualifiers;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventSyncServiceTest {
	private final AndroidHost host = new AndroidHost();
	private final ContentResolver cr = host.app.getContentResolver();

	/**
	 * Starts the sync action by implicit intent and calls settle after each start; the second run
	 * is what the exact counts in the tests guard against duplicating.
	 */
	private void syncTwice() {
		for (int run = 0; run < 2; run++) {
			host.app.startService(new Intent("com.ixrorel.h2o.nhra_free.action.SYNC_EVENTS"));
			host.settle();
		}
	}

	/**
	 * Flattens every matching row into one list, columns in the order asked for and rows by
	 * ascending _id; three columns over four rows give twelve strings, and no match gives an empty
	 * list.
	 */
	private List<String> row(Uri uri, String[] columns, String selection, String... args) {
		List<String> out = new ArrayList<String>();
		Cursor c = cr.query(uri, columns, selection, args, "_id");
		while (c.moveToNext()) {
			for (int i = 0; i < columns.length; i++) out.add(c.getString(i));
		}
		c.close();
		return out;
	}

	/** Epoch ms of the local time hh:mm, the given number of days from today. */
	private static String day(int days, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		// Days are added before the time is set, so Calendar carries a shift across a month or
		// year end; the set call then keeps that shifted date and replaces hour, minute and
		// second.
		cal.add(Calendar.DAY_OF_MONTH, days);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), hour, minute, 0);
		// Milliseconds are zeroed too, so day(-10, 8, 0) is exactly 08:00:00.000 ten days ago and
		// its string can equal the stored value.
		cal.set(Calendar.MILLISECOND, 0);
		return Long.toString(cal.getTimeInMillis());
	}

	@Test
	public void syncStoresTheScheduleWithOneRowPerEventAndItem() {
		syncTwice();

		// Counts over the whole tables: 6 events and 29 items in total, across all events.
		assertEquals(6, row(Events.CONTENT_URI, new String[] { "code" }, null).size());
		assertEquals(29, row(EventItems.CONTENT_URI, new String[] { "name" }, null).size());
		assertEquals(Arrays.asList("Gator Classic", "Swamp Dragway", "Gainesville, FL", "32609", "GAI1.png",
				"http://www.racing-media.example/events/GAI1.png", "http://www.racingleague.example/tickets/GAI1", day(-10, 8, 0), day(-8, 18, 0)),
				row(Events.CONTENT_URI, new String[] { "name", "trackName", "location", "zip", "image", "imageUrl", "ticketUrl",
						"startDate", "endDate" }, "code = ?", "GAI1"));
		// Three strings per item for the four GAI1 items, ordered by _id: twelve values.
		assertEquals(Arrays.asList("Pro Qualifying Session 1", day(-10, 10, 0), day(-10, 12, 0), "Pro Qualifying Session 3", day(-9, 11, 0),
				day(-9, 13, 0), "Pre-Race Ceremonies", day(-8, 9, 30),
				day(-8, 10, 0), "Pro Eliminations", day(-8, 11, 0), day(-8, 16, 0)),
				row(EventItems.CONTENT_URI, new String[] { "name", "startDate", "endDate" }, "eventCode = ?", "GAI1"));
	}

	@Test
	public void startedEventsGetQualifiersAndLaddersOnce() throws Exception {
		syncTwice();

		InputStream in = new URL("http://feeds.example/feeds/schedule.xml").openStream();
		// The operations list is thrown away; only the returned codes are checked, in the order
		// given.
		List<String> started = new EventSyncService().processSchedule(new String(in.readAllBytes(), "UTF-8"),
				new ArrayList<ContentProviderOperation>());
		in.close();
		assertEquals(Arrays.asList("PHX1", "LVG1", "GAI1"), started);

		assertEquals(32, row(EventQualifiers.CONTENT_URI, new String[] { "_id" }, "eventCode = ?", "GAI1").size());
		List<String> psm = row(EventQualifiers.CONTENT_URI, new String[] { "driverName", "et" }, "eventCode = ? AND category = ?", "GAI1",
				"PRO STOCK MOTORCYCLE");
		// Two columns per row, so 16 strings are 8 motorcycle qualifiers; subList(0, 2) is the row
		// with the lowest _id.
		assertEquals(16, psm.size());
		assertEquals(Arrays.asList("Rosa Fiel", "6.787"), psm.subList(0, 2));

		Ladder ladder = Ladder.getLadderForEvent(host.app, Event.getEventWithCode(host.app, "GAI1"));
		assertEquals(28, ladder.getMatchups().size());
		// Keeps the last matchup in Top Fuel round F; the model's category reads "Top Fuel" while
		// the stored ladder rows use "TOP FUEL". If none matches, the dereference below fails the
		// test.
		Matchup topFuelFinal = null;
		for (Matchup m : ladder.getMatchups()) {
			if ("Top Fuel".equals(m.getCategory()) && "F".equals(m.getRound())) topFuelFinal = m;
		}
		assertEquals("Rex Calloway", topFuelFinal.getLeftDriver().getDriver());
		assertEquals(3, topFuelFinal.getLeftDriver().getQP());
		// A delta of 0 demands the exact double.
		assertEquals(3.732, topFuelFinal.getLeftDriver().getElapsedTime(), 0);
		assertTrue(topFuelFinal.getLeftDriver().getWin());
		assertEquals("Cole Mercer", topFuelFinal.getRightDriver().getDriver());
		assertFalse(topFuelFinal.getRightDriver().getWin());

		// 56 rows for 28 matchups: one row per side, left and right.
		assertEquals(56, row(EventLadders.CONTENT_URI, new String[] { "_id" }, "eventCode = ?", "GAI1").size());
		assertEquals(Arrays.asList("left", "Rex Calloway", "0.046"), row(EventLadders.CONTENT_URI, new String[] { "side", "driverName", "rt" },
				"eventCode = ? AND category = ? AND round = ? AND win = 1", "GAI1", "TOP FUEL", "F"));
	}
}
