/*
 * Reads one container's fields from a JSON object once, at construction, and only hands them out
 * through getters afterwards.
 */
package com.dorvofen.cms.models;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One CMS container, read from an object of a response's "data".
 */
public class PwContainer {

	private String mId;
	private String mName;
	private JSONArray mTags;
	private String mCreatedAt;
	private String mUpdatedAt;

	/**
	 * optString gives an empty string for a missing key, but optJSONArray gives null, so getTags
	 * may return null while the string getters do not.
	 */
	public PwContainer(JSONObject json) {
		mId = json.optString("id");
		mName = json.optString("name");
		mTags = json.optJSONArray("tags");
		mCreatedAt = json.optString("createdAt");
		mUpdatedAt = json.optString("updatedAt");
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public JSONArray getTags() {
		return mTags;
	}

	public String getCreatedAt() {
		return mCreatedAt;
	}

	public String getUpdatedAt() {
		return mUpdatedAt;
	}
}
