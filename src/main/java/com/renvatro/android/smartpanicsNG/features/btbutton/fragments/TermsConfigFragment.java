/*
 * Wizard page with the terms layout, built through newInstance with no arguments.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvatro.android.smartpanicsNG.R;

/**
 * First wizard page: the terms of use of the button.
 */
public class TermsConfigFragment extends Fragment {

    public static TermsConfigFragment newInstance() {
        return new TermsConfigFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the ViewPager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_terms_config, container, false);
    }
}
