/*
 * Runs the startup sequence behind the splash screen. It fetches the remote app configuration,
 * then starts the content sync and in-app billing, then opens MainActivity after a delay. Both
 * configuration callbacks, except on a forced upgrade, set mPwAppLoadCompleted and call startSync.
 * startSync checks connectivity, registers for sync completion and begins billing setup; that
 * setup leads to an inventory query whose purchases are recorded in the PURCHASES preferences.
 * syncComplete either schedules the main activity or shows an error dialog that finishes this one,
 * while a forced upgrade stops everything at a non-cancelable dialog.
 */
package com.ixrorel.h2o.nhra.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.androidquery.AQuery;
import com.crashlytics.android.Crashlytics;
import com.ixrorel.h2o.nhra.inappbilling.IabHelper;
import com.ixrorel.h2o.nhra.inappbilling.IabResult;
import com.ixrorel.h2o.nhra.inappbilling.Inventory;
import com.ixrorel.h2o.nhra.inappbilling.Purchase;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;
import com.ixrorel.h2o.nhra.services.CMSSyncService;
import com.ixrorel.h2o.nhra.services.SyncManager;
import com.ixrorel.h2o.nhra.util.Constants;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.alerts.PwAlertsRegister;
import com.dorvofen.alerts.models.PwAlertExtras;
import com.dorvofen.appkit.configuration.models.PWAppConfiguration;
import com.dorvofen.appkit.core.PWAppKit;
import com.dorvofen.appkit.core.PWAppKitListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * First activity in app; fetches the app configuration and starts the
 * sync before launching the main activity.
 *
 */
public class LaunchActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeMultiFinishedListener, CMSSyncService.SyncCompleteListener, PWAppKitListener  {
	private static final String TAG = "LaunchActivity";
	/**
	 * Created in startSync only when a network is available, so it can still be null when
	 * launchMainActivity runs, which checks for that.
	 */
	private IabHelper mHelper;
	private AQuery aq;
	PWAppConfiguration mConfiguration = null;
    /**
     * Read once in onCreate to choose the store passed to the configuration kit; it starts false,
     * so the GOOGLE_PLAY branch runs.
     */
    boolean IS_AMAZON = false;

    /**
     * Set by onConfigurationFetchFailed and by the non-upgrade path of onConfigurationFetched.
     * startSync does nothing until it is true, so a forced upgrade never starts the sync.
     */
    private boolean mPwAppLoadCompleted = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Launch PWAppKit fetch config
        PWAppKit.getInstance().setEnvironment(PWAppKit.Environment.PROD);
        if (IS_AMAZON) {
            PWAppKit.getInstance().setStore(PWAppKit.Store.AMAZON);
        } else {
            PWAppKit.getInstance().setStore(PWAppKit.Store.GOOGLE_PLAY);
        }
        // Results come back through onConfigurationFetched or onConfigurationFetchFailed on this
        // activity.
        PWAppKit.getInstance().fetchConfiguration(this, this);

