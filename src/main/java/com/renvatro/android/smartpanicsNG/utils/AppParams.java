package com.renvatro.android.smartpanicsNG.utils;

public class AppParams {

    // Credentials given to FlicManager.init
    public static final String BUTTON_APP_ID = "smartpanics-flic-app";
    public static final String BUTTON_SECRET_KEY = "smartpanics-flic-secret";

    /**
     * Authorization token of requests sent before the login gave one.
     */
    public static final String OAUTH_TOKEN = "smartpanics-public-token";

    // Downloaded images: file names in the app's files dir
    public static final String PATH_IMAGE_BACKGROUND_OLD = "fondo_old.png";
    public static final String PATH_IMAGE_BACKGROUND = "fondo.png";
    public static final String PATH_IMAGE_LOGO = "logo.png";

    // Downloaded images: appended to the login's image base url (which ends with "/")
    public static final String URL_IMAGE_BACKGROUND_OLD = "fondo.png";
    public static final String URL_IMAGE_BACKGROUND = "fondo.png";
    public static final String URL_IMAGE_LOGO = "logo.png";
}
