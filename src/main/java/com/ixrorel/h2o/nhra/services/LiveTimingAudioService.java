package com.ixrorel.h2o.nhra.services;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Streams the live audiocast from the URL in prefs "Configuration"/"audiocastUrl" until the
 * service is stopped or the stream ends or fails. The player is created on the main thread, so its
 * callbacks, and with them the listener's, arrive there.
 */
public class LiveTimingAudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private static final String TAG = "LiveTimingAudioService";

	public static boolean sAudioPlaying = false;

	public static LiveAudioStatusListener listener;

	private MediaPlayer mPlayer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while the stream is up keeps the current player.
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			try {
				mPlayer.setDataSource(getSharedPreferences("Configuration", 0).getString("audiocastUrl", null));
				mPlayer.prepareAsync();
			} catch (IOException e) {
				Log.e(TAG, "Cannot open the audiocast", e);
				endPlayback();
				stopSelf();
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		sAudioPlaying = true;
		if (listener != null) {
			listener.audioStarted();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		endPlayback();
		stopSelf();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "Audiocast error " + what + "/" + extra);
		endPlayback();
		stopSelf();
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		endPlayback();
	}

	/**
	 * Releases the player and reports the end once; later calls do nothing.
	 */
	void endPlayback() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
			sAudioPlaying = false;
			if (listener != null) {
				listener.audioEnded();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public interface LiveAudioStatusListener {
		void audioStarted();
		void audioEnded();
	}
}
