// Stand-in for the Play in-app billing helper (no store here): setup succeeds, the inventory holds only what test code
// put in Inventory.sOwned, and every purchase flow ends unpaid. Callbacks arrive on the main thread.
package com.ixrorel.h2o.nhra.inappbilling;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

/**
 * Posts each answer to the main looper instead of binding a billing service, so every listener
 * runs after its calling method returns.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mSetupDone = false;
	private boolean mDebugLog = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public boolean isSetupDone() {
		return mSetupDone;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				mSetupDone = true;
				listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Inventory inv = new Inventory();
				logDebug("inventory: " + inv.getAllPurchases());
				listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inv);
			}
		});
	}

	/**
	 * Unlike the real helper, which throws IllegalStateException before setup, this stub makes no
	 * setup check and always answers response 1 with a null purchase.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				logDebug("purchase of " + sku + " not made");
				listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
			}
		});
	}

	public void dispose() {
		logDebug("disposed");
		mSetupDone = false;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
