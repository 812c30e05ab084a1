package com.renvatro.android.smartpanicsNG.features.home.fragments.group;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.fragments.TabFragment;

/**
 * Tab of the user's group.
 */
public class GroupFragment extends TabFragment {

    public GroupFragment() {
        super(R.string.groups);
    }

    /**
     * Nothing of this tab depends on the login data yet.
     */
    public void refreshUI() {
    }
}
