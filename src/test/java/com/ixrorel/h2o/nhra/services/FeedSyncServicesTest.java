/*
 * Drives each feed sync service, by explicit class intent or by action name, and checks the
 * provider tables it fills. The tests cover row counts after repeated runs, the parsing rules of
 * each feed, single inserts even when one service instance handles two intents, dates parsed under
 * a German default locale, and live-timing listener updates. Tables are read through column(), one
 * column ordered by _id. Some tests call service methods directly (newsResponse, processInstagram,
 * onHandleIntent) to give them chosen input. JVM-wide state is set and put back: the default
 * Locale and the static listener list of LiveTimingSyncService.
 */
package com.ixrorel.h2o.nhra.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.models.Matchup;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.Drivers;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.News;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.Points;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.SocialItems;
import com.ixrorel.h2o.nhra.providers.NHRAContracts.Videos;
import com.ixrorel.h2o.nhra.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class FeedSyncServicesTest {
	private static final String NEWS_URL = "http://www.feeds.example/feeds/story.aspx?standard=rss";
	/**
	 * JUnit creates this folder before each test and deletes it afterwards; tests pass its root to
	 * AndroidHost.serving.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final AndroidHost host = new AndroidHost();
	private final ContentResolver cr = host.app.getContentResolver();

	private void sync(Intent intent) {
		host.app.startService(intent);
		host.settle();
	}

	private Intent service(Class<?> cls) {
		return new Intent(host.app, cls);
	}

	/**
	 * Implicit intent: the action name under the app's action prefix, as in
	 * action("SYNC_DRIVERS").
	 */
	private static Intent action(String name) {
		return new Intent("com.ixrorel.h2o.nhra_free.action." + name);
	}

	/**
	 * Reads one column of every matching row in ascending _id order; lastId relies on that order.
	 */
	private List<String> column(Uri uri, String column, String selection, String... args) {
		List<String> out = new ArrayList<String>();
		Cursor c = cr.query(uri, new String[] { column }, selection, args, "_id");
		while (c.moveToNext()) out.add(c.getString(0));
		c.close();
		return out;
	}

	@Test
	public void eachSyncFillsItsTableWithOneRowPerItem() {
		// Tweets come first: the Instagram sync also stores the tweets, in the same table.
		Object[][] jobs = {
				{ service(NewsSyncService.class), News.CONTENT_URI, 35 },
				{ service(PointsSyncService.class), Points.CONTENT_URI, 20 },
				{ action("SYNC_DRIVERS"), Drivers.CONTENT_URI, 12 },
				{ action("SYNC_VIDEOS"), Videos.CONTENT_URI, 4 },
				{ action("SYNC_TWITTER"), SocialItems.CONTENT_URI, 14 },
				{ action("SYNC_INSTAGRAM"), SocialItems.CONTENT_URI, 19 } };
		// Every job runs twice and must give the same count both times. The count covers the whole
		// table, so the 19 after SYNC_INSTAGRAM includes whatever the Twitter job left in
		// SocialItems.
		for (Object[] job : jobs) {
			for (int run = 1; run <= 2; run++) {
				sync((Intent) job[0]);
				// The int size is boxed to Integer and compared by equals with the Integer in
				// job[2]; the message names the table and the run.
				assertEquals(job[1] + " run " + run, job[2], column((Uri) job[1], "_id", null).size());
			}
		}
	}

	@Test
	public void newsSkipsEmptyDescriptionsTakesOneItemPerBlogAndPrefixesUserFiles() throws Exception {
		sync(service(NewsSyncService.class));

		// With an empty string as the description argument, no stored news row may match.
		assertEquals(Arrays.asList(), column(News.CONTENT_URI, "title", "description = ?", ""));
		assertEquals(6, column(News.CONTENT_URI, "link", "feedName = ?", "News").size());

		// Exactly two blog links remain, one per blog.
		assertEquals(Arrays.asList("http://www.racingleague.example/news/b31-3", "http://www.racingleague.example/news/b32-3"),
				column(News.CONTENT_URI, "link", "feedName = ?", "Blogs"));

		String thumb = column(News.CONTENT_URI, "thumbnail", "link = ?", "http://www.racingleague.example/news/106").get(0);
		// The pattern accepts one or more slashes before UserFiles, so the thumbnail passes
		// whether or not joining host and path doubles the slash.
		assertTrue(thumb, thumb.matches("http://feeds\\.example/+UserFiles/news/106\\.png"));

		// Item 4 of the news feed has no description: a limit of 4 reads on to item 5.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		InputStream in = new URL(NEWS_URL).openStream();
		// Parses the raw feed with a limit of 4 and appends one insert operation per kept item to
		// ops.
		new NewsSyncService().newsResponse(NEWS_URL, new String(in.readAllBytes(), "UTF-8"), 4, ops);
		in.close();
		assertEquals(4, ops.size());
		// resolveValueBackReferences with no earlier results returns the values of the operation,
		// so the link can be read without applying it.
		assertEquals("http://www.racingleague.example/news/102",
				ops.get(3).resolveValueBackReferences(new ContentProviderResult[0], 0).getAsString("link"));

		ops.clear();
		// An item with a title but no description yields no operation, even though the limit
		// leaves room for one.
		new NewsSyncService().newsResponse(NEWS_URL, "<rss><channel><item><title>No text</title></item></channel></rss>", 1, ops);
		assertEquals(0, ops.size());
	}

	@Test
	public void pointsDriversAndVideosApplyTheirFeedRules() {
		sync(service(PointsSyncService.class));
		sync(action("SYNC_DRIVERS"));
		sync(action("SYNC_VIDEOS"));

		// "-" stores no change, "+2" and "-1" numbers.
		assertEquals(Arrays.asList((String) null), column(Points.CONTENT_URI, "change", "driverLastName = ?", "Walsh"));
		// Stored as a number, so the sign of "+2" is gone when it is read back as text.
		assertEquals(Arrays.asList("2"), column(Points.CONTENT_URI, "change", "driverLastName = ?", "Yates"));
		assertEquals(Arrays.asList("-1"), column(Points.CONTENT_URI, "change", "driverLastName = ?", "Mercer"));

		// Driver 4003's best ET reads back as 0, while 4002 keeps 6.761; a delta of 0 demands
		// exact values.
		assertEquals(0, Double.parseDouble(column(Drivers.CONTENT_URI, "careerBestET", "driverId = ?", "4003").get(0)), 0);
		assertEquals(6.761, Double.parseDouble(column(Drivers.CONTENT_URI, "careerBestET", "driverId = ?", "4002").get(0)), 0);

		// TreeSet compares the distinct category names, whatever the row order or the repeats.
		assertEquals(new TreeSet<String>(Arrays.asList("Funny Car", "Pro Stock", "Pro Stock Motorcycle", "Top Fuel Dragster")),
				new TreeSet<String>(column(Drivers.CONTENT_URI, "categoryName", null)));
		// Driver 5001 must have no row, and the same holds for the video titled below.
		assertEquals(Arrays.asList(), column(Drivers.CONTENT_URI, "driverId", "driverId = ?", "5001"));

		assertEquals(Arrays.asList(), column(Videos.CONTENT_URI, "link", "title = ?", "Behind the ropes in Las Vegas"));

		// A feed answered "not found" is skipped.
		AndroidHost.serving(tmp.getRoot(), () -> {
			// Robolectric builds each service, and onHandleIntent gets a null intent, so these
			// services run without reading one.
			Robolectric.setupService(DriverSyncService.class).onHandleIntent(null);
			Robolectric.setupService(PointsSyncService.class).onHandleIntent(null);
		});
		// The 20 points rows from the earlier sync are still there after the skipped feed.
		assertEquals(20, column(Points.CONTENT_URI, "_id", null).size());
	}

	@Test
	public void socialSyncsInsertEachItemOnceAlsoWhenAServiceTakesTwoIntents() {
		// One instance takes two intents, as with queued ones. Ids autoincrement: each insert, a
		// replacing one too, takes the next id.
		TwitterSyncService twitter = Robolectric.setupService(TwitterSyncService.class);
		// Both services are built once and reused across the runs below.
		SocialSyncService social = Robolectric.setupService(SocialSyncService.class);
		for (int run = 1; run <= 2; run++) {
			twitter.onHandleIntent(null);
			// Run 1 ends at id 14 and run 2 at 28, so the second run again takes exactly 14 ids,
			// one per tweet.
			assertEquals(14 * run, lastId());
		}
		for (int run = 1; run <= 2; run++) {
			social.onHandleIntent(null);
			// Each social run takes 19 more ids after the 28: 47, then 66.
			assertEquals(28 + 19 * run, lastId());
		}
		// A null caption, empty user and comment objects, and an image with no fields.
		social.processInstagram("[{'id':'ig_9','caption':null,'created_time':'1','user':{},'likes':{'data':[]},"
				+ "'comments':{},'images':{'standard_resolution':{}}}]");
		// A null caption is stored as an empty text, not as null.
		assertEquals(Arrays.asList(""), column(SocialItems.CONTENT_URI, "text", "id = ?", "ig_9"));
	}

	private int lastId() {
		List<String> ids = column(SocialItems.CONTENT_URI, "_id", null);
		// In _id order the last id is the highest; an empty table would throw here.
		return Integer.parseInt(ids.get(ids.size() - 1));
	}

	@Test
	public void feedDatesParseUnderAGermanDefaultLocale() {
		Locale locale = Locale.getDefault();
		// The default locale is JVM-wide, so it is restored in finally even when a sync or an
		// assert throws.
		Locale.setDefault(Locale.GERMAN);
		try {
			sync(action("SYNC_TWITTER"));
			// Every social row must have a posted date after parsing under the German locale.
			assertEquals(Arrays.asList(), column(SocialItems.CONTENT_URI, "id", "postedDate IS NULL"));
			sync(action("SYNC_INSTAGRAM"));
			assertEquals(Arrays.asList(), column(SocialItems.CONTENT_URI, "id", "postedDate IS NULL"));
			sync(action("SYNC_VIDEOS"));
			sync(service(NewsSyncService.class));
		} finally {
			Locale.setDefault(locale);
		}
		// Checked after the locale is restored: all 4 videos must be stored, and no news row may
		// lack a pubDate.
		assertEquals(4, column(Videos.CONTENT_URI, "_id", null).size());
		assertEquals(Arrays.asList(), column(News.CONTENT_URI, "link", "pubDate IS NULL"));
	}

	@Test
	public void liveTimingPadsToFiveSlipsAnUnchangedFeedGivesNoUpdateAndAnUntimedSlipStillDoes() throws Exception {
		// A copy-on-write list, since the listener may be called from a thread other than the
		// test's.
		final List<ArrayList<Matchup>> updates = new CopyOnWriteArrayList<ArrayList<Matchup>>();
		LiveTimingSyncService.LiveTimingUpdatedListener listener = new LiveTimingSyncService.LiveTimingUpdatedListener() {
			@Override
			public void multipleTimingUpdated(ArrayList<Matchup> matchups) {
				updates.add(matchups);
			}

			@Override
			public void timingUpdated(Matchup matchup) {
			}
		};
		// The listener list is static, so the listener is removed again at the end of the test.
		LiveTimingSyncService.addListener(listener);

		sync(service(LiveTimingSyncService.class));
		assertEquals(1, updates.size());
		ArrayList<Matchup> matchups = updates.get(0);
		// The list handed to the listener is the same object that Util caches, not a copy.
		assertSame(matchups, Util.getCachedMatchups());
		// Four slips and one blank, which sorts first.
		assertEquals(5, matchups.size());
		// Index 0 is the blank padding slip, with timestamp 0 and no category; the four slips from
		// the feed follow at indexes 1 to 4.
		assertEquals(0, matchups.get(0).getTimestamp().getTime());
		assertNull(matchups.get(0).getCategory());
		assertEquals("TOP FUEL", matchups.get(1).getCategory());
		assertEquals("Ava Brooks", matchups.get(1).getLeftDriver().getDriver());
		assertEquals("PRO STOCK MOTORCYCLE", matchups.get(4).getCategory());

		// The second request carries If-Modified-Since and is answered 304.
		sync(service(LiveTimingSyncService.class));
		// Still one update, because the unchanged feed calls no listener.
		assertEquals(1, updates.size());

		// A slip not yet timed: no TimeStamp, and a lane that has not run has only its name.
		Files.writeString(new File(tmp.newFolder("timing.example"), "live.xml").toPath(), "<LiveTiming><TimeSlip><Category>TOP FUEL</Category>"
				+ "<Rnd>Q1</Rnd><Left><Name>Ava Brooks</Name><RT>0.061</RT><Win>1</Win></Left><Right><Name>Dana Pike</Name></Right></TimeSlip></LiveTiming>");
		AndroidHost.serving(tmp.getRoot(), () -> sync(service(LiveTimingSyncService.class)));
		assertEquals(2, updates.size());
		// Index 0 of the second update is the written slip, and its left reaction time of 0.061 is
		// parsed.
		assertEquals("TOP FUEL", updates.get(1).get(0).getCategory());
		assertEquals(0.061, updates.get(1).get(0).getLeftDriver().getReactionTime(), 0);
		LiveTimingSyncService.removeListener(listener);
	}
}
