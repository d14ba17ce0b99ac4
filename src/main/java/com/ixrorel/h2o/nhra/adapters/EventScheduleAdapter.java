/*
 * Lists schedule items under sticky day headers. Each row shows the start time, the end time when
 * one is set, and the title, with a side line in the emphasis color while the current time falls
 * inside the item. Headers show the weekday and date of the row's start. getHeaderId gives every
 * item starting on the same local day one id by flooring the start to midnight. Rows are not
 * clickable, since isEnabled returns false for every position.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.EventItem;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class EventScheduleAdapter extends BaseAdapter implements
		StickyListHeadersAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<EventItem> mItems;
	
	public EventScheduleAdapter(ArrayList<EventItem> items, Context ctx)
	{
		mItems = items;
		
		mInflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount()
	{
		return mItems.size();
	}

	@Override
	public Object getItem(int pos)
	{
		return mItems.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup container)
	{
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_row_event_item,
					container, false);
		}
		
		EventItem e = mItems.get(pos);
	
		AQuery aq = new AQuery(convertView);

		// Times print in 12-hour form in the device's time zone; for example, 14:05 prints as 2:05
		// PM.
		SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
		
		formatter.setTimeZone(TimeZone.getDefault());
		
		Date currentDate = new Date();
		// Both bounds are strict, so at exactly the start or end time the line stays gray.
		if(e.getItemStart() != null && e.getItemEnd() != null && currentDate.getTime() > e.getItemStart().getTime() && currentDate.getTime() < e.getItemEnd().getTime())
		{
			aq.id(R.id.v_current_date_line).getView().setBackgroundColor(convertView.getContext().getResources().getColor(R.color.emphasis));
		}
		else
		{
			aq.id(R.id.v_current_date_line).getView().setBackgroundColor(convertView.getContext().getResources().getColor(R.color.bg_gray));
		}
		aq.id(R.id.tv_start_date).text(formatter.format(e.getItemStart())).typeface(Util.getFont(NHRAFonts.REGULAR, convertView.getContext()));
		// A null end, or one at or before the epoch, clears the text so a recycled row does not
		// keep an old end time.
		if(e.getItemEnd() != null && e.getItemEnd().after(new Date(0)))
		{
			aq.id(R.id.tv_end_date).text(formatter.format(e.getItemEnd())).typeface(Util.getFont(NHRAFonts.REGULAR, convertView.getContext()));
		}
		else
		{
			aq.id(R.id.tv_end_date).text(null);
		}
		aq.id(R.id.tv_event_name).text(e.getItemTitle()).typeface(Util.getFont(NHRAFonts.LIGHT, convertView.getContext()));
		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position)
	{
		return false;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.event_list_header, parent, false);
		}
		EventItem item = mItems.get(position);
		// Prints the full weekday and month names followed by the day number without padding.
		SimpleDateFormat formatter = new SimpleDateFormat("EEEE, MMMM d");
		AQuery aq = new AQuery(convertView);
		aq.id(R.id.tv_event_header).text(formatter.format(item.getItemStart()));		
		aq.id(R.id.tv_event_header).typeface(Util.getFont(NHRAFonts.REGULAR, convertView.getContext()));
		return convertView;
	}

	/**
	 * Remember that these have to be static, position=1 should always return the same Id that is.
	 */
	@Override
	public long getHeaderId(int position)
	{
		EventItem item = mItems.get(position);
		
		// The header id is the start's local midnight in milliseconds, so items at 9:00 AM and
		// 6:30 PM on the same day share one header.
		return floorDate(item.getItemStart()).getTime();
	}
	
	/**
	 * Zeroes the hour, minute, second and millisecond in the default time zone, returning the
	 * start of the same calendar day.
	 */
	Date floorDate(Date date) {
		  Calendar cal = Calendar.getInstance();
		  cal.setTime(date);
		  cal.set(Calendar.HOUR_OF_DAY,0);
		  cal.set(Calendar.MINUTE,0);
		  cal.set(Calendar.SECOND,0);
		  cal.set(Calendar.MILLISECOND,0);
		  return cal.getTime();
		}
}
