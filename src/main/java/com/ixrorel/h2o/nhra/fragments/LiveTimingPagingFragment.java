/*
 * Shows live timing pages in a pager and keeps asking the sync service to refresh while the screen
 * is visible. onCreateView records an analytics event. onActivityCreated registers this fragment
 * as a listener of the sync service, sets the pager adapter, and opens the last page. onResume
 * starts a timer that starts the service right away and then every two seconds, and onPause
 * cancels it, so requests are sent only between resume and pause. Both listener callbacks have
 * empty bodies.
 */
package com.ixrorel.h2o.nhra.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.ixrorel.h2o.nhra.adapters.LiveTimingPagerAdapter;
import com.ixrorel.h2o.nhra.core.NHRAApplication;
import com.ixrorel.h2o.nhra.models.Matchup;
import com.ixrorel.h2o.nhra.services.LiveTimingSyncService;
import com.ixrorel.h2o.nhra.util.Util;
import com.ixrorel.h2o.nhra_free.R;
import com.dorvofen.analytics.PwAnalyticsModule;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the Live Timing data in a view pager and keeps the sync service running
 * while the fragment is resumed.
 */
public class LiveTimingPagingFragment extends Fragment implements LiveTimingSyncService.LiveTimingUpdatedListener {

    private AQuery aq;
    /**
     * Estimated page count, used only to choose which page opens first.
     */
    private int mCount;
    Timer mTimer;

    public static LiveTimingPagingFragment newInstance() {
        return new LiveTimingPagingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainLayout = inflater.inflate(R.layout.frag_points, null);
        aq = new AQuery(mainLayout);

        PwAnalyticsModule.addEvent(NHRAApplication.getAppContext(),
                getResources().getString(R.string.analytics_event_live_timing_launched));

        return mainLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With 3 cached matchups mCount is 3 and the pager opens at index 2; with no cache it
        // falls back to 5 and opens at index 4.
        mCount = Util.getCachedMatchups() != null ? Util.getCachedMatchups().size() : 5;

        ViewPager vp = (ViewPager) aq.id(R.id.vp_points).getView();

        // Registers this fragment with the service so updates arrive through timingUpdated and
        // multipleTimingUpdated.
        LiveTimingSyncService.addListener(this);

        vp.setAdapter(new LiveTimingPagerAdapter(getChildFragmentManager(), getActivity()));

        //Start on the last tab
        vp.setCurrentItem(mCount - 1);

        TitlePageIndicator tpi = (TitlePageIndicator) aq.id(R.id.vpi_titles).getView();
        // The indicator gets the same index as the pager, so the highlighted title matches the
        // page shown.
        tpi.setViewPager(vp, mCount - 1);

        //Hide the bannerAd in Live Timing
        aq.id(R.id.bannerAd).gone();
    }

    @Override
    public void onResume() {
        super.onResume();

        mTimer = new Timer();
        // The task runs on the timer's background thread. Each tick sends one more start request,
        // which Android delivers to the already running service instead of creating a second
        // instance.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getActivity().startService(
                        new Intent(getActivity(), LiveTimingSyncService.class));
            }
        }, 0, 2000);

    }

    @Override
    public void onPause() {
        super.onPause();

        // A cancelled Timer cannot be scheduled again, which is why onResume always builds a new
        // one.
        if (mTimer != null) {
            mTimer.cancel();
        }

    }

    @Override
    public void timingUpdated(Matchup m) {
    }

    @Override
    public void multipleTimingUpdated(ArrayList<Matchup> matchups) {

    }
}
