/*
 * Builds a JSON body from the phone and device fields and subscribes the UserService login call on
 * an io thread. Both the answer and any failure go through deliver, which posts to the main thread
 * and drops the result if cancel disposed the observer first. A non-null answer is stored by keep
 * before the listener gets its account.
 */
package com.renvatro.android.smartpanicsNG.service.impl;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.application.AppConfigData;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;
import com.renvatro.android.smartpanicsNG.service.LoginService;
import com.renvatro.android.smartpanicsNG.service.ServiceFinishedListener;
import com.renvatro.android.smartpanicsNG.sharedpreferences.parameterspref.ParametersSharedPreferenceRepository;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Sends the login through UserService, keeps the answer and the account configuration, and
 * reports on the main thread.
 */
public class LoginServiceImpl implements LoginService {

    /**
     * Every login call replaces this observer; cancel and deliver both use whichever observer is
     * current when they run.
     */
    private DisposableObserver<LoginResponse> observer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void login(final ServiceFinishedListener listener, String ip, int port, String phone, String imei, String model,
                      String manufacturer, String release, String deviceSystem, String name, String pushToken, String version) {
        JsonObject json = new JsonObject();
        json.addProperty("phone", phone);
        json.addProperty("imei", imei);
        json.addProperty("model", model);
        json.addProperty("manufacturer", manufacturer);
        json.addProperty("release", release);
        json.addProperty("deviceSystem", deviceSystem);
        json.addProperty("name", name);

        observer = new DisposableObserver<LoginResponse>() {
            @Override
            public void onNext(LoginResponse response) {
                deliver(listener, response);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request and a missing client both end here, and the listener then sees
                // error().
                deliver(listener, null);
            }

            @Override
            public void onComplete() {
            }
        };
        // If getUserService throws, the catch calls onError at once, but deliver still posts, so
        // the listener hears error() only after login has returned.
        try {
            // subscribeOn moves the request to an io thread and nothing moves the answer back, so
            // onNext runs off the main thread; deliver makes the switch.
            ServiceGenerator.getUserService().login(json.toString())
                    .subscribeOn(Schedulers.io())
                    .subscribe(observer);
        } catch (Exception e) {
            // No server address stored yet: there is no client to send with.
            observer.onError(e);
        }
    }

    /**
     * On the main thread, unless cancelled.
     */
    private void deliver(final ServiceFinishedListener listener, final LoginResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This check runs on the main thread, so a cancel that comes after the answer
                // arrives but before this runnable runs still silences it.
                if (observer.isDisposed())
                    return;
                if (response == null)
                    listener.error();
                else
                    listener.finished(keep(response));
            }
        });
    }

    /**
     * Stores the answer and reads its SmartPanic object into the account configuration, keeping
     * the app's token. Returns the account, null when the answer has none.
     */
    private Object keep(LoginResponse response) {
        // The answer is stored first, so even an answer without a SmartPanic object is kept for
        // ParametersSharedPreferenceRepository.getLoginResponse.
        ParametersSharedPreferenceRepository.setLoginResponse(response);
        // In that case the listener gets finished(null).
        if (response.getSmartPanicJson() == null)
            return null;
        String token = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        AppConfigData data = new Gson().fromJson(response.getSmartPanicJson(), AppConfigData.class);
        data.setAwccUserToken(token);
        return response.getSmartPanic();
    }

    @Override
    public void cancel() {
        // Before any login there is no observer, and nothing happens.
        if (observer != null)
            observer.dispose();
    }
}
