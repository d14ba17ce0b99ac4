/*
 * Keeps one static java.util.Timer per feed and uses each to send a sync action intent at a fixed
 * rate, starting immediately. init stores the context that every timer task uses, so it must run
 * before startServices. startServices can be called again to restart the timers with fresh
 * intervals, and endServices stops them. Intervals are read in seconds from the "sync"
 * preferences.
 */
package com.ixrorel.h2o.nhra.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SyncManager {
	/**
	 * Set by init; each timer task reads it on its timer thread when it starts a service.
	 */
	static Context sContext;
	static Timer sNewsTimer;
	static Timer sInstagramTimer;
	static Timer sVideosTimer;
	static Timer sPointsTimer;
	static Timer sEventTimer;
	static Timer sCMSTimer;
	static Timer sDriversTimer;
	static Timer sTwitterTimer;
	/**
	 * Initializes the sync service
	 * @param ctx	Context
	 */
	public static void init(Context ctx) {
		sContext = ctx;
		startServices();
	}

	/**
	 * Starts all the synchronization services
	 */
	public static void startServices() {
		// Each stored value is in seconds and multiplied by 1000 for the millisecond period; the
		// default 300 gives 300000 ms, five minutes.
		SharedPreferences syncPrefs = sContext.getSharedPreferences("sync", Context.MODE_PRIVATE);
		Log.v("SyncManager", "Services started");

		// A cancelled Timer cannot be reused, so the old one is cancelled and a new one built.
		// This also keeps a second start from leaving two timers firing the same action.
		if (sInstagramTimer != null) {
			sInstagramTimer.cancel();
		}

		sInstagramTimer = new Timer();
		sInstagramTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				sContext.startService(new Intent("com.ixrorel.h2o.nhra_free.action.SYNC_INSTAGRAM"));
			}
		}, 0, syncPrefs.getLong("instagram", 300) * 1000);

		if (sTwitterTimer != null) {
			sTwitterTimer.cancel();
		}

		sTwitterTimer = new Timer();
		sTwitterTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				sContext.startService(new Intent("com.ixrorel.h2o.nhra_free.action.SYNC_TWITTER"));
			}
		}, 0, syncPrefs.getLong("twitter", 300) * 1000);

		if (sVideosTimer != null) {
			sVideosTimer.cancel();
		}

		sVideosTimer = new Timer();
		sVideosTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				sContext.startService(new Intent("com.ixrorel.h2o.nhra_free.action.SYNC_VIDEOS"));
			}
		}, 0, syncPrefs.getLong("videos", 300) * 1000);

		if (sEventTimer != null) {
			sEventTimer.cancel();
		}

		sEventTimer = new Timer();
		sEventTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				sContext.startService(new Intent("com.ixrorel.h2o.nhra_free.action.SYNC_EVENTS"));
			}
		}, 0, syncPrefs.getLong("events", 300) * 1000);

		if (sCMSTimer != null) {
			sCMSTimer.cancel();
		}

		sCMSTimer = new Timer();
		sCMSTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				sContext.startService(new Intent("com.ixrorel.h2o.nhra_free.action.SYNC_CMS"));
			}
		}, 0, syncPrefs.getLong("cms", 300) * 1000);

		if (sDriversTimer != null) {
			sDriversTimer.cancel();
		}
		
		sDriversTimer = new Timer();
		sDriversTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				sContext.startService(new Intent("com.ixrorel.h2o.nhra_free.action.SYNC_DRIVERS"));
			}
			//default 24 hour
		}, 0, syncPrefs.getLong("drivers", 86400) * 1000);
	}

	/**
	 * Ends all the synchronization services
	 */
	public static void endServices() {
		Log.v("SyncManager", "Ending services");
		// Cancels any timer that is set, including the news and points timers that startServices
		// does not create. Cancelling lets a running task finish but stops all later runs.
		if (sNewsTimer != null) {
			sNewsTimer.cancel();
		}

		if (sInstagramTimer != null) {
			sInstagramTimer.cancel();
		}

		if (sVideosTimer != null) {
			sVideosTimer.cancel();
		}
		
		if (sPointsTimer != null) {
			sPointsTimer.cancel();
		}
		
		if (sEventTimer != null) {
			sEventTimer.cancel();
		}
		
		if (sCMSTimer != null) {
			sCMSTimer.cancel();
		}
		
		if (sDriversTimer != null) {
			sDriversTimer.cancel();
		}

		if (sTwitterTimer != null) {
			sTwitterTimer.cancel();
		}
	}
}