		Crashlytics.start(this);
		setContentView(R.layout.activity_splash_screen);
		aq = new AQuery(this);
		// Registered so that sponsor-logo values written to Configuration update the splash
		// screen; onDestroy unregisters it.
		getSharedPreferences("Configuration", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
		try {
			// Builds a label such as "version 2.1.15" from versionName 2.1 and versionCode 15.
			aq.id(R.id.tv_version).text("version " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "." + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode).typeface(Util.getFont(NHRAFonts.LIGHT, this));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True only when an active network exists and reports itself connected. With no active
	 * network, getActiveNetworkInfo returns null and this gives false.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Logs any notification pid and reports a positive click for a push alert found in the extras.
	 * It then disposes billing, detaches from the sync service and opens MainActivity after 5000
	 * ms.
	 */
	public void launchMainActivity() {
		if (getIntent().hasExtra("com.ixrorel.h2o.nhra.android.notification_pid")) {
			String pid = getIntent().getExtras().getString("com.ixrorel.h2o.nhra.android.notification_pid");
			Log.v(TAG, "pid: " + pid);
			
		} else {
			Log.v(TAG, "No Pid found");
		}

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            PwAlertExtras pwAlert = (PwAlertExtras) extras.getParcelable("alertExtras");
            if (pwAlert != null) {
                Log.d(TAG, "Sending positiveClick back to MaaS");
                PwAlertsRegister.sendPositiveClick(getApplicationContext(), pwAlert.getDataPID());
            }
        } else {
            Log.v(TAG, "No extras");
        }

		// Disposes only a helper whose setup finished; a null helper means billing was never
		// started.
		if (mHelper != null && mHelper.isSetupDone()) {
			mHelper.dispose();
		}
		
		// Clears the static sync listener so later sync callbacks no longer reach this finishing
		// activity.
		CMSSyncService.listener = null;
		
		// The timer runs the task once, on its own thread, after 5000 ms. The task starts
		// MainActivity, finishes this activity and cancels the timer so its thread ends.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			
			@Override
			public void run() {
				Intent i = new Intent(LaunchActivity.this, MainActivity.class);
				startActivity(i);
				finish();
				timer.cancel();
			}
		};
		
		timer.schedule(task, 5000);

	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inv) {
		// A successful query stores each owned purchase; a failed query records nothing.
		if (result.isSuccess()){
			List<Purchase> allPurchases = inv.getAllPurchases();
			for (Purchase p : allPurchases) {
				storePurchases(p, result);
			}
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		// Inventory is queried only after billing setup succeeds; on failure billing does nothing
		// further.
		if(result.isSuccess()) {
			mHelper.queryInventoryAsync(this);
		}
	}

	/**
	 * Maps a purchase's sku to its event code through the InAppPurchases content provider and sets
	 * that code to true in PURCHASES. A seasonpass column value of 1 also sets seasonPass. An sku
	 * with no matching row writes nothing, but the backup request is still made.
	 */
	public void storePurchases(Purchase purchase, IabResult result) {
		Log.v(TAG, purchase.toString());
		if (result.isSuccess()) {
			String[] projection = new String[]{
					"eventCode",
					"seasonpass"
			};

			Cursor c = getContentResolver().query(
					NHRAContracts.InAppPurchases.CONTENT_URI,
					projection,
					"sku = ?",
					new String[]{purchase.getSku()},
					null);

			Log.v(TAG, "count: " + c.getCount());

			// Only the first matching row is used if several share the sku.
			if (c.moveToFirst()) {
				String eventCode = c.getString(0);
				boolean isSeasonPass = false;
				if (c.getInt(1) == 1) {
					isSeasonPass = true;
				}
				SharedPreferences prefs = getSharedPreferences("PURCHASES", 0);
				SharedPreferences.Editor e = prefs.edit();
				Log.v(TAG, "Purchased event: " + eventCode);
				e.putBoolean(eventCode, true);
				if (isSeasonPass) {
					e.putBoolean("seasonPass", isSeasonPass);
				}
				boolean success = e.commit();
				Log.v(TAG, "Successfully written:" + success);
			}
			c.close();

			// Tells the platform backup service that the purchase preferences changed.
			BackupManager backupManager = new BackupManager(this);
			backupManager.dataChanged();
		}
	}

	//Called for consumed race and season credits
	@Override
	public void onConsumeMultiFinished(List<Purchase> purchases,
			List<IabResult> results) {
		// purchases and results are paired by index, so both lists must have the same length and
		// order.
		for (int i = 0; i < purchases.size(); i++) {
			Purchase purchase = purchases.get(i);
			IabResult result = results.get(i);
			if (result.isSuccess()) {
				SharedPreferences prefs = getSharedPreferences("PURCHASES", MODE_PRIVATE);
				//check sku and add appropriate credits

				if (purchase.getSku().equals("single_race_credit")) {
					int currentCredits = prefs.getInt("CREDITS", 0);
					currentCredits = currentCredits + 1;
					prefs.edit().putInt("CREDITS", currentCredits).commit();
				} else if (purchase.getSku().equals("five_race_credit")) {
					int currentCredits = prefs.getInt("CREDITS", 0);
					currentCredits = currentCredits + 5;
					prefs.edit().putInt("CREDITS", currentCredits).commit();
				} else if (purchase.getSku().equals("season_credit_2014")) {
					prefs.edit().putBoolean("PURCHASED_2014_SEASON", true).commit();
				}

				BackupManager backupManager = new BackupManager(this);
				backupManager.dataChanged();
			}
		}
		// Runs once after the whole batch, whether or not any consume succeeded.
		launchMainActivity();
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Tests for splashSponsorLogoURL on a change to any key, so every write to Configuration
		// re-evaluates the logo.
		if (prefs.contains("splashSponsorLogoURL")) {
			// Chained call: it loads the image into iv_sponsor_logo, then moves to tv_sponsored_by
			// and makes it visible.
			aq.id(R.id.iv_sponsor_logo).image(prefs.getString("splashSponsorLogoURL", "")).id(R.id.tv_sponsored_by).visible();
			aq.id(R.id.tv_sponsored_by).typeface(Util.getFont(NHRAFonts.LIGHT, this));
		} else {
			aq.id(R.id.iv_sponsor_logo).gone();
			aq.id(R.id.tv_sponsored_by).gone();
		}
	}
	
	void showErrorDialog() {
		// Posted with runOnUiThread so the dialog is built on the UI thread, whichever thread
		// calls this method.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
				builder.setTitle("Error downloading configuration");
				builder.setMessage("There was an error downloading the NHRA Mobile configuration. Please check the date and time of your device, as well as the internet connection.");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK finishes this activity, so startup ends here after a failed sync.
						finish();
					}
				});
				builder.show();
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		Adjust.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSharedPreferences("Configuration", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
		// Clears the static listener only if it still points at this activity, which leaves any
		// other registration in place.
		if (CMSSyncService.listener == this) {
			CMSSyncService.listener = null;
		}
	}

	@Override
	public void syncComplete(boolean success) {
        Log.v("CMSSyncService", "Completed sync: "+success);
        // On success, launchMainActivity clears the listener and schedules MainActivity. On
        // failure, the sync services are ended before the error dialog appears.
        if (success) {
            launchMainActivity();
        } else {
            SyncManager.endServices();
            // Show the alert
            showErrorDialog();
        }
	}

    @Override
    public void onConfigurationFetched(PWAppConfiguration configuration, boolean requiresUpgrade) {
        mConfiguration = configuration;
        Log.d(TAG, "onConfigurationFetched: Success, requiresUpgrade = " + requiresUpgrade);
        if (requiresUpgrade) {
            // The store URL is read from the cached configuration rather than from the
            // configuration passed in.
            String url = PWAppKit.getInstance().getCachedConfiguration(this).getStoreURL();
            showForcedUpdateDialog(url);
        } else {
            mPwAppLoadCompleted = true;
            startSync();
        }
    }

    @Override
    public void onConfigurationFetchFailed() {
        Log.d(TAG, "onConfigurationFetched: Failed to fetch PWAppKit config.");
        mPwAppLoadCompleted = true;
        startSync();
    }

    private void showForcedUpdateDialog(final String appUrl) {
        // Only the package com.ixrorel.h2o.nhra is treated as paid and gets its own title and
        // message. Any other package formats the app name into the message.
        boolean isPaidVersion = getPackageName().equalsIgnoreCase("com.ixrorel.h2o.nhra");
        AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
        builder.setTitle(isPaidVersion ? R.string.update_available_paid : R.string.update_available);

        String msg;
        if (isPaidVersion){
            msg = String.format(getString(R.string.update_forced_paid_msg));
        } else {
            msg = String.format(getString(R.string.update_forced_msg), getString(com.openaphid.flip.R.string.app_name));
        }

        builder.setMessage(msg);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                if (appUrl != null) {
                    try {
                        // Building a URL only validates the string. A malformed string is logged
                        // and no store page opens, but the activity still finishes.
                        new URL(appUrl);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(appUrl));
                        startActivity(i);
                    } catch (MalformedURLException e) {
                        Log.e(TAG, String.format("Bad update URL: '%s'", appUrl));
                    }
                }
                finish();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });

        // Non-cancelable, so Back does not dismiss it; the only exit is the update button, which
        // always finishes the activity.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void startSync() {
        // Does nothing until a configuration callback has set the flag.
        if (mPwAppLoadCompleted) {
            // Registers for syncComplete before the sync manager is initialised.
            CMSSyncService.listener = this;

            SyncManager.init(getApplicationContext());
            // Without a network, a dialog appears and OK finishes the activity; billing setup and
            // the rest of startup never begin.
            if (!isNetworkAvailable()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LaunchActivity.this);
                builder.setTitle("Internet Connection Required");
                builder.setMessage("The NHRA Mobile App requires an internet connection to launch. Please connect to Wi-Fi or a cellular network connection.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.show();
            } else {
                // Hides the sponsor views; the preference listener can show them again when a logo
                // URL is written.
                aq.id(R.id.iv_sponsor_logo).gone();
                aq.id(R.id.tv_sponsored_by).gone();

                // Billing setup reports back to onIabSetupFinished.
                mHelper = new IabHelper(LaunchActivity.this, Constants.PLAY_API_KEY);
                mHelper.startSetup(LaunchActivity.this);
            }
        }
    }
}
