/*
 * Shows one event, looked up by the code passed in the arguments: its name, location, image, a
 * ticket button, a date range with start time, and its schedule in a list with sticky headers. The
 * schedule items are reloaded only when the event has none loaded. The fragment instance is kept
 * across configuration changes, but its views are built again each time.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.EventScheduleAdapter;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra.views.NHRATypefaceSpan;
import com.ixrorel.h2o.nhra_free.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EventScheduleFragment extends Fragment {

    private AQuery aq;

    /**
     * setRetainInstance keeps this instance alive across configuration changes such as rotation;
     * onCreateView and onActivityCreated still run again and rebuild the views.
     */
    public static EventScheduleFragment newInstance(String eventCode) {
        Bundle args = new Bundle();
        args.putString("event", eventCode);
        EventScheduleFragment frag = new EventScheduleFragment();
        frag.setArguments(args);
        frag.setRetainInstance(true);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainLayout = inflater.inflate(R.layout.frag_event_schedule, null);
        aq = new AQuery(mainLayout);

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        final Event e = Event.getEventWithCode(getActivity(), args.getString("event"));

        // The schedule is reloaded only when the event has no items, whether the list is null or
        // empty; an already loaded list is reused.
        if (e.getEventItems() == null || e.getEventItems().size() == 0)
            e.reloadEventItems(getActivity());

        aq.id(R.id.tv_event_name).text(e.getEventName()).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));
        aq.id(R.id.tv_event_location).text(e.getEventLocation()).typeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));

        aq.id(R.id.iv_event_image).image(e.getEventImage());

        aq.id(R.id.tv_event_schedule).typeface(Util.getFont(NHRAFonts.CONDENSED_BOLD, getActivity()));

        Spannable btnText = new SpannableString("Purchase Tickets");
        // The span covers the whole label, from 0 to its length, so all of the button text uses
        // the light font.
        btnText.setSpan(new NHRATypefaceSpan(Util.getFont(NHRAFonts.LIGHT, getActivity())), 0, btnText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aq.id(R.id.btn_purchase_tickets).text(btnText).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the ticket URL in whichever app handles a view intent for it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(e.getTicketURL()));
                startActivity(i);
            }
        });

        // Both formatters use the device's time zone; a start of Aug 14 at 13:00 and an end of Aug
        // 17 give "Aug 14 - Aug 17 @ 1:00 PM".
        SimpleDateFormat formatter = new SimpleDateFormat("MMM d");
        formatter.setTimeZone(TimeZone.getDefault());
        SimpleDateFormat hourFormatter = new SimpleDateFormat("h:mm a");
        hourFormatter.setTimeZone(TimeZone.getDefault());

        String dateString = String.format("%s - %s @ %s", formatter.format(e.getEventStartDate()), formatter.format(e.getEventEndDate()), hourFormatter.format(e.getEventStartDate()));
        aq.id(R.id.tv_event_date).text(dateString);

        StickyListHeadersListView listView = (StickyListHeadersListView)aq.id(R.id.lv_event_schedule).getView();
        // The event's items, possibly just reloaded above, feed the schedule adapter.
        listView.setAdapter(new EventScheduleAdapter(e.getEventItems(), getActivity()));

        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        // Standard navigation mode turns off any tab or list navigation left on the action bar by
        // another screen.
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }
}
