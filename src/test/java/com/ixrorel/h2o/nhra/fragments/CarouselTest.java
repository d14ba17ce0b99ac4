/*
 * Walks the Home carousel. It checks each of the five featured cards' texts and "k/5" counter, the
 * timed advance with its wrap-around, and what a tap on each card opens: the video player, a news
 * article, an external link, the event schedule and qualifying results. It ends by deleting
 * featured.json to get an empty carousel. page selects a card and finds its fragment by the
 * pager's switcher tag, and tap clicks that card and returns what the content frame then holds.
 */
package com.ixrorel.h2o.nhra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra.activities.VideoPlayerActivity;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {

	@Test
	public void homeCarouselShowsTheFeaturedCardsAdvancesAndOpensEach() {
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();

		// featured.json in sortPriority order: video 1, news 2, instagram 3, upcoming event 4, results 5
		String[][] pages = { { "Side-by-side at the Gator Classic" }, { "Brooks sets the pace in Gainesville" }, { "leaguefan" },
				{ "Upcoming Event", "Bayou Spring Nationals" }, { "View Latest Results", "Gator Classic" } };
		assertEquals(5, carousel(main).getAdapter().getCount());
		for (int k = 0; k < 5; k++) {
			List<String> texts = AndroidHost.texts(page(main, k));
			// Cards count from 1, so page k carries the counter (k+1)/5; for example k = 2 must
			// show "3/5".
			assertTrue(texts.contains((k + 1) + "/5"));
			for (String s : pages[k]) assertTrue(texts + " lacks " + s, texts.contains(s));
		}

		ViewPager vp = carousel(main);
		// From the last card, index 4, the pager must stay put for 2 s and wrap to index 0 within
		// 2.5 s more, so the advance lands between 2 and 4.5 s, around the 3 s period.
		vp.setCurrentItem(4);
		host.run(2000);
		assertEquals(4, vp.getCurrentItem());
		assertTrue("advances after 3 s, wrapping to the first card", host.runUntil(() -> vp.getCurrentItem() == 0, 2500));

		tap(host, main, 0);
		VideoPlayerActivity player = (VideoPlayerActivity) host.top();
		assertEquals("https://cdn.example/videos/featured-run.mp4", player.getIntent().getStringExtra("videoPath"));
		assertEquals("Side-by-side at the Gator Classic", player.getIntent().getStringExtra("videoTitle"));
		// Back finishes the player and must leave MainActivity on top again.
		player.onBackPressed();
		host.settle();
		assertTrue(host.top() == main);

		assertTrue(tap(host, main, 1) instanceof NewsDetailFragment);
		List<String> article = AndroidHost.texts(main.findViewById(R.id.content_frame));
		assertTrue(article.toString(), article.contains("BY LEAGUE STAFF"));
		// Returns from the article to Home so the next card can be tapped.
		Nhra101Test.back(host, main);

		tap(host, main, 2);
		// The third card leaves the app, so its view intent is the newest entry in host.external.
		Intent view = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.photoshare.example/p/abc123", view.getDataString());

		assertTrue(tap(host, main, 3) instanceof EventScheduleFragment);
		assertTrue(AndroidHost.texts(main.findViewById(R.id.content_frame)).contains("Bayou Spring Nationals"));
		Nhra101Test.back(host, main);

		Fragment results = tap(host, main, 4);
		assertTrue(results instanceof QualifiersResultsFragment);
		// The results card hands its event code to the results screen through the fragment
		// arguments.
		assertEquals("GAI1", results.getArguments().getString("event"));

		// without the featured-cards file (its CMS fetch failed) Home opens with no cards
		main.deleteFile("featured.json");
		// Reopening Home rebuilds the carousel from the now missing file.
		host.open("Home");
		assertEquals(0, carousel(main).getAdapter().getCount());
	}

	private static ViewPager carousel(MainActivity main) {
		return (ViewPager) main.findViewById(R.id.vp_carousel);
	}

	/** Shows carousel page k and returns its view. */
	private static View page(MainActivity main, int k) {
		ViewPager vp = carousel(main);
		// Passing false skips the scroll animation, so page k is current at once.
		vp.setCurrentItem(k, false);
		Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		// Child fragments of a fragment pager are tagged "android:switcher:<pager id>:<position>";
		// the lookup returns null if the pager has not made that page.
		return home.getChildFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + k).getView();
	}

	/** Taps carousel page k and returns the screen then shown in the content frame. */
	private static Fragment tap(AndroidHost host, MainActivity main, int k) {
		// Settling after the click lets the fragment transaction or activity start finish before
		// the content frame is read.
		page(main, k).findViewById(R.id.rl_carousel_item).performClick();
		host.settle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
}
