/*
 * Wizard page with the pre-pairing layout, built through newInstance with no arguments.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvatro.android.smartpanicsNG.R;

/**
 * Second wizard page: how to get the button ready for pairing.
 */
public class PrePairingFragment extends Fragment {

    public static PrePairingFragment newInstance() {
        return new PrePairingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the ViewPager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_pre_pairing, container, false);
    }
}
