/*
 * Pages through the matchups held in Util's cache, one LiveTimingFragment per position, titling
 * each page with its matchup's time and the last page "LIVE". The most recently constructed
 * adapter is kept in a static field so code without a reference to it can request a refresh
 * through notifyDataChanged.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixrorel.h2o.nhra.fragments.LiveTimingFragment;
import com.ixrorel.h2o.nhra.models.Matchup;
import com.ixrorel.h2o.nhra.util.Util;

import java.text.SimpleDateFormat;
import java.util.List;

public class LiveTimingPagerAdapter extends FragmentStatePagerAdapter {
    private Context mContext;
    private static LiveTimingPagerAdapter sInstance;

    public static LiveTimingPagerAdapter getInstance () {
        return sInstance;
    }

    public LiveTimingPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        sInstance = this;
        mContext = ctx;
    }

    public LiveTimingPagerAdapter(FragmentManager fm) {
        super(fm);
        sInstance = this;
    }

    @Override
    public Fragment getItem(int pos) {
        return LiveTimingFragment.newInstance(pos);
    }

    @Override
    public int getCount() {
        // If reading the cache throws IllegalStateException, the error is logged, a refresh is
        // requested and the pager reports no pages.
        try {
            if (Util.getCachedMatchups() != null)
                return Util.getCachedMatchups().size();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            notifyDataSetChanged();

        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "";
        try {
            List<Matchup> matchups = Util.getCachedMatchups();
            if (matchups != null && matchups.get(position) != null) {
                Matchup m = matchups.get(position);
                SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
                // With three cached matchups, pages 0 and 1 show times such as "3:05 PM" and page
                // 2 shows "LIVE".
                title = (position == getCount() - 1) ? "LIVE" : formatter.format(m.getTimestamp());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            notifyDataSetChanged();
        }
        return title;
    }

    public void notifyDataChanged() {
        ((Activity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
