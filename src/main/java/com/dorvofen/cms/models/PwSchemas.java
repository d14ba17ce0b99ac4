/*
 * Pairs the parsed schema list with the raw response text; both fields start null and are filled
 * only through the setters, which keep the references they are given.
 */
package com.dorvofen.cms.models;

import java.util.List;

/**
 * The schemas of one response, with the response text.
 */
public class PwSchemas {

	private List<PwSchema> mSchemas;
	private String mServerResponse;

	public List<PwSchema> getSchemas() {
		return mSchemas;
	}

	public void setSchemas(List<PwSchema> schemas) {
		mSchemas = schemas;
	}

	public String getServerResponse() {
		return mServerResponse;
	}

	public void setServerResponse(String serverResponse) {
		mServerResponse = serverResponse;
	}
}
