/*
 * Serves the setup wizard's fragments from the caller's list, so a page's position equals its
 * index in that list.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the button setup wizard, in the order given.
 */
public class ConfigurationPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public ConfigurationPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // Keeps the caller's list itself, so the list must not change while the pager uses it.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter asks for a page only when the fragment manager doesn't already hold
        // it.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
