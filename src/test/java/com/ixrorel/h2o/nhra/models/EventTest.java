/*
 * Runs the event sync and checks Event's next, most recent and happening-now answers against the
 * synced rows. It then inserts an event that is under way, and later deletes the future ones,
 * calling rebuildCachedEvents or invalidateCache after each change so that Event reads the table
 * again.
 */
package com.ixrorel.h2o.nhra.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventTest {

	@Test
	public void nextMostRecentAndHappeningNowFollowTheSyncedEvents() {
		AndroidHost host = new AndroidHost();
		Context app = host.app;
		// The service is started by its action, and settling lets it finish writing events before
		// any query.
		host.app.startService(new Intent("com.ixrorel.h2o.nhra_free.action.SYNC_EVENTS"));
		host.settle();

		assertEquals("HOU1", Event.getNextEvent(app).getEventCode());
		assertEquals("GAI1", Event.getMostRecentEvent(app).getEventCode());
		// No synced event spans the present moment.
		assertFalse(Event.isEventHappeningNow(app));

		// An event under way is the next event; the one before it stays the most recent.
		long now = System.currentTimeMillis();
		ContentValues cv = new ContentValues();
		cv.put("code", "NOW1");
		// Start and end are one hour (3600000 ms) either side of now, so the event is under way.
		cv.put("startDate", now - 3600000);
		cv.put("endDate", now + 3600000);
		app.getContentResolver().insert(Events.CONTENT_URI, cv);
		// Event keeps a cache, so it must be rebuilt after the insert or the new row would not be
		// seen.
		Event.rebuildCachedEvents(app);
		assertEquals("NOW1", Event.getNextEvent(app).getEventCode());
		assertEquals("GAI1", Event.getMostRecentEvent(app).getEventCode());
		assertTrue(Event.isEventHappeningNow(app));

		// With every event over, the last one stands as the next.
		app.getContentResolver().delete(Events.CONTENT_URI, "code IN (?, ?, ?, ?)", new String[] { "NOW1", "HOU1", "CHA1", "DEN1" });
		// The cache is dropped after the delete so the next call reads the table again.
		Event.invalidateCache();
		assertEquals("GAI1", Event.getNextEvent(app).getEventCode());
		assertFalse(Event.isEventHappeningNow(app));
	}
}
