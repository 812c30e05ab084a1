/*
 * Alerts tab: only shows the alerts title through TabFragment, with no behaviour of its own.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments.alerts;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.fragments.TabFragment;

/**
 * Tab of the extra alerts.
 */
public class AlertsFragment extends TabFragment {

    public AlertsFragment() {
        super(R.string.alerts);
    }
}
