/*
 * Keeps the account configuration as one object that Gson turns into JSON and stores under a
 * single key in a private SharedPreferences file, so load() parses the whole record and save()
 * rewrites all of it. Each load() returns a separate copy: edits to one copy reach other readers
 * only after it is saved, and when two copies are edited and saved in turn, the last save
 * overwrites every field of the other. Setters change the field and save at once with commit().
 * The name getters and getUrlBtnHomeAlarm turn null into empty values, while the code and color
 * getters return fields as stored.
 */
package com.renvatro.android.smartpanicsNG.application;

import android.content.Context;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.domain.MainTabOption;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls.UrlBtnHomeAlarm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Account configuration from the last login. Kept as Gson JSON in prefs APP_CONFIG key "data";
 * field names follow the keys of the login's SmartPanic object. Every setter saves.
 */
public class AppConfigData {

    public static final String PREFS = "APP_CONFIG";

    int funcBtnBluetooth;
    /**
     * Starts at 1 because isHomeButtonsEnabled treats 0 as hiding the alarms tab. Gson builds the
     * object through the implicit no-arg constructor, so a stored JSON without this key keeps 1.
     */
    int modoBtnMisAlarmas = 1;
    int funcMisCuentas;
    int funcMisMoviles;
    int funcMiGrupo;
    int funcMisCamaras;
    String awccUserToken = "";
    String awccUserId = "";

    String ip;
    String puerto;
    String smsTel;
    String callTel;
    String email;
    String sosAlarmCode;
    String sosCancelAlarmCode;
    String assistanceAlarmCode;
    String assistanceCancelAlarmCode;
    String fireAlarmCode;
    String fireCancelAlarmCode;
    String testAlarmCode;
    int btnFire;
    int btnAssistance;
    String sosDelayedTimerStartCode;
    String sosDelayedTimerCancelCode;
    String sosDelayedRestorationCode;
    String sosDelayedCode;
    String sosDelayedTimerNowCode;
    String sosDelayedTimerMinCode;
    int accountId;
    int grupoId;
    int envioAudioAuto;
    int envioVideoAuto;
    int alerts;

    /**
     * Each visibility flag defaults to 1, shown. areHomeAlarmBtnsAllDisabled compares each one
     * with exactly 0, so any non-zero value counts as shown.
     */
    int btnHomePanicoVisible = 1;
    int btnHomeFuegoVisible = 1;
    int btnHomeAsistenciaVisible = 1;
    int btnHomeEnCaminoVisible = 1;
    int btnHomeEstoyAquiVisible = 1;
    /**
     * Names start as "", but a stored JSON null sets them to null, which is why their getters pass
     * through text().
     */
    String btnHomePanicoNombre = "";
    String btnHomeFuegoNombre = "";
    String btnHomeAsistenciaNombre = "";
    String btnHomeEnCaminoNombre = "";
    String btnHomeEstoyAquiNombre = "";
    String btnHomePanicoColor = "";
    String btnHomeFuegoColor = "";
    String btnHomeAsistenciaColor = "";
    String btnHomeEnCaminoColor = "";
    String btnHomeEstoyAquiColor = "";
    String btnExtrasNombre = "";
    UrlBtnHomeAlarm urlBtnHomeAlarm;

    /**
     * The stored configuration, or the defaults when none is stored.
     */
    public static AppConfigData load() {
        // Null when nothing is stored, for example after clearData has cleared this file; the
        // defaults object is then returned without being saved.
        String json = RenvaTroApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("data", null);
        // Keys missing from the stored JSON keep the field initializer values.
        return json == null ? new AppConfigData() : new Gson().fromJson(json, AppConfigData.class);
    }

    public void save() {
        // commit() writes before returning, so a load() that follows sees this state.
        RenvaTroApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("data", new Gson().toJson(this)).commit();
    }

    /**
     * Lets the name and token getters return "" instead of null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public int getFuncBtnBluetooth() {
        return funcBtnBluetooth;
    }

    public int getModoBtnMisAlarmas() {
        return modoBtnMisAlarmas;
    }

    public int getFuncMisCuentas() {
        return funcMisCuentas;
    }

    public int getFuncMisMoviles() {
        return funcMisMoviles;
    }

    public int getFuncMiGrupo() {
        return funcMiGrupo;
    }

    public int getFuncMisCamaras() {
        return funcMisCamaras;
    }

    public String getAwccUserToken() {
        return text(awccUserToken);
    }

    /**
     * Saving writes the whole object, so any other unsaved change on this instance is stored as
     * well.
     */
    public void setAwccUserToken(String awccUserToken) {
        this.awccUserToken = awccUserToken;
        save();
    }

