/*
 * Loads the names and pro flags of active live-timing categories from the content provider once,
 * then keeps them in a static list shared by every caller for the life of the process.
 */
package com.ixrorel.h2o.nhra.models;

import android.content.Context;
import android.database.Cursor;

import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import java.util.ArrayList;

public class LiveTimingCategory {

	private static ArrayList<LiveTimingCategory> sCachedCategories;

	private String mName;
	private boolean mPro;

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public boolean isPro() {
		return mPro;
	}

	public void setPro(boolean mPro) {
		this.mPro = mPro;
	}

	public static ArrayList<LiveTimingCategory> getCachedCategories(Context context) {
		if (sCachedCategories == null) {
			sCachedCategories = new ArrayList<LiveTimingCategory>();
			Cursor c = context.getContentResolver().query(NHRAContracts.LiveTimingCategories.CONTENT_URI, new String[] {"name", "pro"}, "active = 1", null, null);
			while (c.moveToNext()) {
				LiveTimingCategory category = new LiveTimingCategory();
				category.setName(c.getString(0));
				// A pro value of 1 maps to true; any other number maps to false.
				category.setPro(c.getInt(1) == 1);
				sCachedCategories.add(category);
			}
			c.close();
		}
		return sCachedCategories;
	}

}
