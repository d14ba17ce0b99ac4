// Stand-in for the TapIt ad SDK's full-screen interstitial: load and showInterstitial only log, nothing is shown.
package com.tapit.adview;

import android.content.Context;
import android.util.Log;

public class AdInterstitialView {
	private String mZone;

	public AdInterstitialView(Context context, String zone) {
		mZone = zone;
	}

	public void load() {
		Log.v("AdInterstitialView", "load zone " + mZone);
	}

	public void showInterstitial() {
		Log.v("AdInterstitialView", "show zone " + mZone);
	}
}
