/*
 * Serves a ViewPager from two arrays that bindData sets together: the fragment at each position
 * and the title at the same index. Until bindData runs there are no pages.
 */
package com.common.adpter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages over a fixed set of fragments, titled by the same index.
 */
public class AdapterViewPager extends FragmentPagerAdapter {

    private String[] mTitles;
    private Fragment[] mFragments;

    public AdapterViewPager(FragmentManager fm) {
        super(fm);
    }

    /**
     * getPageTitle reads titles by the same position as the fragments, so titles needs at least as
     * many entries as fragments.
     */
    public void bindData(String[] titles, Fragment... fragments) {
        mTitles = titles;
        mFragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        // The count comes only from the fragments.
        return mFragments == null ? 0 : mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
