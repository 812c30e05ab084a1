package com.renvatro.android.smartpanicsNG.features.home.fragments;

import com.renvatro.android.smartpanicsNG.R;

/**
 * Tab of the user's vehicles.
 */
public class MovilesFragment extends TabFragment {

    public MovilesFragment() {
        super(R.string.my_vehicles);
    }

    /**
     * Nothing of this tab depends on the login data yet.
     */
    public void refreshUI() {
    }
}
