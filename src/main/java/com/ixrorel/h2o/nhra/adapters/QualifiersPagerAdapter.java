/*
 * Supplies one qualifying page per racing category for one event, passing QualifiersListFragment
 * the event code and the category title in upper case, such as "FUNNY CAR".
 */
package com.ixrorel.h2o.nhra.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixrorel.h2o.nhra.fragments.QualifiersListFragment;

public class QualifiersPagerAdapter extends FragmentPagerAdapter {
    public static String[] TITLES = new String[] {"Funny Car", "Pro Stock", "Top Fuel", "Pro Stock Motorcycle"};

    private String mEventCode;

    public QualifiersPagerAdapter(FragmentManager fm, String eventCode) {
        super(fm);
        mEventCode = eventCode;
    }

    @Override
    public Fragment getItem(int pos) {
        return QualifiersListFragment.newInstance(mEventCode, TITLES[pos].toUpperCase());
    }

    @Override
    public int getCount() {
        // Kept equal to the length of TITLES, since pages index TITLES by position.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
