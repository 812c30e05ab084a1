/*
 * Entry screen that ties server setup, login, the home tabs and alarm launching together. onCreate
 * registers the widget and NAK receiver and asks for permissions. It then either shows the setup
 * form, when no server IP is stored, or starts any alarm requested by the launching intent and
 * calls login. A successful login loads modules and geofences and builds the tabs in showHome. A
 * failed one goes back to the form, or shows the tabs anyway when an earlier login answer exists.
 * The alarm methods all end in startMapAlarm with codes taken from AppConfigData, and onDestroy
 * undoes the receiver, the pending login and the dialog.
 */
package com.renvatro.android.smartpanicsNG.features.flowinit;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.alarmiamhere.MapAlarmsActivity;
import com.renvatro.android.smartpanicsNG.features.base.RenvaTroActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ButtonHomeActivity;
import com.renvatro.android.smartpanicsNG.features.btbutton.ConfigurationActivity;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetGeofencesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.GetModulesUseCase;
import com.renvatro.android.smartpanicsNG.features.common.usecase.NetworkResponseListener;
import com.renvatro.android.smartpanicsNG.features.common.usecase.TryLoginUseCase;
import com.renvatro.android.smartpanicsNG.features.home.HomeViewPagerAdapter;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmaModel;
import com.renvatro.android.smartpanicsNG.features.home.fragments.alarms.AlarmasFragment;
import com.renvatro.android.smartpanicsNG.features.talerts.AlertaComposeActivity;
import com.renvatro.android.smartpanicsNG.features.talerts.ShowWebViewActivity;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.sharedpreferences.btbuttonpref.BtButtonSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.Constants;
import com.renvatro.android.smartpanicsNG.utils.ImageDownloadAsyncTaskListener;

/**
 * Launcher. Asks for the server the first time, logs in and shows the home tabs. Alarms asked for
 * by the widget ("alarm_to_send") or the panic button (EXTRA_FROM_BUTTON) are started at once.
 */
