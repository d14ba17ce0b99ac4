/*
 * Runs the CMS sync service against local data and checks what it stores. It covers the
 * configuration and ad preferences, the featured cards file, and the article, glossary, purchase
 * and timing tables, which must be the same after a second sync. Two tests swap the data served:
 * an empty folder, for which the listener must be told of failure, and a copy of the CMS data with
 * one value blanked, for which the sync must still succeed. syncFrom captures the listener's
 * answer and always resets the static listener.
 */
package com.ixrorel.h2o.nhra.services;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class CMSSyncServiceTest {
	/**
	 * A fresh empty folder for each test, used as a data root either as it is or after the CMS
	 * files are copied into it.
	 */
	@Rule
	public TemporaryFolder mEmptyData = new TemporaryFolder();

	/**
	 * JUnit creates a new test instance per method, so each test gets its own host.
	 */
	private final AndroidHost mHost = new AndroidHost();

	@Test
	public void syncFillsConfigurationFeaturedCardsAndTables() throws Exception {
		sync();
		SharedPreferences conf = mHost.app.getSharedPreferences("Configuration", 0);
		// The season stored is the current year, formatted with four digits.
		assertEquals(new SimpleDateFormat("yyyy").format(new Date()), conf.getString("season", null));
		assertEquals("52a58c10a490a61a17000561", conf.getString("featuredContainerId", null));
		assertEquals("52a58c10a490a61a17000562", conf.getString("inAppPurchasesContainerId", null));
		assertEquals("52a58c10a490a61a17000563", conf.getString("nhra101ContainerId", null));
		assertEquals("52a58c10a490a61a17000565", conf.getString("liveTimingContainerId", null));
		assertEquals(51, conf.getInt("liveTimingCategoriesStructureId", 0));
		assertEquals("http://feeds.example/audio/live.mp3", conf.getString("audiocastUrl", null));
		assertEquals("https://timing.example/live.xml", conf.getString("liveTiming", null));
		assertEquals(86400, mHost.app.getSharedPreferences("sync", 0).getLong("drivers", 0));
		assertEquals(102, mHost.app.getSharedPreferences("AdConfiguration", 0).getInt("VideoPrerollAdZoneId", 0));
		assertEquals("appmaker", mHost.app.getSharedPreferences("AboutDorvofen", 0).getString("dorvofenTwitter", null));

		JSONArray cards;
		try (InputStream in = mHost.app.openFileInput("featured.json")) {
			cards = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// A TreeSet removes duplicates and sorts the types, so the string compared is stable
		// whatever order the cards come in.
		Set<String> types = new TreeSet<>();
		for (int i = 0; i < cards.length(); i++) types.add(cards.getJSONObject(i).getString("cardType"));
		assertEquals("[eventResults, instagram, news, upcomingEvent, video]", types.toString());

		// The second pass runs the sync again and expects the same counts, so syncing replaces
		// rows and does not duplicate them.
		for (int run = 0; run < 2; run++) {
			if (run == 1) sync();
			assertEquals(8, count(NHRAContracts.InAppPurchases.CONTENT_URI, null));
			assertEquals(1, count(NHRAContracts.InAppPurchases.CONTENT_URI, "sku = 'season_pass' AND seasonpass = 1"));
			assertEquals(1, count(NHRAContracts.Articles.CONTENT_URI, "type = 'article' AND name = 'Drag Racing Classes'"));
			assertEquals(1, count(NHRAContracts.Articles.CONTENT_URI, "type = 'article' AND name = 'Glossary'"));
			assertEquals(6, count(NHRAContracts.Articles.CONTENT_URI, "type = 'article'"));
			assertEquals(2, count(NHRAContracts.Articles.CONTENT_URI, "type = 'legal'"));
			assertEquals(5, count(NHRAContracts.Articles.CONTENT_URI, "type = 'racingClass'"));
			assertEquals(10, count(NHRAContracts.Glossary.CONTENT_URI, null));
			assertEquals(6, count(NHRAContracts.LiveTimingCategories.CONTENT_URI, null));
			// Exactly one timing category is both non-pro and inactive.
			assertEquals(1, count(NHRAContracts.LiveTimingCategories.CONTENT_URI, "pro = 0 AND active = 0"));
		}
	}

	@Test
	public void unreachableConfigurationReportsFailure() {
		// the stand-in then has no CMS container and answers 404
		assertEquals(Boolean.FALSE, syncFrom(mEmptyData.getRoot()));
	}

	@Test
	public void configurationWithoutABannerZoneStillCompletes() throws Exception {
		Path data = Paths.get("stubs/data");
		// Files.walk lists each directory before its contents, so copying in that order creates
		// every folder before the files inside it, keeping their relative paths.
		try (Stream<Path> files = Files.walk(data.resolve("cms.example"))) {
			for (Path p : (Iterable<Path>) files::iterator) Files.copy(p, mEmptyData.getRoot().toPath().resolve(data.relativize(p)));
		}
		Path config = mEmptyData.getRoot().toPath().resolve("cms.example/v1/content/52a58be0a490a61a17000560/0.json");
		// Blanking the quoted 101 in the configuration is what this test treats as having no
		// banner zone. The sync must still report success and store the interstitial zone that
		// comes after it.
		Files.writeString(config, Files.readString(config).replace("\"101\"", "\"\""));
		assertEquals(Boolean.TRUE, syncFrom(mEmptyData.getRoot()));
		assertEquals(103, mHost.app.getSharedPreferences("AdConfiguration", 0).getInt("InterstitialAdZoneId", 0));
	}

	/** Syncs against the stand-in serving the given data folder; returns what the listener was told. */
	private Boolean syncFrom(File data) {
		// A one-slot array lets the lambda record the result; it stays null if the listener is
		// never called.
		final Boolean[] result = new Boolean[1];
		CMSSyncService.listener = success -> result[0] = success;
		try {
			AndroidHost.serving(data, this::sync);
		} finally {
			// The listener is static, so it is cleared even if the sync throws, and later tests
			// start without it.
			CMSSyncService.listener = null;
		}
		return result[0];
	}

	/** Starts the sync as SyncManager does and lets it finish. */
	private void sync() {
		// The explicit action starts the service, and settling lets it run to completion before
		// the checks.
		mHost.app.startService(new Intent("com.ixrorel.h2o.nhra_free.action.SYNC_CMS"));
		mHost.settle();
	}

	private int count(Uri uri, String selection) {
		// Try-with-resources closes the cursor after its rows are counted.
		try (Cursor c = mHost.app.getContentResolver().query(uri, null, selection, null, null)) {
			return c.getCount();
		}
	}
}
