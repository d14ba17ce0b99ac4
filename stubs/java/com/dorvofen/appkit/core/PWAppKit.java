// Stand-in for the maker's app-config SDK: fetches the config JSON from the stand-in server, caches it (memory and
// SharedPreferences "PWAppKit") and reports on the main thread whether the app's versionCode is below the minimum.
package com.dorvofen.appkit.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvofen.appkit.configuration.models.PWAppConfiguration;

import org.json.JSONException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class PWAppKit {
	private static final String TAG = "PWAppKit";
	private static final String CONFIG_URL = "http://appconfig.example/config.json";
	private static final PWAppKit sInstance = new PWAppKit();

	public enum Environment { PROD, STAGING }

	public enum Store { GOOGLE_PLAY, AMAZON }

	private Environment mEnvironment;
	private Store mStore;
	private PWAppConfiguration mConfiguration;

	public static PWAppKit getInstance() {
		return sInstance;
	}

	public void setEnvironment(Environment environment) {
		mEnvironment = environment;
	}

	public void setStore(Store store) {
		mStore = store;
	}

	public void fetchConfiguration(Context context, final PWAppKitListener listener) {
		final Context appContext = context.getApplicationContext();
		final Handler handler = new Handler(Looper.getMainLooper());
		Log.v(TAG, "fetching " + CONFIG_URL + " (" + mEnvironment + ", " + mStore + ")");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(CONFIG_URL).openConnection();
					String json;
					try {
						InputStream in = conn.getInputStream();
						json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
					} finally {
						conn.disconnect();
					}
					final PWAppConfiguration config = new PWAppConfiguration(json);
					int versionCode = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
					final boolean requiresUpgrade = versionCode < config.getMinimumVersionCode();
					mConfiguration = config;
					appContext.getSharedPreferences("PWAppKit", 0).edit().putString("configuration", json).commit();
					handler.post(new Runnable() {

						@Override
						public void run() {
							listener.onConfigurationFetched(config, requiresUpgrade);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "config fetch failed", e);
					handler.post(new Runnable() {

						@Override
						public void run() {
							listener.onConfigurationFetchFailed();
						}
					});
				}
			}
		}).start();
	}

	public PWAppConfiguration getCachedConfiguration(Context context) {
		if (mConfiguration == null) {
			String json = context.getSharedPreferences("PWAppKit", 0).getString("configuration", null);
			if (json != null) {
				try {
					mConfiguration = new PWAppConfiguration(json);
				} catch (JSONException e) {
					Log.e(TAG, "bad cached config", e);
				}
			}
		}
		return mConfiguration;
	}
}
