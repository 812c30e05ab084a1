/*
 * Gson reads the login answer's SmartPanic object into this class. Its fields can be read only
 * through getters. Field names serve as JSON keys, except the three annotated fields, which also
 * accept an alternate key. Because Gson builds the class, and the nested HomeConfiguration,
 * through their no-arg constructors, the field initializers act as defaults for keys that are
 * absent. Many field names match those of AppConfigData.
 */
package com.renvatro.android.smartpanicsNG.domain;

import com.google.gson.annotations.SerializedName;

/**
 * The account configuration of a login answer (its SmartPanic object), read by Gson.
 */
public class Login {

    /**
     * Both "idcuenta" and "accountId" are read into this field; when both appear, Gson keeps the
     * one it reads last. The same holds for the two annotated fields below.
     */
    @SerializedName(value = "idcuenta", alternate = {"accountId"})
    private int idcuenta;
    @SerializedName(value = "nombre", alternate = {"accountName"})
    private String nombre;
    @SerializedName(value = "awccusertoken", alternate = {"awccUserToken"})
    private String awccusertoken;
    /**
     * Booleans are false and ints are 0 when their key is missing.
     */
    private boolean unallocatedAccount;
    private boolean trackingBattery;
    /**
     * "" only when the key is missing; an explicit JSON null sets it to null.
     */
    private String image = "";
    /**
     * Defaults to all buttons shown. A JSON object without some keys keeps 1 for those, and a JSON
     * null replaces the whole object with null.
     */
    private HomeConfiguration homeConfiguration = new HomeConfiguration();
    private int modoVecinal;
    private int btnExtras;
    private int btnEncuestas;
    private int alerts;
    private int btnFire;
    private int btnAssistance;
    private int grupoId;
    private int envioAudioAuto;
    private int envioVideoAuto;
    private int trackingEnabled;
    private int trackingDistance;
    private int trackingTime;
    private int trackingSpeed;
    private int configureGroupEnabled;
    private int configureGroupLimit;
    /**
     * The port comes as text, the same way AppConfigData and the SERVER prefs keep it.
     */
    private String ip;
    private String puerto;
    private String smsTel;
    private String callTel;
    private String email;
    private String sosAlarmCode;
    private String sosCancelAlarmCode;
    private String assistanceAlarmCode;
    private String assistanceCancelAlarmCode;
    private String fireAlarmCode;
    private String fireCancelAlarmCode;
    private String testAlarmCode;
    private String sosDelayedTimerStartCode;
    private String sosDelayedTimerCancelCode;
    private String sosDelayedRestorationCode;
    private String sosDelayedCode;
    private String sosDelayedTimerNowCode;
    private String sosDelayedTimerMinCode;
    private String accountPhone;
    private String awccUserId;
    private String agreement;

    public int getIdcuenta() {
        return idcuenta;
    }

    /**
     * Returns the same field as getIdcuenta. The paired getters for nombre and awccusertoken work
     * the same way.
     */
    public int getAccountId() {
        return idcuenta;
    }

    public String getNombre() {
        return nombre;
    }

    public String getAccountName() {
        return nombre;
    }

    public String getAwccusertoken() {
        return awccusertoken;
    }

    public String getAwccUserToken() {
        return awccusertoken;
    }

    public boolean isUnallocatedAccount() {
        return unallocatedAccount;
    }

    public boolean isTrackingBattery() {
        return trackingBattery;
    }

    public String getImage() {
        return image;
    }

    public HomeConfiguration getHomeConfiguration() {
        return homeConfiguration;
    }

    public int getModoVecinal() {
        return modoVecinal;
    }

    public int getBtnExtras() {
        return btnExtras;
    }

    public int getBtnEncuestas() {
        return btnEncuestas;
    }

    public int getAlerts() {
        return alerts;
    }

    public int getBtnFire() {
        return btnFire;
    }

    public int getBtnAssistance() {
        return btnAssistance;
    }

    public int getGrupoId() {
        return grupoId;
    }

    public int getEnvioAudioAuto() {
        return envioAudioAuto;
    }

    public int getEnvioVideoAuto() {
        return envioVideoAuto;
    }

    public int getTrackingEnabled() {
        return trackingEnabled;
    }

    public int getTrackingDistance() {
        return trackingDistance;
    }

    public int getTrackingTime() {
        return trackingTime;
    }

    public int getTrackingSpeed() {
        return trackingSpeed;
    }

    public int getConfigureGroupEnabled() {
        return configureGroupEnabled;
    }

    public int getConfigureGroupLimit() {
        return configureGroupLimit;
    }

    public String getIp() {
        return ip;
    }

    public String getPuerto() {
        return puerto;
    }

    public String getSmsTel() {
        return smsTel;
    }

    public String getCallTel() {
        return callTel;
    }

    public String getEmail() {
        return email;
    }

    public String getSosAlarmCode() {
        return sosAlarmCode;
    }

    public String getSosCancelAlarmCode() {
        return sosCancelAlarmCode;
    }

    public String getAssistanceAlarmCode() {
        return assistanceAlarmCode;
    }

    public String getAssistanceCancelAlarmCode() {
        return assistanceCancelAlarmCode;
    }

    public String getFireAlarmCode() {
        return fireAlarmCode;
    }

    public String getFireCancelAlarmCode() {
        return fireCancelAlarmCode;
    }

    public String getTestAlarmCode() {
        return testAlarmCode;
    }

    public String getSosDelayedTimerStartCode() {
        return sosDelayedTimerStartCode;
    }

    public String getSosDelayedTimerCancelCode() {
        return sosDelayedTimerCancelCode;
    }

    public String getSosDelayedRestorationCode() {
        return sosDelayedRestorationCode;
    }

    public String getSosDelayedCode() {
        return sosDelayedCode;
    }

    public String getSosDelayedTimerNowCode() {
        return sosDelayedTimerNowCode;
    }

    public String getSosDelayedTimerMinCode() {
        return sosDelayedTimerMinCode;
    }

    public String getAccountPhone() {
        return accountPhone;
    }

    public String getAwccUserId() {
        return awccUserId;
    }

    public String getAgreement() {
        return agreement;
    }

    /**
     * Which home alarm buttons are shown (0 hidden).
     */
    public static class HomeConfiguration {
        /**
         * Static, so Gson can build it without an outer Login. Each flag defaults to 1, and 0
         * hides that button.
         */
        private int sosButtonVisible = 1;
        private int fireButtonVisible = 1;
        private int emergencyButtonVisible = 1;
        private int onMyWayButtonVisible = 1;
        private int iAmHereButtonVisible = 1;

        public int getSosButtonVisible() {
            return sosButtonVisible;
        }

        public int getFireButtonVisible() {
            return fireButtonVisible;
        }

        public int getEmergencyButtonVisible() {
            return emergencyButtonVisible;
        }

        public int getOnMyWayButtonVisible() {
            return onMyWayButtonVisible;
        }

        public int getiAmHereButtonVisible() {
            return iAmHereButtonVisible;
        }
    }
}
