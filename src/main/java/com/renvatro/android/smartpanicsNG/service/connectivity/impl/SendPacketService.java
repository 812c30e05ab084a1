package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;

/**
 * Singleton packet Sender, it is used to create queues in order to send packets.
 * Use the SendPacketService object to create queues in packetSenders
 * This way multiple queues for packet sending can exist at the same time.
 */
public class SendPacketService {
	private static final String TAG = "@-"+SendPacketService.class.getSimpleName();
	private static SendPacketService instance = null;

	LongSparseArray<PacketQueue> queues;
	
	/**
	 * The constructor resets this to 0 and ids start at 1, so 0 never names a queue.
	 */
	private static long lastQueueId;
	
	private SendPacketService() {
		lastQueueId = 0;
		queues = new LongSparseArray<PacketQueue>();
	}
	
	/**
	 * Created on first use; every caller shares the same set of queues.
	 */
	public static SendPacketService getInstance() {
		if (instance == null) {
			instance = new SendPacketService();
		}
		return instance;
	}	
	
	public long createQueue(PacketSender sender) {
		// Incremented before use, so ids are never reused: the first queue gets 1, the second 2.
		lastQueueId++;
		PacketQueue newQueue = new PacketQueue(lastQueueId, sender);
		queues.put(lastQueueId, newQueue);
		
		return lastQueueId;
	}
	
	/**
	 * Adds a packet to the queue identified by queueId
	 * 
	 * @param packet
	 * @param queueId
	 */
	public void sendPacket(Packet packet, long queueId) {
		PacketQueue queue = queues.get(queueId);
		Log.d(TAG, packet.getDataForSms());
		// An unknown queue id drops the packet without error; the cancel calls behave the same
		// way.
		if (queue != null) {
			queue.sendPacket(packet);
		}
	}
	
	public void cancelPacket(String packetId, long queueId) {
		PacketQueue queue = queues.get(queueId);
		if (queue != null) {
			queue.removePacket(packetId);
		}
	}

	public void cancelAllPackets(long queueId) {
		PacketQueue queue = queues.get(queueId);
		if (queue != null) {
			queue.cancelAllPackets();
		}
	}
}
