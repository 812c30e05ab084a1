package com.renvatro.android.smartpanicsNG.features.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.renvatro.android.smartpanicsNG.R;

/**
 * Base of the screens that find their views in findAndInitViews and show a loading dialog while
 * they wait for the server.
 */
public abstract class RenvaTroActivity extends MyBaseActivity {

    protected ProgressDialog loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = new ProgressDialog(this);
        loading.setMessage(getString(R.string.loading));
        loading.setCancelable(false);
    }

    abstract protected void findAndInitViews();
}
