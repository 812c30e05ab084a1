package com.renvatro.android.smartpanicsNG.networking.http;

import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import retrofit2.Call;

/**
 * Asynchronous GET; the listener gets the answer as JSON text (success only on 200).
 * The token travels in RetrofitClient's headers.
 */
public class HttpGetRequest extends HttpRequest {

    final String TAG = "HttpGetRequest";
    String url;
    private String token;
    HttpRequestListener listener;
    Call<Object> caller;

    public HttpGetRequest(String url, String token, HttpRequestListener listener) {
        this.url = url;
        this.token = token;
        this.listener = listener;
    }

    public void cancel() {
        if (caller != null)
            caller.cancel();
    }

    public void execute() {
        caller = ServiceGenerator.getGenericService().getJson(withoutToken(url));
        caller.enqueue(callback(TAG, listener));
    }
}
