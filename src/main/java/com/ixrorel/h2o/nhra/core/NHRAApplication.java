package com.ixrorel.h2o.nhra.core;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no Context of its own (analytics).
 */
public class NHRAApplication extends Application {

	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context getAppContext() {
		return sContext;
	}

	/**
	 * This build uses the production CMS configuration.
	 */
	public static boolean isStaging() {
		return false;
	}
}
