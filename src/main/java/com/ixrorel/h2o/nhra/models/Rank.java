/*
 * Driver standings entries plus a loader that groups the points table by category. getCachedRanks
 * queries the content provider on every call, sorted by category, and rebuilds the static map from
 * scratch. setCachedRanks replaces that map with a shallow copy of the one it is given.
 */
package com.ixrorel.h2o.nhra.models;

import android.content.Context;
import android.database.Cursor;

import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Rank {

	private static HashMap<String, List<Rank>> sCachedRanks;

	private String mCategory;
	private String mDriverName;
	private int mPoints;
	private int mChange;
	private int mRank;

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public int getChange() {
		return mChange;
	}

	public void setChange(int mChange) {
		this.mChange = mChange;
	}

	public int getPoints() {
		return mPoints;
	}

	public void setPoints(int mPoints) {
		this.mPoints = mPoints;
	}

	public String getDriverName() {
		return mDriverName;
	}

	public void setDriverName(String mDriverName) {
		this.mDriverName = mDriverName;
	}

	public int getRank() {
		return mRank;
	}

	public void setRank(int mRank) {
		this.mRank = mRank;
	}
	
	public static HashMap<String, List<Rank>> getCachedRanks(Context c) {
		String[] projection = new String[]{"driverFirstName", "driverLastName", "points", "rank", "change", "driverCategory"};
	    Cursor cur = c.getContentResolver().query(NHRAContracts.Points.CONTENT_URI, projection, null, null, "driverCategory");
	    sCachedRanks = new HashMap<String, List<Rank>>();

	    // The loop relies on the cursor order: each run of rows with the same category becomes one
	    // list, stored when the next category starts. For rows A, A, B, the A list is stored on
	    // reaching B, and the B list by the check after the loop.
	    String previousCategory = null;
	    List<Rank> ranks = new ArrayList<Rank>();

	    //build the data structure
	    while (cur.moveToNext()) {

	    	if (previousCategory == null) {
		    	previousCategory = cur.getString(5);
	    	}

	    	if (!cur.getString(5).equals(previousCategory)) {
	    		sCachedRanks.put(previousCategory, ranks);

	    		//new category, new rank list
	    		previousCategory = cur.getString(5);
	    		ranks = new ArrayList<Rank>();
	    	}

	    	Rank r = new Rank();
	    	// String concatenation turns a null name part into "null".
	    	r.setDriverName(cur.getString(0) + " " + cur.getString(1));
	    	r.setPoints(cur.getInt(2));
	    	r.setChange(cur.getInt(4));
	    	r.setCategory(previousCategory);
	    	r.setRank(cur.getInt(3));
	    	ranks.add(r);
	    }

	    // checking to see if we've already previously added the most recent category
	    if (!sCachedRanks.containsKey(previousCategory)) {
	    	sCachedRanks.put(previousCategory, ranks);
	    }

	    cur.close();

	    return sCachedRanks;
	}
	
	public static void setCachedRanks(HashMap<String, List<Rank>> newRanks) {
		sCachedRanks = new HashMap<String, List<Rank>>(newRanks);
	}
	
	
}
