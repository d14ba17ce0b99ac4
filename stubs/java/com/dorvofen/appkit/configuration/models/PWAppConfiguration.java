// Stand-in for the maker's app-config SDK model: the config JSON {"minimumVersionCode": <int>, "storeURL": "<url>"}.
package com.dorvofen.appkit.configuration.models;

import org.json.JSONException;
import org.json.JSONObject;

public class PWAppConfiguration {
	private int mMinimumVersionCode;
	private String mStoreURL;

	public PWAppConfiguration(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mMinimumVersionCode = o.getInt("minimumVersionCode");
		mStoreURL = o.getString("storeURL");
	}

	public int getMinimumVersionCode() {
		return mMinimumVersionCode;
	}

	public String getStoreURL() {
		return mStoreURL;
	}
}
