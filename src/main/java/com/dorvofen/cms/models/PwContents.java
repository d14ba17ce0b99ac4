/*
 * Bundles one content-list response: the raw data array, a has-next flag, the parsed paging and
 * the response text, all filled through setters with no checks.
 */
package com.dorvofen.cms.models;

import org.json.JSONArray;

/**
 * A content list: the "data" array, its paging and the response text.
 */
public class PwContents {

	private JSONArray mContents;
	/**
	 * Starts false, so a response whose parser never calls setHasNext reads as having no further
	 * page.
	 */
	private boolean mHasNext;
	private PwPagination mPagination;
	private String mServerResponse;

	public JSONArray getContents() {
		return mContents;
	}

	public void setContents(JSONArray contents) {
		mContents = contents;
	}

	public boolean hasNext() {
		return mHasNext;
	}

	public void setHasNext(boolean hasNext) {
		mHasNext = hasNext;
	}

	public PwPagination getPagination() {
		return mPagination;
	}

	public void setPagination(PwPagination pagination) {
		mPagination = pagination;
	}

	public String getServerResponse() {
		return mServerResponse;
	}

	public void setServerResponse(String serverResponse) {
		mServerResponse = serverResponse;
	}
}
