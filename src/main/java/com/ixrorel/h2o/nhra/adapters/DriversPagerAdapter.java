/*
 * Gives one tab per driver category; each tab holds a DriversListFragment for that category and is
 * titled with its name.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixrorel.h2o.nhra.fragments.DriversListFragment;
import com.ixrorel.h2o.nhra.providers.NHRAContracts;

import java.util.ArrayList;

public class DriversPagerAdapter extends FragmentPagerAdapter
{
	
	private ArrayList<String> categories;
	
	public DriversPagerAdapter(FragmentManager fm)
	{
		super(fm);
	}
	
	public DriversPagerAdapter(Context ctx, FragmentManager fm)
	{
		super(fm);
		
		// Reads every driver's categoryName and keeps each name once, in first-seen order of the
		// provider's default ordering. For example, rows A, B, A yield two tabs, [A, B].
		Cursor c = ctx.getContentResolver().query(NHRAContracts.Drivers.CONTENT_URI, new String[]{"categoryName"}, null, null, null);
		categories = new ArrayList<String>(c.getCount());
		while(c.moveToNext())
		{
			if(!categories.contains(c.getString(0)))
			{
				categories.add(c.getString(0));
			}
		}
		c.close();
	}

	@Override
	public Fragment getItem(int pos) 
	{
		return DriversListFragment.newInstance(categories.get(pos));
	}

	@Override
	public int getCount() 
	{
		return categories.size();
	}

	@Override
	public CharSequence getPageTitle(int pos) 
	{
		return categories.get(pos);
	}

}
