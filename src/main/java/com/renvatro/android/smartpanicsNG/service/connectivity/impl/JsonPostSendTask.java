/*
 * Posts a packet's data over HTTP to the app server and passes the outcome back to the owning
 * packet sender. execute reads the server ip and port when it runs and joins them with the stored
 * path. It hands the content type, body and user token to an HttpPostStringRequest, whose listener
 * forwards the result to packetSender. cancel has an effect only after execute has created the
 * request.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.util.Log;

import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.http.HttpPostStringRequest;
import com.renvatro.android.smartpanicsNG.networking.http.HttpRequestListener;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;

public class JsonPostSendTask extends SendTask {
    String url;
    String ip;
    String port;

    HttpPostStringRequest request;
    String responseText = "";


    /**
     * Initializes the task
     *
     * @param sender PacketSender object this task belongs to
     * @param packet Packet object to send
     * @param url path appended to the server address
     */
    public JsonPostSendTask(PacketSender sender, Packet packet, String url) {
        super(sender, packet);
        this.url = url;
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }

    @Override
    public void execute() {
        port = String.valueOf(RenvaTroApplication.getAppServerData().getPort());
        ip = RenvaTroApplication.getAppServerData().getIp();
        // For example, port 8080 and path /alerts give the ip followed by :8080/alerts; nothing
        // else is inserted, so the path must supply its own leading slash.
        String fullUrl = ip + ":" + port + url;
        String awccUserToken = RenvaTroApplication.getAppConfigData().getAwccUserToken();
        Log.i("JsonPostSendTask", fullUrl);
        Log.i("JsonPostSendTask", packet.getData());
        request = new HttpPostStringRequest(fullUrl, packet.getContentType(),
                packet.getData(), awccUserToken,
                new HttpRequestListener() {

            @Override
            public void onRequestFinished(boolean success, String response) {
                Log.i("JsonPostSendTask", "Response " + response);
                // Both success and failure reach the sender, which receives the raw response text.
                packetSender.onSendTaskFinished(success, response);
            }

            @Override
            public void onProgressUpdated(int progress) {

            }
        });
        request.execute();
    }
}
