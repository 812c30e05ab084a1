package com.renvatro.android.smartpanicsNG.service.connectivity.impl;

import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.networking.retrofit.RetrofitClient;
import com.renvatro.android.smartpanicsNG.service.connectivity.Packet;
import com.renvatro.android.smartpanicsNG.service.connectivity.PacketSender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SendPacketServiceTest {

    @Rule
    public final MockWebServer server = new MockWebServer();
    private final List<String> sent = new ArrayList<>();
    private final SendPacketService service = SendPacketService.getInstance();
    private long queue;

    @Before
    public void setUp() throws Exception {
        TestServer.use();
        RetrofitClient.getClient(); // the run's client stays on the test server
        for (int i = 0; i < 6; i++) server.enqueue(new MockResponse().setBody("{}"));
        RenvaTroApplication.getAppContext().setIpPort("http://" + server.getHostName(), "" + server.getPort(), "Demo", TestServer.PHONE);
        JsonPostPacketSender sender = new JsonPostPacketSender("/rest/smartpanic/event");
        sender.setListener(new PacketSender.Listener() {
            public void onPacketSent(Packet packet, boolean success, String response) {
                sent.add(packet.getId() + success);
            }
        });
        queue = service.createQueue(sender);
    }

    private void send(int n) {
        service.sendPacket(new Packet("" + n, "application/json", "{\"n\":" + n + "}", "sms" + n), queue);
    }

    private void waitSent(final int count) throws Exception {
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent.size() >= count;
            }
        });
    }

    private String request() throws Exception {
        RecordedRequest r = server.takeRequest();
        assertEquals("/rest/smartpanic/event", r.getPath());
        return r.getBody().readUtf8();
    }

    @Test
    public void queuesSendOnePacketAtATimeInOrder() throws Exception {
        assertEquals(queue + 1, service.createQueue(null));
        service.sendPacket(new Packet("9", "application/json", "{}", "sms"), -1); // no such queue
        for (int n = 1; n <= 3; n++) send(n);
        assertEquals("{\"n\":1}", request());
        Thread.sleep(300);
        assertEquals(1, server.getRequestCount());
        waitSent(3);
        assertEquals(Arrays.asList("1true", "2true", "3true"), sent);
        assertEquals("{\"n\":2}", request());
        assertEquals("{\"n\":3}", request());
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void cancelledPacketsAreNotSent() throws Exception {
        for (int n = 1; n <= 3; n++) send(n);
        service.cancelPacket("2", queue);
        service.cancelPacket("1", queue);
        waitSent(1);
        send(4);
        send(5);
        service.cancelAllPackets(queue);
        send(6);
        waitSent(2);
        assertEquals(Arrays.asList("3true", "6true"), sent);
        for (int i = server.getRequestCount(); i > 0; i--) {
            String body = request();
            assertFalse(body, body.contains("2") || body.contains("5"));
        }
    }
}
