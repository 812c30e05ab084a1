/*
 * Base of the home tabs: each subclass passes a string resource id to the constructor.
 * onCreateView inflates fragment_tab as a single TextView and shows that string, or keeps the
 * layout's own text when the id is 0.
 */
package com.renvatro.android.smartpanicsNG.features.home.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;

/**
 * Page of a home tab: shows the tab's title (none for 0).
 */
public abstract class TabFragment extends Fragment {

    private final int title;

    protected TabFragment(int title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast holds only while the root of fragment_tab is a TextView.
        TextView view = (TextView) inflater.inflate(R.layout.fragment_tab, container, false);
        if (title != 0)
            view.setText(title);
        return view;
    }
}
