// Stand-in for the Adjust 3.x session tracking SDK: resume and pause are only logged.
package com.adjust.sdk;

import android.app.Activity;
import android.util.Log;

public class Adjust {

	public static void onResume(Activity activity) {
		Log.v("Adjust", "session resumed " + activity.getClass().getSimpleName());
	}

	public static void onPause() {
		Log.v("Adjust", "session paused");
	}
}