    public String getSosAlarmCode() {
        return sosAlarmCode;
    }

    public String getSosCancelAlarmCode() {
        return sosCancelAlarmCode;
    }

    public String getFireCancelAlarmCode() {
        return fireCancelAlarmCode;
    }

    public String getAssistanceCancelAlarmCode() {
        return assistanceCancelAlarmCode;
    }

    public String getFireAlarmCode() {
        return fireAlarmCode;
    }

    public String getAssistanceAlarmCode() {
        return assistanceAlarmCode;
    }

    public String getSmsTel() {
        return smsTel;
    }

    public void setAlerts(int alerts) {
        this.alerts = alerts;
        save();
    }

    public void setHomeConfiguration(int sos, int fire, int emergency, int onMyWay, int iAmHere) {
        btnHomePanicoVisible = sos;
        btnHomeFuegoVisible = fire;
        btnHomeAsistenciaVisible = emergency;
        btnHomeEnCaminoVisible = onMyWay;
        btnHomeEstoyAquiVisible = iAmHere;
        save();
    }

    /**
     * True only when all five flags are 0. For example, flags 0,0,0,0,2 give false.
     */
    public boolean areHomeAlarmBtnsAllDisabled() {
        return btnHomePanicoVisible == 0 && btnHomeFuegoVisible == 0 && btnHomeAsistenciaVisible == 0
                && btnHomeEnCaminoVisible == 0 && btnHomeEstoyAquiVisible == 0;
    }

    public int getBtnHomePanicoVisible() {
        return btnHomePanicoVisible;
    }

    public int getBtnHomeFuegoVisible() {
        return btnHomeFuegoVisible;
    }

    public int getBtnHomeAsistenciaVisible() {
        return btnHomeAsistenciaVisible;
    }

    public int getBtnHomeEnCaminoVisible() {
        return btnHomeEnCaminoVisible;
    }

    public int getBtnHomeEstoyAquiVisible() {
        return btnHomeEstoyAquiVisible;
    }

    public String getBtnHomePanicoNombre() {
        return text(btnHomePanicoNombre);
    }

    public String getBtnHomeFuegoNombre() {
        return text(btnHomeFuegoNombre);
    }

    public String getBtnHomeAsistenciaNombre() {
        return text(btnHomeAsistenciaNombre);
    }

    public String getBtnHomeEnCaminoNombre() {
        return text(btnHomeEnCaminoNombre);
    }

    public String getBtnHomeEstoyAquiNombre() {
        return text(btnHomeEstoyAquiNombre);
    }

    public String getBtnHomePanicoColor() {
        return btnHomePanicoColor;
    }

    public String getBtnHomeFuegoColor() {
        return btnHomeFuegoColor;
    }

    public String getBtnHomeAsistenciaColor() {
        return btnHomeAsistenciaColor;
    }

    public String getBtnHomeEnCaminoColor() {
        return btnHomeEnCaminoColor;
    }

    public String getBtnHomeEstoyAquiColor() {
        return btnHomeEstoyAquiColor;
    }

    public String getBtnExtrasNombre() {
        return text(btnExtrasNombre);
    }

    /**
     * When no value is stored, a new empty UrlBtnHomeAlarm is returned on each call and is not put
     * in the field, so changes made to it are never saved.
     */
    public UrlBtnHomeAlarm getUrlBtnHomeAlarm() {
        return urlBtnHomeAlarm == null ? new UrlBtnHomeAlarm() : urlBtnHomeAlarm;
    }

    /**
     * Keeps the visible options, sorted by their order.
     */
    public ArrayList<MainTabOption> sortMenuOptionList(ArrayList<MainTabOption> options) {
        // Builds a new list, so the caller's list keeps its hidden options and its order.
        ArrayList<MainTabOption> visible = new ArrayList<>();
        for (MainTabOption option : options) {
            if (option.isVisible())
                visible.add(option);
        }
        // Collections.sort is stable, so options with equal order keep their input order. For
        // example, orders 3,1,2 become 1,2,3.
        Collections.sort(visible, new Comparator<MainTabOption>() {
            @Override
            public int compare(MainTabOption a, MainTabOption b) {
                // Negative when a comes first. For example, order 1 against order 3 gives -2.
                return a.getOrder() - b.getOrder();
            }
        });
        return visible;
    }
}
