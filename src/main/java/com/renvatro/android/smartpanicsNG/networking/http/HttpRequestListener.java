/*
 * Callback for a running HTTP request: its progress, and its final outcome with the response text.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

public interface HttpRequestListener {

    void onRequestFinished(boolean success, String response);

    void onProgressUpdated(int progress);
}
