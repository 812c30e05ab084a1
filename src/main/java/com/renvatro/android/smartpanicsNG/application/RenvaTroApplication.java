/*
 * Keeps a static reference to the running Application, so classes without a Context can reach the
 * app's private SharedPreferences files. It gives access to the account configuration through
 * AppConfigData, the server data, the global settings, the geofences and the parameters file. The
 * config, server and global getters build a new object on each call, so the setters here load,
 * change and save in one step. It also listens for screen on/off at runtime, fetches the extra
 * buttons list on an io thread, starts and stops the location report service, and asks the
 * home-screen widgets to redraw. getAppContext returns null until onCreate has run.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renvatro.android.smartpanicsNG.domain.Geocerca;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.features.widget.PanicWidgetProvider;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.receiver.PowerButtonReceiver;
import com.renvatro.android.smartpanicsNG.service.impl.GeoLocationReportService;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;

import java.util.ArrayList;
import java.util.Locale;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Application: gives the app context and the stored configuration to the rest of the app.
 */
public class RenvaTroApplication extends Application {

    private static RenvaTroApplication instance;
    private boolean eventProcessed;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else so code reached from here, and every static getter that reads
        // preferences, can use getAppContext.
        instance = this;
        // Screen on/off can only be received by a receiver registered at runtime.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new PowerButtonReceiver(), filter);
    }

    public static RenvaTroApplication getAppContext() {
        return instance;
    }

    /**
     * Parses the stored JSON on every call. A copy a caller already holds does not see saves made
     * later through another copy.
     */
    public static AppConfigData getAppConfigData() {
        return AppConfigData.load();
    }

    public static AppServerData getAppServerData() {
        return new AppServerData();
    }

    public static AppGlobalData getAppGlobalData() {
        return new AppGlobalData();
    }

    public static String getDeviceSystem() {
        return "Android";
    }

    public static LoginResponse getmAppLoginResponse() {
        return ParametersSharedPreferenceRepository.getLoginResponse();
    }

    private SharedPreferences prefs(String name) {
        return getSharedPreferences(name, MODE_PRIVATE);
    }

    /**
     * Applies the locale to the app resources and stores it.
     */
    public void setLanguage(String language) {
        // Takes a language code, for example "es".
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        // Applies the locale to this Application's resources. Because the default locale was set
        // as well, getLanguage falls back to the same language.
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        // Uses the same GLOBAL file in which AppGlobalData reads "sound" and "sosOnPowerButton".
        prefs("GLOBAL").edit().putString("language", language).commit();
    }

    public String getLanguage() {
        // When no language is stored, returns the language of the current default locale.
        return prefs("GLOBAL").getString("language", Locale.getDefault().getLanguage());
    }

    /**
     * Forgets the account configuration, the login answer and the geofences.
     */
    public void clearData() {
        // Only these three files are cleared. SERVER and GLOBAL stay, so the server address, the
        // language and the sound settings survive.
        prefs(AppConfigData.PREFS).edit().clear().commit();
        prefs(ParametersSharedPreferenceRepository.PREFS).edit().clear().commit();
        prefs("GEOFENCES").edit().clear().commit();
    }

    /**
     * Stores the server's list of extra button files (prefs PARAMETERS, key EXTRA_BUTTONS).
     */
    public void checkUpdateExtraButtons() {
        // Runs on an io thread, and both consumers run there too because no observeOn is set.
        // Nothing touches views.
        ServiceGenerator.getUserService().getBtnAlarms("/SmartPanic/Extras", System.currentTimeMillis())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject json) {
                        // Replaces the earlier list with the whole JSON text.
                        prefs(ParametersSharedPreferenceRepository.PREFS).edit()
                                .putString("EXTRA_BUTTONS", json.toString()).commit();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // On failure only a log line is written, and the stored list stays
                        // unchanged.
                        new ReadWriteLog().writeOnLog("Extra buttons: " + throwable.getMessage());
                    }
                });
    }

    public void setHomeConfiguration(int sos, int fire, int emergency, int onMyWay, int iAmHere) {
        getAppConfigData().setHomeConfiguration(sos, fire, emergency, onMyWay, iAmHere);
    }

    public void setIpReaderConfiguration(String ip, String puerto, String smsTel, String callTel, String email,
            String sosAlarmCode, String sosCancelAlarmCode, String assistanceAlarmCode,
            String assistanceCancelAlarmCode, String fireAlarmCode, String fireCancelAlarmCode,
            String testAlarmCode, int btnFire, int btnAssistance,
            String sosDelayedTimerStartCode, String sosDelayedTimerCancelCode,
            String sosDelayedRestorationCode, String sosDelayedCode,
            String sosDelayedTimerNowCode, String sosDelayedTimerMinCode,
            int accountId, int grupoId, int envioAudioAuto, int envioVideoAuto, int alerts) {
        // Load, change, save: these 25 values are overwritten, and the home buttons, the awcc ids
        // and the button urls keep their stored values.
        AppConfigData d = getAppConfigData();
        d.ip = ip;
        d.puerto = puerto;
        d.smsTel = smsTel;
        d.callTel = callTel;
        d.email = email;
        d.sosAlarmCode = sosAlarmCode;
        d.sosCancelAlarmCode = sosCancelAlarmCode;
        d.assistanceAlarmCode = assistanceAlarmCode;
        d.assistanceCancelAlarmCode = assistanceCancelAlarmCode;
        d.fireAlarmCode = fireAlarmCode;
        d.fireCancelAlarmCode = fireCancelAlarmCode;
        d.testAlarmCode = testAlarmCode;
        d.btnFire = btnFire;
        d.btnAssistance = btnAssistance;
        d.sosDelayedTimerStartCode = sosDelayedTimerStartCode;
        d.sosDelayedTimerCancelCode = sosDelayedTimerCancelCode;
        d.sosDelayedRestorationCode = sosDelayedRestorationCode;
        d.sosDelayedCode = sosDelayedCode;
        d.sosDelayedTimerNowCode = sosDelayedTimerNowCode;
        d.sosDelayedTimerMinCode = sosDelayedTimerMinCode;
        d.accountId = accountId;
        d.grupoId = grupoId;
        d.envioAudioAuto = envioAudioAuto;
        d.envioVideoAuto = envioVideoAuto;
        d.alerts = alerts;
        // A single save writes all the values above together.
        d.save();
    }

    /**
     * Stores the server data (prefs SERVER) that getAppServerData and LoginSharedPreferenceRepository read.
     */
    public void setIpPort(String ip, String port, String name, String phone) {
        // The port is stored as text. AppServerData.getPort parses it and reads "" as 0.
        prefs(AppServerData.PREFS).edit().putString("ip", ip).putString("port", port)
                .putString("name", name).putString("phone", phone).commit();
    }

    public void setAwccUserId(String awccUserId) {
        // Sets the field directly, through package access, because AppConfigData has no setter for
        // it.
        AppConfigData data = getAppConfigData();
        data.awccUserId = awccUserId;
        data.save();
    }

    public void setAwccUserToken(String token) {
        getAppConfigData().setAwccUserToken(token);
    }

    public String getAwccUserToken() {
        return getAppConfigData().getAwccUserToken();
    }

    public void startGeoLocationReportService() {
        startService(new Intent(this, GeoLocationReportService.class));
    }

    public void stopGeoLocationReportService() {
        stopService(new Intent(this, GeoLocationReportService.class));
    }

    /**
     * Asks every placed home-screen widget of the app to redraw.
     */
    public void refreshWidget() {
        // An empty array when no widget of this provider is placed.
        int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, PanicWidgetProvider.class));
        Intent intent = new Intent(this, PanicWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // With ACTION_APPWIDGET_UPDATE and these ids, the provider's onUpdate runs for each listed
        // widget.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        sendBroadcast(intent);
    }

    /**
     * Geofences kept as Gson JSON (prefs GEOFENCES), so receivers in a new process read them.
     */
    public ArrayList<Geocerca> getGeocercas() {
        // Nothing stored, including after clearData, gives an empty list.
        String json = prefs("GEOFENCES").getString("data", null);
        if (json == null)
            return new ArrayList<>();
        // The TypeToken keeps the element type, so Gson builds Geocerca objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<Geocerca>>() {
        }.getType());
    }

    public void setGeocercas(ArrayList<Geocerca> geocercas) {
        // Replaces the whole stored list.
        prefs("GEOFENCES").edit().putString("data", new Gson().toJson(geocercas)).commit();
    }

    /**
     * True when the alarms tab is shown.
     */
    public boolean isHomeButtonsEnabled() {
        AppConfigData data = getAppConfigData();
        // For example, the defaults give true, and modoBtnMisAlarmas 0 gives false whatever the
        // five flags are.
        return !data.areHomeAlarmBtnsAllDisabled() && data.getModoBtnMisAlarmas() != 0;
    }

    public void setEventProcessed(boolean eventProcessed) {
        this.eventProcessed = eventProcessed;
    }
}
