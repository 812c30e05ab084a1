package com.renvatro.android.smartpanicsNG.service;

/**
 * Logs the device in to the server.
 */
public interface LoginService {

    /**
     * finished gets the account (a domain.Login), or null when the server has none; error is
     * called when the server can't be reached.
     */
    void login(ServiceFinishedListener listener, String ip, int port, String phone, String imei, String model,
               String manufacturer, String release, String deviceSystem, String name, String pushToken, String version);

    void cancel();
}
