/*
 * Lists events either as an upcoming schedule or as past results, chosen by the type string given
 * at construction. The constructor copies and sorts the events, then drops past events for
 * "Schedule" or "Tickets" and future events for any other type, reversing the latter so results
 * run opposite to Event's natural order. Each row shows a date range, the event name and, for
 * "Schedule" only, a ticket link whose tap opens the event's ticket URL.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ScheduleResultsAdapter extends BaseAdapter implements View.OnClickListener {
    List<Event> mEvents;
    LayoutInflater mInflater;
    Context mContext;
    String mType;

    public ScheduleResultsAdapter(List<Event> events, Context ctx, String type) {
        // The caller's list is copied, so sorting and filtering never touch it.
        mEvents = new ArrayList<Event>(events);
        Collections.sort(mEvents);
        mInflater = LayoutInflater.from(ctx);
        mContext = ctx;
        mType = type;

        // An event that has started but not yet ended passes both filters, so it appears in the
        // schedule and in the results.
        if (type.equals("Schedule") || type.equals("Tickets"))
            removeAllPastEvents();
        else
            removeAllFutureEvents();
    }

    private void removeAllPastEvents() {
        Date now = new Date();
        // Removals go to a copy while the original is iterated, which avoids a
        // ConcurrentModificationException from changing a list inside its own for-each loop.
        List<Event> tempList = new ArrayList<Event>(mEvents);

        for (Event e : mEvents) {
            if (e.getEventEndDate().getTime() < now.getTime())
                tempList.remove(e);
        }
        mEvents = tempList;
    }

    private void removeAllFutureEvents() {
        Date now = new Date();
        List<Event> tempList = new ArrayList<Event>(mEvents);

        for (Event e : mEvents) {
            if (e.getEventStartDate().getTime() > now.getTime())
                tempList.remove(e);
        }
        mEvents = tempList;
        Collections.reverse(mEvents);
    }

    @Override
    public int getCount() {
        return mEvents.size();
    }

    @Override
    public Object getItem(int pos) {
        return mEvents.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public String getType() {
        return mType;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup container) {
        if (convertView == null)
            convertView = mInflater.inflate(R.layout.list_row_schedule, container, false);

        AQuery aq = new AQuery(convertView);
        Event e = mEvents.get(pos);

        SimpleDateFormat formatter;
        // Start and end in different months give two "MMM dd" labels, each a month abbreviation
        // and day; within one month, days 3 to 6 give the month abbreviation in the first label
        // and "03-06" in the second.
        boolean splitMonth = !doesEventEndInSameMonth(e);
        if (splitMonth) {
            formatter = new SimpleDateFormat("MMM dd");
            aq.id(R.id.tv_start_date).text(formatter.format(e.getEventStartDate()));
            aq.id(R.id.tv_end_date).text(formatter.format(e.getEventEndDate()));
        }
        else {
            SimpleDateFormat monthFormatter = new SimpleDateFormat("MMM");
            monthFormatter.setTimeZone(TimeZone.getDefault());
            SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
            dayFormatter.setTimeZone(TimeZone.getDefault());
            aq.id(R.id.tv_start_date).text(monthFormatter.format(e.getEventStartDate()));
            String dateRange = dayFormatter.format(e.getEventStartDate())
                    + "-" + dayFormatter.format(e.getEventEndDate());
            aq.id(R.id.tv_end_date).text(dateRange);
        }

        aq.id(R.id.tv_start_date).typeface(Util.getFont(NHRAFonts.LIGHT, mContext));
        aq.id(R.id.tv_end_date).typeface(Util.getFont(NHRAFonts.MEDIUM, mContext));
        aq.id(R.id.tv_event_name).text(e.getEventName()).typeface(Util.getFont(NHRAFonts.LIGHT, mContext));

        if (mType.equals("Schedule")) {
            aq.id(R.id.tv_purchase_tickets).typeface(Util.getFont(NHRAFonts.LIGHT, convertView.getContext()));
            // The event is stored as the view's tag so the one shared onClick can tell which row's
            // link was tapped.
            aq.id(R.id.tv_purchase_tickets).clicked(this).tag(e);
        } else {
            aq.id(R.id.tv_purchase_tickets).gone();
        }

        return convertView;
    }

    boolean doesEventEndInSameMonth(Event e) {
        // Both dates are read through Calendar in the default time zone, and the result decides
        // which date layout getView uses.
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(e.getEventStartDate());

        Calendar endCal = Calendar.getInstance();
        endCal.setTime(e.getEventEndDate());

        return startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH);
    }

    @Override
    public void onClick(View v) {
        Event e = (Event) v.getTag();
        String url = e.getTicketURL();

        // A null or empty ticket URL makes the tap do nothing.
        if (url != null && url.length() > 0) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mContext.startActivity(i);
        }
    }
}
