/*
 * Retrofit declarations for logging in and for fetching the alarm-button list; each call returns
 * an RxJava Observable.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.features.common.login.entity.login.response.LoginResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Query;

public interface UserService {

    @GET("/rest/smartpanic/login")
    @Headers("Content-Type:application/json; charset=ISO8859-1")
    Observable<LoginResponse> login(@Query("json") String login);

    /**
     * Retrofit appends Path and _dc after the fixed query string already in this URL.
     */
    @GET("/Rest/Search/SmartPanicsUI?Type=File&page=1&start=0&limit=50")
    Observable<JsonObject> getBtnAlarms(@Query("Path") String path, @Query("_dc") long timeStamp);
}
