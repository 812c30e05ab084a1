package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * FIFO of packets: hands one at a time to its sender, and the next one when the sender reports
 * the current one finished.
 */
public class PacketQueue {

    private long id;
    private PacketSender sender;
    private LinkedList<Packet> packets = new LinkedList<>();
    private Packet current;

    public PacketQueue(long id, PacketSender sender) {
        this.id = id;
        this.sender = sender;
    }

    public void sendPacket(Packet packet) {
        packets.add(packet);
        if (current == null)
            sendNext();
    }

    /**
     * Drops a waiting packet; the one being sent is cancelled and the next one goes.
     */
    public void removePacket(String packetId) {
        if (current != null && current.getId().equals(packetId)) {
            sender.cancel();
            current = null;
            sendNext();
            return;
        }
        Iterator<Packet> it = packets.iterator();
        while (it.hasNext()) {
            if (it.next().getId().equals(packetId))
                it.remove();
        }
    }

    public void cancelAllPackets() {
        packets.clear();
        if (current != null) {
            sender.cancel();
            current = null;
        }
    }

    public void onPacketFinished() {
        current = null;
        sendNext();
    }

    private void sendNext() {
        current = packets.poll();
        if (current != null)
            sender.sendPacket(current, this);
    }
}
