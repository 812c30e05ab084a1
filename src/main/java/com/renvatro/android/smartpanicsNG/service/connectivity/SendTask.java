package com.renvatro.android.smartpanicsNG.service.connectivity;

/**
 * One send of a packet; reports to packetSender.onSendTaskFinished when done.
 */
public abstract class SendTask {

    protected PacketSender packetSender;
    protected Packet packet;

    public SendTask(PacketSender sender, Packet packet) {
        this.packetSender = sender;
        this.packet = packet;
    }

    public abstract void execute();

    public abstract void cancel();
}
