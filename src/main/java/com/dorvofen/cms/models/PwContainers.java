/*
 * Pairs the parsed container list with the raw response text; both start null and are set by
 * whoever parses the response, and each setter keeps the reference it is given.
 */
package com.dorvofen.cms.models;

import java.util.List;

/**
 * The containers of one response, with the response text.
 */
public class PwContainers {

	private List<PwContainer> mContainers;
	private String mServerResponse;

	public List<PwContainer> getContainers() {
		return mContainers;
	}

	public void setContainers(List<PwContainer> containers) {
		mContainers = containers;
	}

	public String getServerResponse() {
		return mServerResponse;
	}

	public void setServerResponse(String serverResponse) {
		mServerResponse = serverResponse;
	}
}
