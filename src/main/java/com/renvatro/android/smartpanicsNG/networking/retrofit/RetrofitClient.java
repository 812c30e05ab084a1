/*
 * Builds and caches the Retrofit instances the app uses to reach its server, one static field per
 * variant. getClient, getBaseClient and getClient2 each build their instance on the first call
 * from a base url made of an ip and a port, then return the cached one. A base url containing
 * "null" leaves the field null, is logged to Crashlytics and the log file, and triggers a toast.
 * Only getClient and getTestClient attach addToken, and only getClient adds loggingInterceptor.
 * getTestClient rebuilds on every call, and restartRetrofit clears every cache so the next call
 * picks up changed settings.
 */
package com.renvatro.android.smartpanicsNG.networking.retrofit;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.networking.SafeHeader;
import com.renvatro.android.smartpanicsNG.sharedpreferences.loginpref.LoginSharedPreferenceRepository;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitClient {

    private static Retrofit retrofit = null;
    private static Retrofit retrofitClient2 = null;
    private static Retrofit retrofitTest = null;
    private static Retrofit baseRetrofit = null;
    /**
     * Shared by every builder method, and replaced each time one of them builds a client.
     */
    private static OkHttpClient.Builder httpClient;

    private static HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

    /**
     * Picks a token and adds it as Authorization, together with the _t, _n and _h values from
     * SafeHeader. It then logs the headers and passes the signed request on.
     */
    private static Interceptor addToken = new Interceptor() {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request originalRequest = chain.request();
            String token = AppParams.OAUTH_TOKEN;

            // The stored user token replaces the default OAUTH_TOKEN only when config data exists,
            // the token is non-empty and the url has no "/login", so login requests carry the
            // default token.
            if (RenvaTroApplication.getAppConfigData() != null && RenvaTroApplication.getAppConfigData().getAwccUserToken() != null && !RenvaTroApplication.getAppConfigData().getAwccUserToken().isEmpty() && !originalRequest.url().toString().contains("/login"))
                token = RenvaTroApplication.getAppConfigData().getAwccUserToken();

            SafeHeader header = new SafeHeader(token, originalRequest.method(), originalRequest.url().toString());

            Request signedRequest = originalRequest.newBuilder()
                    .addHeader("Authorization", token).build();

            // If building these extra headers throws, the request still goes out with only the
            // Authorization header.
            try {
                signedRequest = signedRequest.newBuilder()
                        .addHeader("_t", header.getUtcTimeStamp())
                        .addHeader("_n", header.getNonce())
                        .addHeader("_h", header.getB64Sign()).build();
            } catch (Exception e) {e.printStackTrace();}


            final HttpUrl url = signedRequest.url();


            String log = "url: " + signedRequest.url().toString() + "\n";
            log += "method: " + signedRequest.method() + "\n";

            for (String headerName : signedRequest.headers().names()) {
                // The authorization token is not written to the log
                String value = "Authorization".equalsIgnoreCase(headerName) ? "***" : signedRequest.headers().get(headerName);
                log += headerName +  ":" + value + "\n";
            }
            Log.d("@-retrofitclient", log);

            return chain.proceed(signedRequest.newBuilder().url(url).build());
        }
    };

    /**
     * Reading the body with string() consumes it, so a new body with the same content type is
     * built from the string and put back; without this the caller would get an already-read body.
     * The request body is written into a separate Buffer only to build the log line.
     */
    private static Interceptor loggingInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            String requestString = request.url().toString();
            String requestMethod = request.method();
            String requestBody = null;

            Buffer buffer = new Buffer();
            if (request.body() != null) {
                request.body().writeTo(buffer);
                requestBody = buffer.readUtf8();
            }

            Response response = chain.proceed(request);

            String responseString = response.request().url().toString();
            String responseBodyString = "";

            if (response.body() != null) {

                MediaType contentType = response.body().contentType();
                responseBodyString = response.body().string();
                Log.d("OkHttp", responseBodyString);

                ResponseBody newResponseBody = ResponseBody.create(contentType, responseBodyString);
                response = response.newBuilder().body(newResponseBody).build();
            }

            String log = requestMethod + " | " + responseString + (requestBody != null ? " | " + requestBody : "") + " | " + responseBodyString;
            Log.d("@-retrofitclient", log);
            // Bodies carry credentials and tokens: the log file keeps only the method and url
            new ReadWriteLog().writeOnLog(requestMethod + " | " + responseString);
            return response;
        }
    };

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);

            String ip = LoginSharedPreferenceRepository.getIp();
            String port = LoginSharedPreferenceRepository.getPort();
            if (ip.isEmpty()) {
                ip = RenvaTroApplication.getAppServerData().getIp();
                port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
            }

            String baseUrl = ip + ":" + port + "/";

            Log.d("@-retrofitclient", "baseUrl: " + baseUrl);
            // Concatenating a null ip or port produces the text "null", which this check catches;
            // the method then returns null to the caller.
            if (!baseUrl.contains("null")) {

                // OkHttp runs application interceptors in the order they were added, so
                // loggingInterceptor sees the request after addToken has signed it, while the body
                // logger sees it unsigned.
                httpClient.addInterceptor(logging);
                httpClient.addInterceptor(addToken);
                httpClient.addInterceptor(loggingInterceptor);

                retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient.build()).build();
            } else {
                Crashlytics.log("ERROR URL: " + baseUrl);
                new ReadWriteLog().writeOnLog("ERROR URL: " + baseUrl);
                // The toast is posted to the main looper so it can be shown even when getClient
                // runs on a background thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(RenvaTroApplication.getAppContext(), RenvaTroApplication.getAppContext().getString(R.string.url_empty_message) + " url: " + baseUrl, Toast.LENGTH_SHORT).show();

                    }
                });
            }
        }
        return retrofit;
    }

    public static synchronized Retrofit getBaseClient() {
        if (baseRetrofit == null) {
            httpClient = new OkHttpClient.Builder();

            // Takes the ip and port only from the app server data, never from the stored login
            // preferences. Only the body logger is attached, so requests go out without the token
            // headers.
            String baseUrl = RenvaTroApplication.getAppServerData().getIp() + ":" + String.valueOf(RenvaTroApplication.getAppServerData().getPort()) + "/";
            Log.d("@-retrofitclient", "baseUrl: " + baseUrl);
            if (!baseUrl.contains("null")) {

                httpClient.addInterceptor(logging);

                baseRetrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient.build()).build();
            } else {
                Crashlytics.log("ERROR URL: " + baseUrl);
                new ReadWriteLog().writeOnLog("ERROR URL: " + baseUrl);
                // Unlike getClient, this shows the toast directly on the calling thread.
                Toast.makeText(RenvaTroApplication.getAppContext(), RenvaTroApplication.getAppContext().getString(R.string.url_empty_message) + " url: " + baseUrl, Toast.LENGTH_SHORT).show();
            }
        }
        return baseRetrofit;
    }

    public static synchronized Retrofit getClient2() {
        if (retrofitClient2 == null) {
            httpClient = new OkHttpClient.Builder();

            String baseUrl = RenvaTroApplication.getAppServerData().getIp() + ":" + String.valueOf(RenvaTroApplication.getAppServerData().getPort()) + "/";
            Log.d("@-retrofitclient", "baseUrl: " + baseUrl);
            if (!baseUrl.contains("null")) {

                httpClient.addInterceptor(logging);

                retrofitClient2 = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient.build()).build();
            } else {
                Crashlytics.log("ERROR URL: " + baseUrl);
                new ReadWriteLog().writeOnLog("ERROR URL: " + baseUrl);
                Toast.makeText(RenvaTroApplication.getAppContext(), RenvaTroApplication.getAppContext().getString(R.string.url_empty_message) + " url: " + baseUrl, Toast.LENGTH_SHORT).show();
            }
        }
        return retrofitClient2;
    }

    public static synchronized Retrofit getTestClient(String ip, String port) {
        // The previous test instance is cleared first, so a rejected ip returns null rather than
        // the last instance built.
        retrofitTest = null;
        httpClient = new OkHttpClient.Builder();
        String baseUrl = ip + ":" + port + "/";
        Log.d("@-retrofitclient", "baseUrl: " + baseUrl);


        if (!ip.substring(Math.max(0, ip.length()-6)).contains(":") && !baseUrl.contains("null")) {

            httpClient.addInterceptor(logging);
            httpClient.addInterceptor(addToken);

            retrofitTest = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).client(httpClient.build()).build();
        }

        return retrofitTest;
    }

    /**
     * Drops all four cached instances, so the next getter rebuilds from the current settings, for
     * example after the stored ip or port changes.
     */
    public static void restartRetrofit() {
        retrofit = null;
        retrofitClient2 = null;
        retrofitTest = null;
        baseRetrofit = null;
    }
}
