/*
 * Shows a list of drivers, one row each with a photo and the first and last name, taken straight
 * from the list passed in.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.Driver;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

import java.util.List;

public class DriversListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<Driver> mItems;
	private Context mContext;
	
	public DriversListAdapter(Context ctx, List<Driver> items)
	{
		mInflater = LayoutInflater.from(ctx);
		mItems = items;
		mContext = ctx;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int pos) {
		return mItems.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so ids follow the list order rather than the driver.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_row_driver, null);
		}
		
		AQuery aq = new AQuery(convertView);
		Driver d = mItems.get(pos);
		
		// The photo loads only when a URL exists and AQuery's shouldDelay does not ask to defer it
		// during a fast scroll. Otherwise the placeholder is set, which also clears a recycled
		// row's previous photo.
		if(d.getPictureURL() != null && !aq.shouldDelay(pos, convertView, parent, d.getPictureURL()))
		{
			// Memory and file caching are on, no target width is given, and the placeholder is
			// shown if loading fails.
			aq.id(R.id.iv_driver).image(d.getPictureURL(), true, true, 0, R.drawable.nhra002_livetiming_headtohead_profile_placeholder);
		}
		else
		{
			aq.id(R.id.iv_driver).image(R.drawable.nhra002_livetiming_headtohead_profile_placeholder);
		}
			
		aq.id(R.id.tv_driver_name).text(d.getFirstName() + " " + d.getLastName()).typeface(Util.getFont(NHRAFonts.REGULAR, mContext));
		return convertView;
	}
}
