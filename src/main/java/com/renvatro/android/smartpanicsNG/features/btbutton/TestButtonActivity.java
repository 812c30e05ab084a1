/*
 * Counts the button presses that arrive as local broadcasts while this screen is in the
 * foreground. ButtonService.TEST_MODE is switched on in onResume and off in onPause, so the flag
 * is only set while the count is visible.
 */
package com.renvatro.android.smartpanicsNG.features.btbutton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.service.ButtonService;

/**
 * While shown, the button service only reports presses (TEST_MODE) and this screen counts them.
 */
public class TestButtonActivity extends RenvaTroActivity {

    private TextView textViewTest;
    /**
     * Not saved across recreation, so the count starts again at 0 when the activity is rebuilt.
     */
    private int presses = 0;

    private final BroadcastReceiver pressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast counts as one press: after the third one the text is formatted with
            // 3.
            presses++;
            textViewTest.setText(getString(R.string.bt_btn_test_received, presses));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_bt);
        setBackgroundImage();
        findAndInitViews();
    }

    @Override
    protected void findAndInitViews() {
        textViewTest = (TextView) findViewById(R.id.textViewTestBt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ButtonService.TEST_MODE = true;
        // The action string must match the sender's exactly, spelling included. The local manager
        // only delivers broadcasts sent inside this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(pressReceiver, new IntentFilter("PANIC_BUTTON_CLIKED"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undone here rather than in onDestroy so that test mode never outlives the visible
        // screen.
        ButtonService.TEST_MODE = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pressReceiver);
    }
}
