// Stand-in for the maker's push alerts SDK: the tap on an alert is only logged, not reported to a server.
package com.dorvofen.alerts;

import android.content.Context;
import android.util.Log;

public class PwAlertsRegister {

	public static void sendPositiveClick(Context context, String dataPID) {
		Log.i("PwAlertsRegister", "positive click " + dataPID);
	}
}
