/*
 * Messages tab: only shows the messages title through TabFragment, with no behaviour of its own.
 */
package com.renvatro.android.smartpanicsNG.features.inbox;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.fragments.TabFragment;

/**
 * Tab of the received messages.
 */
public class InboxMainFragment extends TabFragment {

    public InboxMainFragment() {
        super(R.string.messages);
    }
}
