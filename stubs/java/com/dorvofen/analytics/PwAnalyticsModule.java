// Stand-in for the maker's analytics SDK: events are only logged.
package com.dorvofen.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class PwAnalyticsModule {
	private static final String TAG = "PwAnalyticsModule";

	public static void addEvent(Context context, String eventName) {
		Log.i(TAG, "event " + eventName);
	}

	public static void addEventWithParameters(Context context, String eventName, Map<String, String> params) {
		Log.i(TAG, "event " + eventName + " " + params);
	}
}
