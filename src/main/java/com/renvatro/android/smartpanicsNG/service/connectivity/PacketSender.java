package com.renvatro.android.smartpanicsNG.service.connectivity;

import com.renvatro.android.smartpanicsNG.service.connectivity.impl.PacketQueue;

/**
 * Sends the packets a PacketQueue hands it, one at a time.
 */
public interface PacketSender {

    void sendPacket(Packet packet, PacketQueue queue);

    /**
     * Called by the running SendTask with the outcome of the send.
     */
    void onSendTaskFinished(boolean success, String response);

    void cancel();

    void setListener(PacketSender.Listener listener);

    interface Listener {
        void onPacketSent(Packet packet, boolean success, String response);
    }
}
