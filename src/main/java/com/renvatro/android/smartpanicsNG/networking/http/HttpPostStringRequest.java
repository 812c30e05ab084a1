package com.renvatro.android.smartpanicsNG.networking.http;

import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

/**
 * Asynchronous POST of a text body; the listener gets the answer as JSON text (success only
 * on 200). The token travels in RetrofitClient's headers.
 */
public class HttpPostStringRequest extends HttpRequest {

    final String TAG = "HttpPostStringRequest";
    String contentType;
    String body, url;
    private String token;
    HttpRequestListener listener;
    Call<Object> caller;

    public HttpPostStringRequest(String url, String contentType, String body, String token, HttpRequestListener listener) {
        this.url = url;
        this.contentType = contentType;
        this.body = body;
        this.token = token;
        this.listener = listener;
    }

    /**
     * Drops the parameters of a content type: "application/json; charset=ISO8859-1" gives
     * "application/json", so OkHttp sends the body as UTF-8.
     */
    public static String cleanType(String contentType) {
        int i = contentType.indexOf(';');
        return i < 0 ? contentType : contentType.substring(0, i).trim();
    }

    public void cancel() {
        if (caller != null)
            caller.cancel();
    }

    public void execute() {
        caller = ServiceGenerator.getGenericService().postJson(withoutToken(url), RequestBody.create(MediaType.parse(cleanType(contentType)), body));
        caller.enqueue(callback(TAG, listener));
    }
}
