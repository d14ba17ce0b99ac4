/*
 * Plays a video twice on one host to check three things: the position is stored per title in the
 * "Videos" preferences on Back, restored on the next launch and removed on completion. It also
 * checks that the share item offers the title and link. play launches VideoPlayerActivity with the
 * path and title extras and settles before it returns the VideoView.
 */
package com.ixrorel.h2o.nhra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.VideoView;

import com.ixrorel.h2o.nhra.AndroidHost;
import com.ixrorel.h2o.nhra.fragments.NewsDetailTest;
import com.ixrorel.h2o.nhra_free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
	/**
	 * TITLE is also the preferences key that holds the saved position, so the test reads it back
	 * with TITLE.
	 */
	private static final String TITLE = "Gator Classic Funny Car final";
	private static final String LINK = "https://cdn.example/videos/gator-fc-final.mp4";

	@Test
	public void playerKeepsThePositionUntilTheEndAndSharesTheVideo() throws Exception {
		AndroidHost host = new AndroidHost();
		SharedPreferences videos = host.app.getSharedPreferences("Videos", 0);
		VideoView video = play(host);
		assertTrue(video.isPlaying());
		assertEquals(0, video.getCurrentPosition());

		// Reads the share intent through NewsDetailTest's reflection helper on the toolbar's share
		// item.
		Intent share = NewsDetailTest.shareIntent(NewsDetailTest.menu(host.top()).findItem(R.id.action_share));
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(TITLE + " - " + LINK));

		// watched for 42 s, then left with Back: the position is kept
		video.seekTo(42000);
		// Back is pressed on the activity, not the view, so the save happens on the activity's own
		// exit path.
		host.top().onBackPressed();
		host.settle();
		assertEquals(42000, videos.getInt(TITLE, -1));

		// played again: it goes on from there, and the end forgets the position
		video = play(host);
		assertTrue(video.isPlaying());
		assertEquals(42000, video.getCurrentPosition());
		// Calls the completion listener directly to reach the end of the video at once, passing a
		// null player.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertFalse(videos.contains(TITLE));
		assertTrue(host.top().isFinishing());
	}

	/**
	 * Each call starts a new player activity, so the returned view belongs to the newly launched
	 * activity.
	 */
	private static VideoView play(AndroidHost host) {
		Intent i = new Intent().putExtra("videoPath", LINK).putExtra("videoTitle", TITLE);
		VideoView video = (VideoView) host.launch(VideoPlayerActivity.class, i).findViewById(R.id.vv_video);
		host.settle();
		return video;
	}
}
