package com.dorvofen.cms.models;

import java.util.List;

/**
 * The structures of one response, each parent followed by its descendants, with the response text.
 */
public class PwStructures {

	private List<PwStructure> mStructures;
	private String mServerResponse;

	public List<PwStructure> getStructures() {
		return mStructures;
	}

	public void setStructures(List<PwStructure> structures) {
		mStructures = structures;
	}

	public String getServerResponse() {
		return mServerResponse;
	}

	public void setServerResponse(String serverResponse) {
		mServerResponse = serverResponse;
	}
}
