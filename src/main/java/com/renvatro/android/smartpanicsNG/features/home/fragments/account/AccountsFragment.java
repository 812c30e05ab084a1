package com.renvatro.android.smartpanicsNG.features.home.fragments.account;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.fragments.TabFragment;

/**
 * Tab of the user's accounts.
 */
public class AccountsFragment extends TabFragment {

    public AccountsFragment() {
        super(R.string.accounts);
    }

    /**
     * Nothing of this tab depends on the login data yet.
     */
    public void refreshUI() {
    }
}
