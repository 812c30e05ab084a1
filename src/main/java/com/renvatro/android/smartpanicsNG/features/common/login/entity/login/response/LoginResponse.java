/*
 * Login answer from the server, filled from JSON by Gson. It carries the raw SmartPanic account
 * object, an int setting and a type for each home alarm button, phone numbers, URLs and CID codes
 * for the alarms. Getters return the fields unchanged, except that the SmartPanic object is also
 * turned into a Login on demand.
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.renvatro.android.smartpanicsNG.domain.Login;

/**
 * The server's login answer: the account (SmartPanic) and the home alarm buttons' settings.
 */
public class LoginResponse {

    /**
     * The JSON key starts with a capital letter, so it is mapped explicitly; the other fields use
     * their own names as keys.
     */
    @SerializedName("SmartPanic")
    private JsonObject smartPanic;
    /**
     * Int fields stay 0 when the answer lacks their key.
     */
    private int btnHomePanico;
    private int btnHomePanicoTipo;
    private int btnHomeFuego;
    private int btnHomeFuegoTipo;
    private int btnHomeAsistencia;
    private int btnHomeAsistenciaTipo;
    private int btnHomeEnCamino;
    private int btnEstoyAqui;
    /**
     * String fields start as "" and keep it when their key is absent. A key sent as JSON null
     * leaves null.
     */
    private String btnHomePanicoTelefono = "";
    private String btnHomePanicoUrl = "";
    private String btnHomeFuegoTelefono = "";
    private String btnHomeFuegoUrl = "";
    private String btnHomeAsistenciaTelefono = "";
    private String btnHomeAsistenciaUrl = "";
    /**
     * The upper-case names are used as the JSON keys exactly as written.
     */
    private String CIDESOS = "";
    private String CIDEFIRE = "";
    private String CIDEASSIST = "";

    /**
     * The SmartPanic object as sent; this and getSmartPanic are null when the answer has none.
     */
    public JsonObject getSmartPanicJson() {
        return smartPanic;
    }

    public Login getSmartPanic() {
        // Each call parses the kept JSON again, so every call returns a new Login and changes to
        // one are not seen by the next.
        return smartPanic == null ? null : new Gson().fromJson(smartPanic, Login.class);
    }

    public int getBtnHomePanico() {
        return btnHomePanico;
    }

    public int getBtnHomePanicoTipo() {
        return btnHomePanicoTipo;
    }

    public int getBtnHomeFuego() {
        return btnHomeFuego;
    }

    public int getBtnHomeFuegoTipo() {
        return btnHomeFuegoTipo;
    }

    public int getBtnHomeAsistencia() {
        return btnHomeAsistencia;
    }

    public int getBtnHomeAsistenciaTipo() {
        return btnHomeAsistenciaTipo;
    }

    public int getBtnHomeEnCamino() {
        return btnHomeEnCamino;
    }

    public int getBtnEstoyAqui() {
        return btnEstoyAqui;
    }

    public String getBtnHomePanicoTelefono() {
        return btnHomePanicoTelefono;
    }

    public String getBtnHomePanicoUrl() {
        return btnHomePanicoUrl;
    }

    public String getBtnHomeFuegoTelefono() {
        return btnHomeFuegoTelefono;
    }

    public String getBtnHomeFuegoUrl() {
        return btnHomeFuegoUrl;
    }

    public String getBtnHomeAsistenciaTelefono() {
        return btnHomeAsistenciaTelefono;
    }

    public String getBtnHomeAsistenciaUrl() {
        return btnHomeAsistenciaUrl;
    }

    public String getCIDESOS() {
        return CIDESOS;
    }

    public String getCIDEFIRE() {
        return CIDEFIRE;
    }

    public String getCIDEASSIST() {
        return CIDEASSIST;
    }
}
