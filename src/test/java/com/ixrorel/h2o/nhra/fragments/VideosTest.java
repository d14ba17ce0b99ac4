/*
 * Opens Videos and checks that the list is newest first and that an item whose link is "NA" is
 * left out. It waits for a thumbnail to load, then taps it and checks that VideoPlayerActivity
 * starts with that video's title and URL.
 */
package com.ixrorel.h2o.nhra.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.activities.VideoPlayerActivity;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideosTest {

	@Test
	public void videosListNewestFirstAndATapPlaysThatVideo() {
		AndroidHost host = new AndroidHost();
		host.launchToHome();
		ListView list = (ListView) host.open("Videos").getView().findViewById(R.id.lv_videos);

		// newest first; the item whose link is "NA" is not listed
		List<String> texts = AndroidHost.texts(list);
		// Only the first six texts are compared, which are the title and description of each of
		// three videos.
		assertEquals(Arrays.asList("Preview: Bayou Spring Nationals", "What to watch next week.",
				"Gator Classic Funny Car final", "Hart and Lund meet in the final.",
				"Brooks runs low in qualifying", "A 3.70 pass on Friday night."), texts.subList(0, 6));
		// Row 1 is the second video, whose title and stream are checked after the tap.
		final ImageView thumb = (ImageView) list.getChildAt(1).findViewById(R.id.iv_video_thumbnail);
		// The thumbnail is loaded asynchronously, so the test polls until a drawable is set before
		// tapping it.
		assertTrue("thumbnail loads", host.runUntil(() -> thumb.getDrawable() != null, 10000));

		thumb.performClick();
		host.settle();
		VideoPlayerActivity player = (VideoPlayerActivity) host.top();
		assertEquals("Gator Classic Funny Car final", player.getIntent().getStringExtra("videoTitle"));
		View video = player.findViewById(R.id.vv_video);
		// The shadow reports the URI given to the VideoView, which shows the player received the
		// tapped video's stream.
		assertEquals("https://cdn.example/videos/gator-fc-final.mp4", shadowOf((VideoView) video).getVideoURIString());
	}
}
