/*
 * Event schedule and results screen: two action-bar tabs share one list. Selecting a tab swaps in
 * a ScheduleResultsAdapter of type "Schedule" or "Results" and logs an analytics event. A row
 * click opens either the event's schedule or its qualifiers and ladders screen. Tabs are added in
 * onResume and removed in onPause, so they exist only while this screen is showing. An
 * interstitial is loaded at creation and shown on a click counter kept in "InterstitialPrefs".
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.ScheduleResultsAdapter;
import com.ixrorel.h2o.nhra.core.NHRAApplication;
import com.ixrorel.h2o.nhra.models.Event;
import com.ixrorel.h2o.nhra.util.NHRAFonts;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra.util.analytics.Params;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.tapit.adview.AdInterstitialView;

import java.util.ArrayList;
import java.util.Map;

public class ScheduleResultsFragment extends Fragment implements AdapterView.OnItemClickListener,
                                                                ActionBar.TabListener {
    private AQuery aq;
    /**
     * Created and loaded in onActivityCreated, then shown from onItemClick.
     */
    AdInterstitialView interstitialAd;

    public static ScheduleResultsFragment newInstance() {
        return new ScheduleResultsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.frag_scheduleresults, null);
        aq = new AQuery(mainLayout);
        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        interstitialAd = new AdInterstitialView(getActivity(),
                Integer.toString(Util.getInterstitialZoneId(getActivity())));
        // Loaded ahead of time so an ad is available when a click triggers showInterstitial.
        interstitialAd.load();

        aq.id(R.id.lv_schedule_results).getListView().setOnItemClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Two tabs are added on every resume. onPause removes them all, so there are two again
        // each time. Adding the first tab selects it, which calls onTabSelected and fills the
        // list.
        ab.addTab(ab.newTab().setTabListener(this));
        ab.addTab(ab.newTab().setTabListener(this));
        ab.setTitle("Event Schedule");

        String[] tabNames = { "Schedule", "Results" };
        // tabNames is indexed by tab position, which lines up because exactly two tabs exist here.
        for (int i = 0; i < ab.getTabCount(); i++) {

            View customView = LayoutInflater.from(getActivity()).inflate(R.layout.action_bar_title, null);
            TextView title = (TextView) customView.findViewById(R.id.tv_tab_title);
            title.setText(tabNames[i]);
            title.setTypeface(Util.getFont(NHRAFonts.REGULAR, getActivity()));

            // The custom view applies the app font to the tab label.
            ab.getTabAt(i).setCustomView(customView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionBar ab = ((ActionBarActivity) getActivity()).getSupportActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        // Pairs with the addTab calls in onResume. Without it, each resume would add two more
        // tabs.
        ab.removeAllTabs();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        ArrayList<Event> allEvents = Event.getCachedEvents(getActivity());
        Map<String, String> map = null;
        // Both tabs use the same cached event list; only the adapter type and the analytics
        // section differ.
        switch (tab.getPosition()) {
        case 0:
            aq.id(R.id.lv_schedule_results).adapter(new ScheduleResultsAdapter(allEvents, getActivity(), "Schedule"));
            map = Params.buildParameter((String) Params.fetchResourcesParam(R.string.analytics_event_section),
                    (String) Params.fetchResourcesParam(R.string.analytics_event_schedule_and_results_section_schedule));
            break;
        case 1:
            aq.id(R.id.lv_schedule_results).adapter(new ScheduleResultsAdapter(allEvents, getActivity(), "Results"));
            map = Params.buildParameter((String) Params.fetchResourcesParam(R.string.analytics_event_section),
                    (String) Params.fetchResourcesParam(R.string.analytics_event_schedule_and_results_section_results));
            break;
        }
        
        // Logged on every selection, including the automatic one when the tabs are added.
        PwAnalyticsModule.addEventWithParameters(NHRAApplication.getAppContext(),
                (String) Params.fetchResourcesParam(R.string.analytics_event_schedule_and_results), map);

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
        SharedPreferences prefs = getActivity().getSharedPreferences("InterstitialPrefs", Context.MODE_PRIVATE);
        // Worked count: stored values 0, 1, 2 are written back as 1, 2, 3. When 3 is read, 3 + 1
        // == 4 shows the ad and removes the key, so the next read defaults to 0. For ad-free users
        // the else branch keeps writing 4, 5 and so on.
        int scheduleShown = prefs.getInt("schedule", 0);
        // Show an interstitial on every fourth click unless ads were bought off
        if (((scheduleShown + 1) == 4) && !Util.hasUserBoughtNoAds(getActivity())) {
            interstitialAd.showInterstitial();
            prefs.edit().remove("schedule").commit();
        } else {
            prefs.edit().putInt("schedule", scheduleShown + 1).commit();
        }
        // The adapter's type, not the tab position, decides where a click goes.
        ScheduleResultsAdapter adapter = (ScheduleResultsAdapter) aq.id(R.id.lv_schedule_results).getListView()
                .getAdapter();
        if (adapter.getType().equals("Schedule")) {
            Event e = (Event) av.getItemAtPosition(pos);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Replaces the main content with this event's schedule and adds it to the back stack,
            // so Back returns here. onPause then clears the tabs and onResume rebuilds them.
            ft.replace(R.id.content_frame, EventScheduleFragment.newInstance(e.getEventCode()));
            ft.addToBackStack(null);
            ft.commit();
        } else {
            Event e = (Event) av.getItemAtPosition(pos);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Receives the whole Event, but newInstance keeps only its code in the arguments.
            ft.replace(R.id.content_frame, QualifiersResultsFragment.newInstance(e));
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
