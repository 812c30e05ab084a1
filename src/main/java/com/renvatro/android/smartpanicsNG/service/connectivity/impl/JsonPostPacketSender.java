/*
 * Sends each packet by wrapping it, with the stored URL path, in a JsonPostSendTask and starting
 * it at once.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

public class JsonPostPacketSender extends PacketSenderImpl {
    String url;

    public JsonPostPacketSender(String url) {
        this.url = url;
    }
    @Override
    public void executeSendTask() {
        task = new JsonPostSendTask(this, packet, url);
        task.execute();
    }
}
