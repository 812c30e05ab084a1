/*
 * Adds no behaviour of its own; unlike the other tabs it declares no refreshUI, and it only hands
 * TabFragment the videos_android string resource.
 */
package com.renvatro.android.smartpanicsNG.features.videorecord;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.home.fragments.TabFragment;

/**
 * Tab of the cameras.
 */
public class VideosFragment extends TabFragment {

    public VideosFragment() {
        super(R.string.videos_android);
    }
}
