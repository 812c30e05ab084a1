package com.renvatro.android.smartpanicsNG.features.home.fragments.empty;

import com.renvatro.android.smartpanicsNG.features.home.fragments.TabFragment;

/**
 * Blank page shown when no tab is enabled.
 */
public class EmptyFragment extends TabFragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    public EmptyFragment() {
        super(0);
    }
}
