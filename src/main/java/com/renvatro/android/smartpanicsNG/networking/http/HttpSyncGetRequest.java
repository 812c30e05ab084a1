/*
 * Runs a blocking HTTP GET and returns the result as a string, or null when it fails. executeSync
 * goes through the shared generic Retrofit service. execute instead opens an HttpURLConnection,
 * but only after a host lookup that is limited to five seconds. The getResponse flag is true
 * unless the two-argument constructor sets it false, and it decides what both methods return: the
 * body on status 200, or the status code as text. Both methods block the calling thread.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.util.Log;

import com.google.gson.Gson;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

import retrofit2.Call;
import retrofit2.Response;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class HttpSyncGetRequest extends HttpRequest {

    final String TAG = "HttpGetRequest";
    String url;
    boolean getResponse;

    public HttpSyncGetRequest(String url) {
        this.url = url;
        getResponse = true;
    }

    public HttpSyncGetRequest(String url, boolean getResponse) {
        this.url = url;
        this.getResponse = getResponse;
    }

    /**
     * The lookup runs on its own thread so the wait can be cut short. An interrupt while waiting
     * returns null; otherwise the result is whatever the resolver holds when the wait ends, and
     * execute treats null as a failed or slow lookup.
     */
    private InetAddress resolveDNS(URL url) {
        DNSResolver dnsResolver = new DNSResolver(url.getHost());
        Thread t = new Thread(dnsResolver);
        t.start();
        try {
            t.join(5000); // get will only wait 5 seconds for the thread to finish.
        } catch (InterruptedException e) {
            return null;
        }
        return dnsResolver.get();
    }

    private Call<Object> getCaller() {

        return ServiceGenerator.getGenericService().getJson(withoutToken(url));

    }

    public String executeSync() {

        Response<Object> response = null;
        try {
            response = getCaller().execute();
            Gson gson = new Gson();
            int status = response.code();
            String serverResponse = null;

            // With getResponse true, any status other than 200 gives null rather than the body;
            // with it false, a 404 gives "404".
            if (getResponse) {
                if (status == 200) {

                    serverResponse = gson.toJson(response.body());

                }
                return serverResponse;
            } else
                return String.valueOf(status);


        } catch (IOException e) {
            // An IOException falls through to the final null, the same result as a non-200 status.
            e.printStackTrace();
        }
        return null;
    }

    public String execute() {
        HttpURLConnection httpConnection = null;

        try {
            URL url = new URL(this.url);

            if (resolveDNS(url) == null) {
                Log.d(TAG, "DNS timeout");
                return null;
            }

            // An https url opens an HttpsURLConnection with the platform's certificate and host checks
            httpConnection = (HttpURLConnection) url.openConnection();

            Log.d(TAG, this.url);

            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(10000);
            httpConnection.setUseCaches(false);
            String serverResponse = "";

            if (getResponse) {
                // For statuses of 400 and up getInputStream throws, so control jumps to the catch
                // and returns null before the status is read. readLine drops line breaks, so a
                // two-line body comes back as one joined line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                reader.close();
                serverResponse = sb.toString();
                Log.d(TAG, "Post execute " + serverResponse);
            }
            int status = httpConnection.getResponseCode();
            Log.d(TAG, "Status: " + status);

            if (getResponse)
                return status == 200 ? serverResponse : null;
            else
                return String.valueOf(status);
        } catch (Exception e) {
            Log.e(TAG, "Error in http connection " + e.toString());
        } finally {
            if (httpConnection != null)
                httpConnection.disconnect();
        }
        return null;
    }
}
