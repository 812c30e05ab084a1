/*
 * Sends a PUT with a caller-supplied string body through the shared generic Retrofit service and
 * reports the outcome to one listener. The constructor only stores the inputs. execute builds the
 * call, enqueues it asynchronously and keeps it in caller so cancel can abort it later. The
 * callback turns each outcome into a single onRequestFinished(success, text) call: the serialized
 * body on a successful status, error text on an unsuccessful one, and the throwable's message or a
 * fixed fallback on a transport failure.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HttpPutStringRequest extends HttpRequest {

    final String TAG = "HttpPutStringRequest";
    private final String METHOD = "PUT";
    String contentType;
    String body, url;
    private String token;
    HttpRequestListener listener;
    Call<Object> caller;

    public HttpPutStringRequest(String url, String contentType, String body, String token, HttpRequestListener listener) {
        this.listener = listener;
        this.contentType = contentType;
        this.body = body;
        this.url = url;
        this.token = token;
    }

    /**
     * Until execute has run, caller is null and cancel does nothing.
     */
    public void cancel() {
        if (caller != null)
            caller.cancel();
    }

    public void execute() {

            // The url passes through withoutToken and the content type through cleanType before
            // the call is built; body is sent as given.
            caller = ServiceGenerator.getGenericService().putJson(withoutToken(url), RequestBody.create(MediaType.parse(HttpPostStringRequest.cleanType(contentType)), body));
            caller.enqueue(genericCallback);
    }

    Callback genericCallback = new Callback() {
        @Override
        public void onResponse(Call call, Response response) {
            Gson gson = new Gson();
            Log.d(TAG, "Post execute " + response.code());
            if(response.isSuccessful()){

                // Si la respuesta fue satisfactoria
                Log.d(TAG, "Respuesta servidor "+ response);

                // The body arrives as a plain Object, so Gson turns it back into a JSON string for
                // the listener.
                String serverResponse = gson.toJson(response.body());

                Log.d(TAG, "Post execute "+serverResponse);

                if(listener != null)
                    listener.onRequestFinished(true, serverResponse);
            } else {

                // Si la respuesta no fue satisfactoria
                String error = errorText(response);
                Log.i(TAG, "Error " + error);

                if (listener != null)
                    listener.onRequestFinished(false, error);
            }
        }

        @Override
        public void onFailure(Call call, Throwable t) {

            // Si ocurre una falla no controlada
            String message = "Ocurrió un error";
            Log.i(TAG, t.getMessage() == null ? message : t.getMessage());
            if (listener != null)
                listener.onRequestFinished(false, t.getMessage() != null ? t.getMessage() : message);
        }
    };
}