public class SplashActivity extends RenvaTroActivity implements AlarmasFragment.OnAlarmasInteractionListener,
        ImageDownloadAsyncTaskListener {

    /**
     * Both actions are matched as exact strings, so they must equal what the senders use.
     */
    private static final String WIDGET_ALARM_BROADCAST = "com.renvatro.android.barrioseguro.WIDGET_ALARM_BROADCAST";
    private static final String NAK_BROADCAST = "com.renvatro.android.barrioseguro.NAK_BROADCAST";

    private View layoutSetup;
    private EditText editIp;
    private EditText editPort;
    private EditText editPhone;
    private EditText editName;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TryLoginUseCase tryLoginUseCase;
    /**
     * Time when onCreate started an alarm from the intent; it stays 0 when no alarm was started
     * that way.
     */
    private long alarmStartedAt;

    /**
     * The widget starts this screen and also broadcasts its alarm a second later; the broadcast is
     * what reaches a screen that was already open, so an alarm just started here is not repeated.
     * "I am here" opens its own screen from the widget. After the unallocated-account dialog
     * (NAK) the setup form is shown again.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the loading dialog and shows the setup form again, so the user can change the
            // server data.
            if (NAK_BROADCAST.equals(intent.getAction())) {
                loading.dismiss();
                layoutSetup.setVisibility(View.VISIBLE);
                return;
            }
            String alarm = intent.getStringExtra("alarm_to_send");
            // Example: an alarm started here at t is broadcast again at t+1000 ms, which is under
            // 5000, so it is skipped. With alarmStartedAt still 0 the difference is huge, and the
            // broadcast alarm starts.
            if (System.currentTimeMillis() - alarmStartedAt > 5000 && !Constants.I_AM_HERE.equals(alarm)) {
                startAlarm(alarm);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        setBackgroundImage();
        findAndInitViews();
        IntentFilter filter = new IntentFilter(WIDGET_ALARM_BROADCAST);
        filter.addAction(NAK_BROADCAST);
        // Registered in onCreate and unregistered in onDestroy, so broadcasts arrive even while
        // the screen is in the background.
        registerReceiver(receiver, filter);
        // Sending alarms needs these at run time from Android 6 on.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION}, 1);

        // A null IP means the server was never set up, so neither a login nor an alarm is
        // attempted yet.
        if (RenvaTroApplication.getAppServerData().getIp() == null) {
            layoutSetup.setVisibility(View.VISIBLE);
        } else {
            // Only on a fresh start: after recreation the same intent would otherwise launch the
            // alarm a second time.
            if (savedInstanceState == null) {
                String alarm = getIntent().getStringExtra("alarm_to_send");
                // A press on the panic button overrides the widget extra with the action stored
                // for the button.
                if (getIntent().getBooleanExtra("EXTRA_FROM_BUTTON", false)) {
                    alarm = BtButtonSharedPreferenceRepository.getBtButtonAction();
                }
                if (alarm != null) {
                    // The time is stored before the alarm starts, so the receiver's five-second
                    // window covers the widget's follow-up broadcast.
                    alarmStartedAt = System.currentTimeMillis();
                    startAlarm(alarm);
                }
            }
            // The login runs whether or not an alarm was started, and it doesn't wait for the
            // alarm screen.
            login();
        }
    }

    @Override
    protected void findAndInitViews() {
        layoutSetup = findViewById(R.id.splash_lay_setup);
        editIp = (EditText) findViewById(R.id.splash_edit_ip);
        editPort = (EditText) findViewById(R.id.splash_edit_port);
        editPhone = (EditText) findViewById(R.id.splash_edit_phone);
        editName = (EditText) findViewById(R.id.splash_edit_name);
        viewPager = (ViewPager) findViewById(R.id.splash_pager);
        tabLayout = (TabLayout) findViewById(R.id.splash_tabs);

        findViewById(R.id.splash_btn_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four fields are trimmed and saved together before anything uses them.
                RenvaTroApplication.getAppContext().setIpPort(editIp.getText().toString().trim(),
                        editPort.getText().toString().trim(), editName.getText().toString().trim(),
                        editPhone.getText().toString().trim());
                // The client keeps the address it was built with: build it again for this one.
                RetrofitClient.restartRetrofit();
                layoutSetup.setVisibility(View.GONE);
                // Logs in at once with the new data, so a failure brings the form back through
                // onError.
                login();
            }
        });
    }

    private void login() {
        loading.show();
        // Kept in a field so onDestroy can cancel the login; each login call replaces the previous
        // use case.
        tryLoginUseCase = new TryLoginUseCase(this, new NetworkResponseListener() {
            @Override
            public void onSuccess(int code) {
                loading.dismiss();
                // Both requests are started with null listeners, so their results are not reported
                // back to this screen.
                new GetModulesUseCase().execute(null);
                new GetGeofencesUseCase().getGeofences(null);
                showHome();
            }

            @Override
            public void onError() {
                loading.dismiss();
                Toast.makeText(SplashActivity.this, R.string.login_error, Toast.LENGTH_LONG).show();
                // Without any earlier login the server data may be wrong: ask for it again.
                // Otherwise the stored configuration still allows sending alarms (by SMS).
                if (RenvaTroApplication.getmAppLoginResponse() == null) {
                    layoutSetup.setVisibility(View.VISIBLE);
                } else {
                    showHome();
                }
            }
        });
        // The dialog shown above stays until one of the two callbacks dismisses it.
        tryLoginUseCase.tryLogin();
    }

    private void showHome() {
        // Built anew on each call, so tabs reflect the configuration after the latest login.
        HomeViewPagerAdapter adapter = new HomeViewPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets the adapter's custom view for the same index.
        for (int i = 0; i < adapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
            // Mode 2: the tab is shown greyed out and can't be tapped.
            if (!adapter.getIsTabEnabled(i)) {
                // The tab's clickable view is the parent of the custom view, so the parent is
                // disabled and dimmed to 40 % opacity.
                View tabView = (View) tab.getCustomView().getParent();
                tabView.setEnabled(false);
                tabView.setAlpha(0.4f);
            }
        }
        viewPager.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        // Rebuilds the options menu, since the login may have changed the bluetooth button setting
        // it depends on.
        supportInvalidateOptionsMenu();
    }

    /**
     * With Flic buttons in the account (mode 1) the menu leads to the button: its setup until one
     * is configured, then its actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only value 1 adds the menu entry; any other value leaves the menu empty.
        if (RenvaTroApplication.getAppConfigData().getFuncBtnBluetooth() == 1) {
            menu.add(R.string.bt_btn_menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The only menu item leads here: to the button's home when a button is configured,
        // otherwise to its setup wizard.
        startActivity(new Intent(this, BtButtonSharedPreferenceRepository.isPanicButtonConfigured()
                ? ButtonHomeActivity.class : ConfigurationActivity.class));
        return true;
    }

    /**
     * Starts the alarm a Constants name stands for.
     */
    private void startAlarm(String alarm) {
        // Names not listed here, including null, start nothing.
        if (Constants.SOS.equals(alarm)) {
            startSosAlarm();
        } else if (Constants.FIRE.equals(alarm)) {
            startFireAlarm();
        } else if (Constants.ASSISTANCE.equals(alarm)) {
            startEmergencyAlarm();
        } else if (Constants.SOS_TIMER.equals(alarm)) {
            startOnMyWayAlarm();
        } else if (Constants.I_AM_HERE.equals(alarm)) {
            startMapAlarm("SPEA", "", Constants.I_AM_HERE);
        }
    }

    /**
     * The map screen receives the alarm code, its cancel code and the alarm name as extras.
     */
    private void startMapAlarm(String code, String cancelCode, String alarm) {
        Intent intent = new Intent(this, MapAlarmsActivity.class);
        intent.putExtra("code", code);
        intent.putExtra("cancelCode", cancelCode);
        intent.putExtra("alarm", alarm);
        startActivity(intent);
    }

    @Override
    public void startSosAlarm() {
        AppConfigData config = RenvaTroApplication.getAppConfigData();
        startMapAlarm(config.getSosAlarmCode(), config.getSosCancelAlarmCode(), Constants.SOS);
    }

    @Override
    public void startFireAlarm() {
        AppConfigData config = RenvaTroApplication.getAppConfigData();
        startMapAlarm(config.getFireAlarmCode(), config.getFireCancelAlarmCode(), Constants.FIRE);
    }

    @Override
    public void startEmergencyAlarm() {
        AppConfigData config = RenvaTroApplication.getAppConfigData();
        startMapAlarm(config.getAssistanceAlarmCode(), config.getAssistanceCancelAlarmCode(), Constants.ASSISTANCE);
    }

    @Override
    public void startOnMyWayAlarm() {
        AppConfigData config = RenvaTroApplication.getAppConfigData();
        // Uses the SOS codes and differs from startSosAlarm only in the alarm name passed on.
        startMapAlarm(config.getSosAlarmCode(), config.getSosCancelAlarmCode(), Constants.SOS_TIMER);
    }

    @Override
    public void startCall(AlarmaModel alarmaModel) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to place the
        // call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + alarmaModel.getPhone())));
    }

    @Override
    public void startWebView(AlarmaModel alarmaModel) {
        Intent intent = new Intent(this, ShowWebViewActivity.class);
        intent.putExtra("EXTRA_URL", alarmaModel.getUrl());
        intent.putExtra("from_activity", "act_my_alarms");
        startActivity(intent);
    }

    @Override
    public void startOneTimeAlarm(AlarmaModel alarmaModel) {
        // Passes the alarm's name and CID to the compose screen.
        Intent intent = new Intent(this, AlertaComposeActivity.class);
        intent.putExtra("EXTRA_NAME", alarmaModel.getName());
        intent.putExtra("EXTRA_ALERT_CODE", alarmaModel.getCID());
        startActivity(intent);
    }

    @Override
    public void onImagesDownloaded() {
        // Applies the background file now that it is present; until then the theme's background
        // stays.
        setBackgroundImage();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a second unregister for the same receiver would
        // throw.
        unregisterReceiver(receiver);
        if (tryLoginUseCase != null) {
            tryLoginUseCase.cancel();
        }
        // Dismissing before the window goes away avoids leaking the dialog's window.
        if (loading.isShowing()) {
            loading.dismiss();
        }
        super.onDestroy();
    }
}
