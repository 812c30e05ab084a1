package com.renvatro.android.smartpanicsNG.networking.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.helper.StringsHelper;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the Http* requests: accepts any https certificate and host name, resolves host names
 * on a separate thread, and turns a Retrofit answer into a HttpRequestListener call.
 */
public class HttpRequest {

    /**
     * Accepts every host name, to be used together with trustAllHosts().
     */
    protected static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Makes HttpsURLConnection trust every certificate.
     */
    protected static void trustAllHosts() {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }};
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
                    finish(call, false, response.errorBody().toString());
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
