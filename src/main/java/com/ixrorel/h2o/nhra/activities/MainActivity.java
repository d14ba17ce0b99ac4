/*
 * Chooses the first screen shown in the content frame: a driver detail page when the launching
 * intent names a driver, live timing when an event is under way, and otherwise the main page. It
 * also marks the matching drawer row as selected.
 */
package com.ixrorel.h2o.nhra.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixrorel.h2o.nhra.adapters.DrawerListAdapter;
import com.ixrorel.h2o.nhra.fragments.DriverDetailFragment;
import com.ixrorel.h2o.nhra.fragments.LiveTimingPagingFragment;
import com.ixrorel.h2o.nhra.fragments.MainFragment;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra_free.R;

public class MainActivity extends DrawerActivity 
{		
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentById(R.id.content_frame);
		// A fragment is already in the frame when the activity is recreated after a configuration
		// change. Replacing the fragment only on first creation keeps the restored one from being
		// thrown away.
		if(f == null)
		{
			Bundle extras = getIntent().getExtras();
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			
			if(extras != null && extras.containsKey("driver"))
			{
				String driverId = extras.getString("driver");
				ft.replace(R.id.content_frame, DriverDetailFragment.newInstance(driverId));
				((DrawerListAdapter)(mDrawerList.getAdapter())).setSelectedFragmentIdx(7);
			}
			else if(Event.isEventHappeningNow(this))
			{
				ft.replace(R.id.content_frame, LiveTimingPagingFragment.newInstance());
				((DrawerListAdapter)(mDrawerList.getAdapter())).setSelectedFragmentIdx(0);
			}
			else
			{
				ft.replace(R.id.content_frame, MainFragment.newInstance());
				((DrawerListAdapter)(mDrawerList.getAdapter())).setSelectedFragmentIdx(1);
			}
			ft.commit();
		}
	}
}
