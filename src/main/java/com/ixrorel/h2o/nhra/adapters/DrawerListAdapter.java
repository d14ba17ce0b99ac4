/*
 * Draws the navigation drawer rows from a string array. The one row whose position equals the
 * selected index gets a visible marker and a dark background. Every other row gets the marker
 * hidden and a transparent background, which matters because rows are recycled.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

public class DrawerListAdapter extends ArrayAdapter<String>
{
	private String[] mObjects;
	private Context mCtx;
	private int selectedFragmentIdx;
	
	
	public DrawerListAdapter(Context context,
			int resource,
			int textViewResourceId,
			String [] objects)
	{
		super(context, resource, textViewResourceId, objects);
		mObjects = objects;
		mCtx = context;
	}
	
	/**
	 * Only stores the index; rows already drawn keep their look until the list redraws them.
	 * Before any call the index is 0, so row 0 is highlighted.
	 */
	public void setSelectedFragmentIdx(int idx)
	{
		selectedFragmentIdx = idx;
	}
	
    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
    	
    	if (convertView == null)
    	{
    		convertView = LayoutInflater.from(mCtx).inflate(R.layout.list_row_drawer, null);
		}
		
		AQuery aq = new AQuery(convertView);
    	
    	if(pos == selectedFragmentIdx)
    	{
    		aq.id(R.id.v_selected_fragment).visible();
    		convertView.setBackgroundColor(0xFF262626);
    	}
    	else
    	{
    		aq.id(R.id.v_selected_fragment).invisible();
    		convertView.setBackgroundColor(Color.TRANSPARENT);
    	}
    	
    	aq.id(R.id.tv_drawer_item).text(mObjects[pos]).typeface(Util.getFont(NHRAFonts.LIGHT, mCtx));    	
    	
    	return(convertView);
    }

	
	
	
}
