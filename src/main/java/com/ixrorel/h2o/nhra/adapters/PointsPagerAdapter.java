/*
 * Supplies one standings page per racing category, each a PointsListFragment built from that
 * category's title; FragmentStatePagerAdapter may destroy off-screen page fragments, keeping their
 * saved state, and calls getItem again when they return.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.ixrorel.h2o.nhra.fragments.PointsListFragment;

public class PointsPagerAdapter extends FragmentStatePagerAdapter {
    public static String[] TITLES = new String[] {"Funny Car", "Pro Stock", "Top Fuel", "Pro Stock Motorcycle"};

    public PointsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int pos) {
        return PointsListFragment.newInstance(TITLES[pos]);
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
