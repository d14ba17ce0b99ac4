/*
 * Lists one category of an event's ladder under sticky headers. newInstance stores the event code
 * and category in the arguments under "event" and "category". onActivityCreated reads them back,
 * looks up the event by its code, loads that event's ladder, and gives the ladder and category to
 * the list adapter, which picks the rows to show.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.LaddersListAdapter;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.models.Ladder;
import com.ixrorel.h2o.nhra_free.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class LaddersListFragment extends Fragment {

    AQuery aq;

    /**
     * Both keys must match the ones read in onActivityCreated.
     */
    public static LaddersListFragment newInstance(String event, String category) {
        Bundle args = new Bundle();
        args.putString("event", event);
        args.putString("category", category);

        LaddersListFragment frag = new LaddersListFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.frag_ladders, null);
        aq = new AQuery(mainLayout);
        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The event and its ladder are looked up each time the activity is created, so the list
        // shows the data stored at that moment.
        Event e = Event.getEventWithCode(getActivity(), getArguments().getString("event"));
        Ladder l = Ladder.getLadderForEvent(getActivity(), e);
        String category = getArguments().getString("category");

        StickyListHeadersListView listView = (StickyListHeadersListView) aq.id(R.id.lv_ladders).getView();
        // Lets list rows scroll beneath the pinned header instead of stopping below it.
        listView.setDrawingListUnderStickyHeader(true);
        listView.setAdapter(new LaddersListAdapter(l, category, getActivity()));

    }
}
