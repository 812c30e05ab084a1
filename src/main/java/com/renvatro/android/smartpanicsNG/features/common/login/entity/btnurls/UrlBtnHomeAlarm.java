/*
 * Holds the image URLs of the home alarm buttons as read from JSON; every getter turns an absent
 * value into "".
 */
package com.renvatro.android.smartpanicsNG.features.common.login.entity.btnurls;

/**
 * Image urls of the home alarm buttons, read by Gson; "" when not set.
 */
public class UrlBtnHomeAlarm {

    private String urlImgBtnHomeSos;
    private String urlImgBtnHomeFire;
    private String urlImgBtnHomeAssistance;
    private String urlImgBtnHomeOnMyWay;
    private String urlImgBtnHereIam;

    public String getUrlImgBtnHomeSos() {
        // Null means the key was missing or null in the JSON. Callers get "" instead, so they can
        // test for an empty string without a null check.
        return urlImgBtnHomeSos == null ? "" : urlImgBtnHomeSos;
    }

    public String getUrlImgBtnHomeFire() {
        return urlImgBtnHomeFire == null ? "" : urlImgBtnHomeFire;
    }

    public String getUrlImgBtnHomeAssistance() {
        return urlImgBtnHomeAssistance == null ? "" : urlImgBtnHomeAssistance;
    }

    public String getUrlImgBtnHomeOnMyWay() {
        return urlImgBtnHomeOnMyWay == null ? "" : urlImgBtnHomeOnMyWay;
    }

    public String getUrlImgBtnHereIam() {
        return urlImgBtnHereIam == null ? "" : urlImgBtnHereIam;
    }
}
