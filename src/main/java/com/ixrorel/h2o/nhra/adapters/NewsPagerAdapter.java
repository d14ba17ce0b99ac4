/*
 * Shows three news pages, each a NewsListFragment given its tab title in lower case ("news",
 * "notebook", "blogs"); FragmentPagerAdapter keeps visited pages' fragments in memory rather than
 * rebuilding them.
 */
package com.ixrorel.h2o.nhra.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixrorel.h2o.nhra.fragments.NewsListFragment;

public class NewsPagerAdapter extends FragmentPagerAdapter {
    public static final String[] TITLES = new String[] {"News", "Notebook", "Blogs"};

    public NewsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return NewsListFragment.newInstance(TITLES[position].toLowerCase());
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
