// Stand-in for the Crashlytics 1.x crash reporting SDK: start is only logged, nothing is reported.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	public static void start(Context context) {
		Log.v("Crashlytics", "start " + context.getPackageName());
	}
}
