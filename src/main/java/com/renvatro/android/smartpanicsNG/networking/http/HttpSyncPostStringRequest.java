/*
 * Sends a blocking HTTP POST of a string body and returns the response text only when the status
 * is 200, otherwise null. execute first logs the request. It then checks the host with a lookup on
 * a separate thread, limited to five seconds. After that it writes the body over an
 * HttpURLConnection and reads the reply. Any exception is logged and ends in null, and the finally
 * block disconnects the connection whenever one was opened.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;

@SuppressWarnings("TryFinallyCanBeTryWithResources")
public class HttpSyncPostStringRequest extends HttpRequest {

    final String TAG = "HttpPostStringRequest";
    String contentType;
    String body, url;

    public HttpSyncPostStringRequest(String url, String contentType, String body) {
        this.contentType = contentType;
        this.body = body;
        this.url = url;
    }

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

    public String execute() {

        HttpURLConnection httpConnection = null;
        try {

            Log.d(TAG, "Url: " + url);
            if (contentType != null)
                Log.d(TAG, "Content: " + contentType);
            Log.d(TAG, "Body: " + body);

            URL url = new URL(this.url);

            // A null lookup result ends the call before any connection is opened.
            if (resolveDNS(url) == null) {
                Log.d(TAG, "DNS timeout");
                return null;
            }

            // An https url opens an HttpsURLConnection with the platform's certificate and host checks
            httpConnection = (HttpURLConnection) url.openConnection();

            httpConnection.setDoOutput(true);
            httpConnection.setDoInput(true);

            httpConnection.setConnectTimeout(10000);
            httpConnection.setReadTimeout(10000);
            httpConnection.setUseCaches(false);
            httpConnection.setRequestProperty("Content-Type", contentType);
            httpConnection.setRequestMethod("POST");

            OutputStream os = httpConnection.getOutputStream();
            // getBytes encodes the body with the platform default charset.
            os.write(body.getBytes());

            os.flush();
            os.close();

            int status = httpConnection.getResponseCode();
            Log.d(TAG, "Status: " + status);

            String serverResponse;

            // The body is read after the status. For statuses of 400 and up getInputStream throws
            // and the catch leads to null. A 201 reply is read in full but still discarded by the
            // check below.
            BufferedReader reader = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            serverResponse = sb.toString();

            return (status == 200) ? serverResponse : null;
        } catch (Exception ex) {
            Log.d(TAG, "Error: " + (ex.getMessage() == null ? "" : ex.getMessage()));
        } finally {
            if (httpConnection != null)
                httpConnection.disconnect();
        }

        return null;
    }
}
