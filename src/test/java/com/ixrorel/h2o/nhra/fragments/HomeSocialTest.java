/*
 * Checks the LATEST SOCIAL feed on Home: the first page of rows with "load more", then the full
 * list, a tweet dialog that leads to an outside link, an Instagram row that opens its link, and a
 * rebuild after pause, resume and a twitter sync. rows keeps the tagged children of
 * ll_latest_social, whose tags name the row kind, and first picks the first row of a kind.
 */
package com.ixrorel.h2o.nhra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.MainActivity;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeSocialTest {

	/** The feed's rows (the separators carry no tag). */
	private static List<View> rows(MainActivity main) {
		ViewGroup feed = (ViewGroup) main.findViewById(R.id.ll_latest_social);
		List<View> out = new ArrayList<View>();
		for (int k = 0; k < feed.getChildCount(); k++) {
			// Untagged children are the separators and are skipped, so indexes count content rows
			// only.
			if (feed.getChildAt(k).getTag() != null) out.add(feed.getChildAt(k));
		}
		return out;
	}

	private static View first(List<View> rows, String tag) {
		for (View v : rows) {
			if (tag.equals(v.getTag())) return v;
		}
		// Fails the test instead of returning null, so callers can click the result directly.
		throw new AssertionError("no " + tag + " row");
	}

	@Test
	public void feedLoadsMoreAndOpensTweetsAndPosts() {
		AndroidHost host = new AndroidHost();
		MainActivity main = host.launchToHome();

		// 14 tweets and 5 Instagram posts: 9 rows and "load more", then all 19.
		List<View> rows = rows(main);
		// 9 content rows plus the "more" row at index 9 make 10; after the click all 14 + 5 = 19
		// items show and "more" is gone.
		assertEquals(10, rows.size());
		assertEquals("more", rows.get(9).getTag());
		rows.get(9).performClick();
		rows = rows(main);
		assertEquals(19, rows.size());
		assertTrue(rows.stream().noneMatch(v -> "more".equals(v.getTag())));

		first(rows, "twitter").performClick();
		host.settle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> texts = AndroidHost.texts(dialog.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("Racing League"));
		assertTrue(texts.toString(), texts.stream().anyMatch(
				t -> t.startsWith("@racingleague\n\nRoyal Raceway is ready for the Bayou Spring Nationals.")));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		// Index 0 is the first outside intent this host recorded, so it must be the tweet's.
		Intent tweet = host.external.get(0);
		assertEquals(Intent.ACTION_VIEW, tweet.getAction());
		assertEquals("http://twitter.com/racingleague/status/880000000000000100", tweet.getDataString());

		first(rows(main), "instagram").performClick();
		host.settle();
		// The post link is the second outside intent, right after the tweet's.
		Intent post = host.external.get(1);
		assertEquals(Intent.ACTION_VIEW, post.getAction());
		assertEquals("http://www.racing-media.example/photos/1", post.getDataString());

		// away and back, the feed is still rebuilt when its data changes
		View top = rows(main).get(0);
		// stack.peek() is the top activity's controller; it is paused and stopped, then restarted
		// and resumed.
		host.stack.peek().pause().stop();
		host.stack.peek().restart().resume();
		// Starting the sync service by its action brings fresh twitter data while the activity is
		// resumed again.
		host.app.startService(new Intent("com.ixrorel.h2o.nhra_free.action.SYNC_TWITTER"));
		host.settle();
		assertTrue(rows(main).get(0) != top);
	}
}
