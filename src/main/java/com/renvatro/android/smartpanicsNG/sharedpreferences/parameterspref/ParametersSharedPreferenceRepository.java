/*
 * Reads and writes account values in the PARAMETERS prefs and keeps the whole login answer there
 * as Gson JSON. getFuncMiGrupo is the exception: it reads the in-memory AppConfigData instead. Int
 * values default to 0, and every write commits synchronously.
 */
package com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;

/**
 * Account parameters from the last login (prefs PARAMETERS), with the login answer itself.
 */
public class ParametersSharedPreferenceRepository {

    /**
     * Public so that other code can open the same prefs file by name.
     */
    public static final String PREFS = "PARAMETERS";

    private static SharedPreferences prefs() {
        return RenvaTroApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getModoVecinal() {
        return prefs().getInt("modoVecinal", 0);
    }

    public static void setModoVecinal(int modoVecinal) {
        prefs().edit().putInt("modoVecinal", modoVecinal).commit();
    }

    public static int getExtraButtons() {
        return prefs().getInt("btnExtras", 0);
    }

    public static void setBtnExtras(int btnExtras) {
        prefs().edit().putInt("btnExtras", btnExtras).commit();
    }

    public static void setBtnEncuestas(int btnEncuestas) {
        prefs().edit().putInt("btnEncuestas", btnEncuestas).commit();
    }

    /**
     * There is no setter here; the value follows the application's AppConfigData, not this prefs
     * file.
     */
    public static int getFuncMiGrupo() {
        return RenvaTroApplication.getAppConfigData().getFuncMiGrupo();
    }

    /**
     * The last login answer, null before the first one.
     */
    public static LoginResponse getLoginResponse() {
        String json = prefs().getString("loginResponse", null);
        // Gson rebuilds the object from its fields. A null answer was saved as "null", which
        // parses back to null.
        return json == null ? null : new Gson().fromJson(json, LoginResponse.class);
    }

    public static void setLoginResponse(LoginResponse loginResponse) {
        // The whole answer replaces the previous one as a single string.
        prefs().edit().putString("loginResponse", new Gson().toJson(loginResponse)).commit();
    }

    public static void setImageBaseURL(String url) {
        prefs().edit().putString("imageBaseURL", url).commit();
    }
}
