/*
 * Screen for sending one alert. It reads the alert's name and code from the launching intent and
 * shows the name. The send button hands the code, name and the result TextView to
 * MapAlarmsActivity.sendAlarm.
 */
package com.renvatro.android.smartpanicsNG.features.talerts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.base.MyBaseActivity;

/**
 * Shows the alert named by EXTRA_NAME; the send button sends EXTRA_ALERT_CODE the way
 * MapAlarmsActivity sends alarms.
 */
public class AlertaComposeActivity extends MyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alerta_compose);
        setBackgroundImage();

        // Both extras are read once here; a missing extra gives null, which goes on to sendAlarm
        // unchanged.
        final String name = getIntent().getStringExtra("EXTRA_NAME");
        final String code = getIntent().getStringExtra("EXTRA_ALERT_CODE");
        final TextView textResult = (TextView) findViewById(R.id.alerta_compose_txt_result);
        ((TextView) findViewById(R.id.alerta_compose_txt_name)).setText(name);

        findViewById(R.id.alerta_compose_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MapAlarmsActivity.sendAlarm(AlertaComposeActivity.this, code, name, textResult);
            }
        });
    }
}
