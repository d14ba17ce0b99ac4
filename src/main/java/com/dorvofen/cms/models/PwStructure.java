package com.dorvofen.cms.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One CMS structure with its child structures, read recursively from its "children" array.
 */
public class PwStructure {

	private int mId;
	private List<PwStructure> mChildrenStructures;

	public PwStructure(JSONObject json) {
		mId = json.optInt("id");
		JSONArray children = json.optJSONArray("children");
		if (children != null) {
			mChildrenStructures = new ArrayList<>();
			for (int i = 0; i < children.length(); i++) {
				mChildrenStructures.add(new PwStructure(children.optJSONObject(i)));
			}
		}
	}

	public int getId() {
		return mId;
	}

	/**
	 * @return the child structures, or null when the JSON had no "children" array.
	 */
	public List<PwStructure> getChildrenStructures() {
		return mChildrenStructures;
	}
}
