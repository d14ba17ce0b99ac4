// Stand-in for the maker's advertising SDK entry point: builds requests and video ads that never have an ad to show.
package com.dorvofen.advertising;

import android.app.Activity;

public class PwAdvertisingModule {
	private static final PwAdvertisingModule sInstance = new PwAdvertisingModule();

	public static PwAdvertisingModule get() {
		return sInstance;
	}

	public PwAdRequest.Builder getAdRequestBuilder(String zoneId) {
		return new PwAdRequest.Builder(zoneId);
	}

	public PwVideoInterstitialAd getVideoInterstitialAd(Activity activity, PwAdRequest request) {
		return new PwVideoInterstitialAd(request);
	}
}
