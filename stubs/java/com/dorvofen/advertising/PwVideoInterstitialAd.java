// Stand-in for the maker's advertising SDK video preroll: load always reports "no ad" on the main thread, so the video plays; show does nothing.
package com.dorvofen.advertising;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PwVideoInterstitialAd {
	private PwAdRequest mRequest;
	private PwVideoInterstitialAdListener mListener;

	public interface PwVideoInterstitialAdListener {
		void videoInterstitialDidLoad(PwVideoInterstitialAd interstitial);
		void videoInterstitialDidFail(PwVideoInterstitialAd interstitial, String errorMessage);
		void videoInterstitialDidClose(PwVideoInterstitialAd interstitial);
		void videoInterstitialActionWillLeaveApplication(PwVideoInterstitialAd interstitial);
	}

	PwVideoInterstitialAd(PwAdRequest request) {
		mRequest = request;
	}

	public void setListener(PwVideoInterstitialAdListener listener) {
		mListener = listener;
	}

	public void load() {
		Log.v("PwVideoInterstitialAd", "load zone " + mRequest.getZoneId());
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				mListener.videoInterstitialDidFail(PwVideoInterstitialAd.this, "no ad");
			}
		});
	}

	public void show() {
	}
}
