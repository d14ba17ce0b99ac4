/*
 * Supplies one ladder page per racing category for a single event, each page a LaddersListFragment
 * built from the event and that category's title.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixrorel.h2o.nhra.fragments.LaddersListFragment;

public class LaddersPagerAdapter extends FragmentStatePagerAdapter {
    public static String[] TITLES = new String[] {"Funny Car", "Pro Stock", "Top Fuel", "Pro Stock Motorcycle"};
    private String mEvent;

    public LaddersPagerAdapter(String event, FragmentManager fm) {
        super(fm);
        mEvent = event;
    }

    @Override
    public Fragment getItem(int pos) {
        return LaddersListFragment.newInstance(mEvent, TITLES[pos]);
    }

    @Override
    public int getCount() {
        // Must match the length of TITLES, since getItem and getPageTitle index TITLES by
        // position.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
