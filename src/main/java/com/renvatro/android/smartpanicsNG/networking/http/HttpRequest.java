package com.renvatro.android.smartpanicsNG.networking.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.helper.StringsHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the Http* requests: resolves host names on a separate thread, and turns a Retrofit
 * answer into a HttpRequestListener call.
 */
public class HttpRequest {

    /**
     * The url without its Oauth_Token parameter (the token travels in the headers), or the url as
     * given when it is malformed.
     */
    protected static String withoutToken(String url) {
        try {
            return StringsHelper.removeParameterFromQuery(url, "Oauth_Token");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * Answer of a GET/POST: 200 gives the body as JSON text, any other code or a failure gives
     * false. A cancelled call reports nothing.
     */
    protected static Callback<Object> callback(final String tag, final HttpRequestListener listener) {
        return new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (call.isCanceled() || listener == null)
                    return;
                Log.d(tag, "Post execute " + response.code());
                if (response.code() == 200) {
                    finish(call, true, new Gson().toJson(response.body()));
                } else {
                    finish(call, false, errorText(response));
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                if (call.isCanceled() || listener == null)
                    return;
                String message = t.getMessage() != null ? t.getMessage() : "Ocurrió un error";
                Log.i(tag, message);
                finish(call, false, message);
            }

            /**
             * Retrofit answers on the main thread only on a Dalvik VM; the listeners update views,
             * so the answer is handed to the main thread here in every case.
             */
            private void finish(final Call<Object> call, final boolean success, final String response) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (!call.isCanceled())
                            listener.onRequestFinished(success, response);
                    }
                });
            }
        };
    }

    /**
     * The text of an answer's error body; "" when it has none (a 2xx other than 200) or can't be read.
     */
    protected static String errorText(Response<?> response) {
        try {
            return response.errorBody() == null ? "" : response.errorBody().string();
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Looks up a host name; get() gives its address, or null while unresolved or unknown.
     */
    protected static class DNSResolver implements Runnable {
        private String host;
        private InetAddress address;

        public DNSResolver(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            try {
                set(InetAddress.getByName(host));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }

        private synchronized void set(InetAddress address) {
            this.address = address;
        }

        public synchronized InetAddress get() {
            return address;
        }
    }
}
