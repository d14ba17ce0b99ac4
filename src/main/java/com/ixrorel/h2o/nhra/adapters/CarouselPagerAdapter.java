/*
 * Builds the featured-content carousel from featured.json in the app's private files. The JSON
 * array is read whole, event-results cards are dropped unless results exist, and the remaining
 * cards are sorted by sortPriority. Each page becomes a CarouselItemFragment given its card, its
 * position and the total page count. That count equals the number of kept cards, or 0 when reading
 * or parsing fails.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixrorel.h2o.nhra.fragments.CarouselItemFragment;
import com.ixrorel.h2o.nhra.util.Util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarouselPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Only the one-argument constructor keeps this default; the loading constructor replaces it
	 * with the card count.
	 */
	private int mNumberOfPages = 5;
	ArrayList<JSONObject> mFeaturedContent;
	
	public CarouselPagerAdapter(FragmentManager fm) 
	{
		super(fm);
	}
	
	public CarouselPagerAdapter(FragmentManager fm, int numberOfPages, Context ctx)
	{
		super(fm);
		mNumberOfPages = numberOfPages;
		
		try
		{
			FileInputStream is = ctx.openFileInput("featured.json");
		    StringBuilder sb = new StringBuilder();
	
		    String line = null;
		    BufferedReader br = new BufferedReader(new InputStreamReader(is));
		    while ((line = br.readLine()) != null) 
		    {
		        sb.append(line);
		    }
		    br.close();
		    
		    JSONArray content = new JSONArray(sb.toString());
		    final ArrayList<JSONObject> objects = new ArrayList<JSONObject>(content.length());
		    
		    for(int i = 0; i < content.length() ; i++)
		    {
		    	// A card with no cardType reads as an empty string and is kept. For example,
		    	// [news, eventResults] with no results gives one page.
		    	if(!(content.optJSONObject(i).optString("cardType").equals("eventResults")) || Util.doResultsExist(ctx))
		    	{
		    		objects.add(content.optJSONObject(i));
		    	}
		    }
		    
		    Collections.sort(objects, new Comparator<JSONObject>()
			{

				@Override
				public int compare(JSONObject lhs, JSONObject rhs) {
					// Missing priorities read as 0, so they sort ahead of any positive priority.
					// The sort is stable, so cards with equal priorities keep their file order.
					Integer lhsPriority = lhs.optInt("sortPriority");
					Integer rhsPriority = rhs.optInt("sortPriority");
					return lhsPriority.compareTo(rhsPriority);
				}
			});
		    
		    mFeaturedContent = new ArrayList<JSONObject>(objects);
		    mNumberOfPages = mFeaturedContent.size();
		}
		catch(IOException e)
		{
			e.printStackTrace();
			mNumberOfPages = 0;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			mNumberOfPages = 0;
		}
		
	}

	@Override
	public Fragment getItem(int pos) 
	{
		return CarouselItemFragment.newInstance(mFeaturedContent.get(pos), pos, mNumberOfPages);
	}

	@Override
	public int getCount() 
	{
		return mNumberOfPages;
	}

}
