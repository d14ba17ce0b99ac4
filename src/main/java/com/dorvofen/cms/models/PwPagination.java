/*
 * Reads the current page and the page count once from the pagination object; optInt yields 0 for a
 * missing or non-numeric key.
 */
package com.dorvofen.cms.models;

import org.json.JSONObject;

/**
 * The "pagination" object of a content list response.
 */
public class PwPagination {

	private int mCurrentPage;
	private int mTotalPages;

	public PwPagination(JSONObject json) {
		mCurrentPage = json.optInt("currentPage");
		mTotalPages = json.optInt("totalPages");
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public int getTotalPages() {
		return mTotalPages;
	}
}
