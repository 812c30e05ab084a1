package com.renvatro.android.smartpanicsNG.networking.retrofit;

import android.util.Base64;

import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;
import com.renvatro.android.smartpanicsNG.utils.AppParams;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RetrofitClientTest {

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
        web.enqueue(new MockResponse().setBody("{\"success\":true}"));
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
        } finally {
            web.shutdown();
            RetrofitClient.restartRetrofit();
        }
    }
}
