// Stand-in for the maker's core SDK logger: passes to android.util.Log (p = payload, logged as verbose); a null message logs "null".
package com.dorvofen.core;

import android.util.Log;

public class PwLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void p(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
