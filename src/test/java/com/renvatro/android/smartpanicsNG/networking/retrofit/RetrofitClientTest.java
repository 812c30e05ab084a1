package com.renvatro.android.smartpanicsNG.networking.retrofit;

import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.features.log.ReadWriteLog;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import java.io.File;
import java.nio.file.Files;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

    // RetrofitClient keeps its clients for the whole run: leave them on the test server.
    @After
    public void restore() throws Exception {
        TestServer.use();
        RetrofitClient.restartRetrofit();
        RetrofitClient.getClient();
    }

    @Test
    public void clientsUseTheStoredAddressUntilRestartedAndReachTheServer() throws Exception {
        TestServer.use();
        RetrofitClient.restartRetrofit();
        String base = "http://127.0.0.1:" + TestServer.PORT + "/";
        assertEquals(base, RetrofitClient.getClient().baseUrl().toString());
        assertEquals(base, RetrofitClient.getBaseClient().baseUrl().toString());
        assertEquals(base, RetrofitClient.getClient2().baseUrl().toString());
        String login = "{\"phone\":\"" + TestServer.PHONE + "\"}";
        assertEquals("Cuenta Demo", ServiceGenerator.getUserService().login(login).blockingFirst().getSmartPanic().getNombre());
        JsonObject files = ServiceGenerator.getUserService().getBtnAlarms("/SmartPanic/Alarms", 1L).blockingFirst();
        assertEquals(2, files.get("total").getAsInt());

        RenvaTroApplication app = RenvaTroApplication.getAppContext();
        app.setIpPort("http://127.0.0.2", "81", "Demo", TestServer.PHONE);
        assertEquals(base, RetrofitClient.getClient().baseUrl().toString());
        RetrofitClient.restartRetrofit();
        assertEquals("http://127.0.0.2:81/", RetrofitClient.getClient().baseUrl().toString());

        assertEquals("http://127.0.0.3:82/", RetrofitClient.getTestClient("http://127.0.0.3", "82").baseUrl().toString());
        assertNull(RetrofitClient.getTestClient("http://127.0.0.3:82", "82"));
        assertNull(RetrofitClient.getTestClient("h:1", "82"));

        app.getSharedPreferences("SERVER", 0).edit().clear().commit();
        RetrofitClient.restartRetrofit();
        assertNull(RetrofitClient.getClient());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.url_empty_message) + " url: null:0/", ShadowToast.getTextOfLatestToast());
        assertNull(RetrofitClient.getBaseClient());
        assertNull(RetrofitClient.getClient2());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    /** The request carries the token and the SafeHeader signature made with it. */
    private static void assertSigned(MockWebServer web, String token) throws Exception {
        RecordedRequest r = web.takeRequest();
        String url = "http://127.0.0.1:" + web.getPort() + r.getPath();
        assertEquals(token, r.getHeader("Authorization"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(token.getBytes("UTF-8"), "HmacSHA256"));
        byte[] sign = mac.doFinal((r.getMethod() + url + r.getHeader("_t") + r.getHeader("_n")).getBytes("UTF-8"));
        assertEquals(Base64.encodeToString(sign, Base64.NO_WRAP), r.getHeader("_h"));
    }

    @Test
    public void requestsCarryTokenAndSignature() throws Exception {
        MockWebServer web = new MockWebServer();
        web.enqueue(new MockResponse().setBody("{\"success\":true,\"AwccUserToken\":\"secret-t\"}"));
        web.enqueue(new MockResponse().setBody("{\"total\":0}"));
        web.start();
        // The cached client is built again for this server, and again for the stand-in after.
        RetrofitClient.restartRetrofit();
        try {
            RenvaTroApplication app = RenvaTroApplication.getAppContext();
            app.setIpPort("http://127.0.0.1", String.valueOf(web.getPort()), "Demo", TestServer.PHONE);
            app.setAwccUserToken("token-demo");
            ServiceGenerator.getUserService().login("{}").blockingFirst();
            assertSigned(web, AppParams.OAUTH_TOKEN);
            ServiceGenerator.getUserService().getBtnAlarms("/SmartPanic", 1).blockingFirst();
            assertSigned(web, "token-demo");
            // The app's log file names the calls but keeps no body.
            String log = new String(Files.readAllBytes(new File(app.getFilesDir(), ReadWriteLog.LOG_FILE).toPath()), "UTF-8");
            assertTrue(log, log.contains(" | http://127.0.0.1:" + web.getPort()) && !log.contains("secret-t"));
        } finally {
            web.shutdown();
            RetrofitClient.restartRetrofit();
        }
    }
}
