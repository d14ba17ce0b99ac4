/*
 * Exercises the app's content provider through a ContentResolver. It covers queries, updates and
 * deletes by selection and by row URI, an unknown path, a LIMIT carried in the sort order, and the
 * change notifications seen by table observers and open cursors. term inserts a glossary row and
 * returns its URI, column reads one column as strings, and definition builds the values for an
 * update.
 */
package com.ixrorel.h2o.nhra.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.ixrorel.h2o.nhra.providers.NHRAContracts.Glossary;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NHRAProviderTest {
	/**
	 * A resolver from the Robolectric application, set up anew for each test instance.
	 */
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri term(String term, String definition) {
		ContentValues cv = new ContentValues();
		cv.put("term", term);
		cv.put("definition", definition);
		// The returned URI names the new row, so later updates and deletes can target just that
		// row.
		return cr.insert(Glossary.CONTENT_URI, cv);
	}

	private List<String> column(Uri uri, String column, String selection, String[] args, String sortOrder) {
		List<String> out = new ArrayList<String>();
		// Values come back in cursor order, which follows sortOrder when one is given.
		Cursor c = cr.query(uri, new String[] { column }, selection, args, sortOrder);
		while (c.moveToNext()) out.add(c.getString(0));
		c.close();
		return out;
	}

	private static ContentValues definition(String text) {
		ContentValues cv = new ContentValues();
		cv.put("definition", text);
		return cv;
	}

	@Test
	public void queryUpdateAndDeleteBySelectionAndById() {
		Uri et = term("ET", "Elapsed time");
		Uri rt = term("RT", "Reaction time");
		term("MPH", "Speed");

		assertEquals(Arrays.asList("RT"), column(Glossary.CONTENT_URI, "term", "definition = ?", new String[] { "Reaction time" }, null));
		// A row URI alone narrows the query to that single row.
		assertEquals(Arrays.asList("ET"), column(et, "term", null, null, null));
		// A row URI and a selection together narrow to both.
		assertEquals(Arrays.asList(), column(et, "term", "term = ?", new String[] { "RT" }, null));

		// Updating through a row URI changes exactly that row.
		assertEquals(1, cr.update(rt, definition("Light to launch"), null, null));
		// The selection matches ET and MPH, so exactly two rows change.
		assertEquals(2, cr.update(Glossary.CONTENT_URI, definition("Other"), "term != ?", new String[] { "RT" }));
		// Ordering by _id follows insert order (ET, RT, MPH), so the middle row is RT's new
		// definition.
		assertEquals(Arrays.asList("Other", "Light to launch", "Other"), column(Glossary.CONTENT_URI, "definition", null, null, "_id"));

		assertEquals(1, cr.delete(et, null, null));
		assertEquals(1, cr.delete(Glossary.CONTENT_URI, "term = ?", new String[] { "MPH" }));
		assertEquals(Arrays.asList("RT"), column(Glossary.CONTENT_URI, "term", null, null, null));
	}

	@Test
	public void unknownUriThrows() {
		// The path "teams" matches none of the provider's tables, so it must be rejected.
		Uri unknown = Uri.parse("content://" + NHRAContracts.NHRA_AUTHORITY + "/teams");
		try {
			cr.query(unknown, null, null, null, null);
			fail("query");
		} catch (IllegalArgumentException expected) {
		}
		try {
			cr.insert(unknown, definition("x"));
			fail("insert");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void sortOrderMayCarryALimit() {
		// Six news rows for one driver, with pubDate values from 1000 to 6000.
		for (int i = 1; i <= 6; i++) {
			ContentValues cv = new ContentValues();
			cv.put("feedName", "News");
			cv.put("link", "http://news.example/" + i);
			cv.put("driverId", "1001");
			cv.put("pubDate", i * 1000L);
			cr.insert(News.CONTENT_URI, cv);
		}
		// As DriverDetailFragment asks for a driver's latest news.
		assertEquals(Arrays.asList("6000", "5000", "4000", "3000"),
				column(News.CONTENT_URI, "pubDate", "driverId = ?", new String[] { "1001" }, "pubDate desc limit 4"));
	}

	@Test
	public void changesReachObserversOfTheTableAndOfOpenCursors() throws Exception {
		final List<Uri> seen = new ArrayList<Uri>();
		// Passing true also notifies this observer of changes to row URIs under the table.
		cr.registerContentObserver(Glossary.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				seen.add(uri);
			}
		});
		final int[] cursorChanges = { 0 };
		// The cursor is held open across the changes so that its own observer can be told of them.
		Cursor c = cr.query(Glossary.CONTENT_URI, null, null, null, null);
		c.registerContentObserver(new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				cursorChanges[0]++;
			}
		});

		Uri et = term("ET", "Elapsed time");
		cr.update(et, definition("Time"), null, null);
		cr.delete(et, null, null);

		// The insert notifies the table URI, while the update and the delete each notify the row
		// URI they changed.
		assertEquals(Arrays.asList(Glossary.CONTENT_URI, et, et), seen);
		// Only a count above zero is required, not an exact number of cursor notifications.
		assertTrue(cursorChanges[0] > 0);
		c.close();

		// A batch, as the sync services write, is heard once, after it is committed.
		seen.clear();
		ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();
		for (String t : new String[] { "RT", "MPH" }) {
			batch.add(ContentProviderOperation.newInsert(Glossary.CONTENT_URI).withValue("term", t).withValue("definition", t).build());
		}
		// Both inserts in the batch are applied through the provider's authority in a single call.
		cr.applyBatch(NHRAContracts.NHRA_AUTHORITY, batch);
		// A single notification of the table URI is expected for the two inserts in the batch.
		assertEquals(Arrays.asList(Glossary.CONTENT_URI), seen);
	}
}
