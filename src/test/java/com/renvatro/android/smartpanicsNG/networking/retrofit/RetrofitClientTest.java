package com.renvatro.android.smartpanicsNG.networking.retrofit;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.renvatro.android.smartpanicsNG.R;
import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.application.RenvaTroApplication;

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
        app.setIpPort("http://10.0.0.1", "81", "Demo", TestServer.PHONE);
        assertEquals(base, RetrofitClient.getClient().baseUrl().toString());
        RetrofitClient.restartRetrofit();
        assertEquals("http://10.0.0.1:81/", RetrofitClient.getClient().baseUrl().toString());

        assertEquals("http://10.0.0.2:82/", RetrofitClient.getTestClient("http://10.0.0.2", "82").baseUrl().toString());
        assertNull(RetrofitClient.getTestClient("http://10.0.0.2:82", "82"));

        app.getSharedPreferences("SERVER", 0).edit().clear().commit();
        RetrofitClient.restartRetrofit();
        assertNull(RetrofitClient.getClient());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.url_empty_message) + " url: null:0/", ShadowToast.getTextOfLatestToast());
        assertNull(RetrofitClient.getBaseClient());
        assertNull(RetrofitClient.getClient2());
        assertEquals(3, ShadowToast.shownToastCount());
    }
}
