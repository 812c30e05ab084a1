/*
 * Tracks the one send in progress for a PacketQueue. The queue calls sendPacket, the subclass's
 * executeSendTask runs the send, and the task's report to onSendTaskFinished reaches the listener
 * and then advances the queue.
 */
package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;
import com.renvatro.android.smartpanicsNG.service.connectivity.SendTask;

/**
 * Keeps the packet being sent; subclasses build and run the SendTask for it.
 */
public abstract class PacketSenderImpl implements PacketSender {

    /**
     * cancel can reach a running send only if executeSendTask stores its task in this field.
     */
    protected SendTask task;
    protected Packet packet;
    protected PacketQueue queue;
    protected Listener listener;

    @Override
    public void sendPacket(Packet packet, PacketQueue queue) {
        this.packet = packet;
        this.queue = queue;
        executeSendTask();
    }

    /**
     * Tells the listener, then lets the queue send its next packet.
     */
    @Override
    public void onSendTaskFinished(boolean success, String response) {
        task = null;
        if (listener != null)
            listener.onPacketSent(packet, success, response);
        // This must come last: the queue hands over its next packet through sendPacket, which
        // replaces packet and queue.
        queue.onPacketFinished();
    }

    @Override
    public void cancel() {
        if (task != null)
            task.cancel();
        task = null;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public abstract void executeSendTask();
}
