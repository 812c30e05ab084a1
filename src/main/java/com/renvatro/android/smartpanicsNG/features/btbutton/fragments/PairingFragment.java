/*
 * Wizard page with the pairing layout, built through newInstance with no arguments.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvatro.android.smartpanicsNG.R;

/**
 * Wizard page where the scan runs: ConfigurationActivity writes its state into textPairing.
 */
public class PairingFragment extends Fragment {

    public static PairingFragment newInstance() {
        return new PairingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the ViewPager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_pairing, container, false);
    }
}
