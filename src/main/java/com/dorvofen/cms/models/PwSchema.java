package com.dorvofen.cms.models;

import org.json.JSONObject;

/**
 * One CMS schema, read from an object of a response's "data".
 */
public class PwSchema {

	private String mId;

	public PwSchema(JSONObject json) {
		mId = json.optString("id");
	}

	public String getId() {
		return mId;
	}
}
