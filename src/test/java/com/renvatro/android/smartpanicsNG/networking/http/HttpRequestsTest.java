/*
 * Checks the HTTP request classes against an OkHttp MockWebServer. The sync GET and POST give the
 * body on 200, or null otherwise, and give the status code as text when built with false. HTTPS to
 * a server with an untrusted certificate is refused. The async GET, POST and PUT report success or
 * failure through HttpRequestListener and drop Oauth_Token from the query. The server records each
 * request, so request() reads them back in arrival order to check the request line, Content-Type
 * and body.
 */
package com.renvatro.android.smartpanicsNG.networking.http;

import com.renvatro.android.smartpanicsNG.TestServer;
import com.renvatro.android.smartpanicsNG.networking.retrofit.ServiceGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestsTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private String url(String path) {
        return server.url(path).toString();
    }

    private void answer(int code, String body) {
        server.enqueue(new MockResponse().setResponseCode(code).setBody(body));
    }

    private String request() throws Exception {
        RecordedRequest r = server.takeRequest();
        // Example: "POST /p HTTP/1.1 text/plain k"; a missing Content-Type shows as null and an
        // empty body as nothing after the last space.
        return r.getRequestLine() + " " + r.getHeader("Content-Type") + " " + r.getBody().readUtf8();
    }

    @Test
    public void syncRequestsGiveBodyOn200OrStatusAndNullForUnknownHost() throws Exception {
        // An unknown host gives null and logs under the HttpGetRequest tag.
        assertNull(new HttpSyncGetRequest("http://no-such-host.invalid/").execute());
        assertEquals("DNS timeout", ShadowLog.getLogsForTag("HttpGetRequest").get(0).msg);
        answer(200, "{\"a\":\"b\"}");
        // Served in order: the 200 body, then 201 with "x" gives null, then 201 with an empty body
        // gives "201" because of the false flag.
        answer(201, "x");
        answer(201, "");
        assertEquals("{\"a\":\"b\"}", new HttpSyncGetRequest(url("/g")).execute());
        assertNull(new HttpSyncGetRequest(url("/g")).execute());
        assertEquals("201", new HttpSyncGetRequest(url("/g"), false).execute());

        answer(200, "ok");
        answer(201, "ok");
        assertEquals("ok", new HttpSyncPostStringRequest(url("/p"), "text/plain", "k").execute());
        assertNull(new HttpSyncPostStringRequest(url("/p"), "text/plain", "k").execute());

        TestServer.use();
        answer(200, "{\"a\":\"b\"}");
        answer(404, "");
        // executeSync drops the Oauth_Token parameter, as the recorded GET /s?x=1 below shows.
        assertEquals("{\"a\":\"b\"}", new HttpSyncGetRequest(url("/s?Oauth_Token=t&x=1")).executeSync());
        assertEquals("404", new HttpSyncGetRequest(url("/s"), false).executeSync());
        // Skips the three GETs to /g so that the next request() reads the first POST.
        for (int i = 0; i < 3; i++) server.takeRequest();
        assertEquals("POST /p HTTP/1.1 text/plain k", request());
        // Skips the second POST.
        server.takeRequest();
        assertEquals("GET /s?x=1 HTTP/1.1 null ", request());
    }

    @Test
    public void requestsRefuseAnUntrustedHttpsServer() throws Exception {
        // A self-signed certificate for another host name, made by the JDK's keytool.
        File store = File.createTempFile("key", ".p12");
        // The temp file is removed so keytool writes a new store at that path.
        store.delete();
        new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-dname", "CN=other", "-keystore", store.getPath(), "-storepass", "secret").start().waitFor();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(store), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // The server only presents this key; null trust managers and a null random take the
        // defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        MockWebServer https = new MockWebServer();
        // false means the server does not expect a CONNECT tunnel.
        https.useHttps(tls.getSocketFactory(), false);
        https.enqueue(new MockResponse().setBody("seguro"));
        https.enqueue(new MockResponse().setBody("seguro"));
        https.enqueue(new MockResponse().setBody("seguro"));
        // Both sync requests give null when the handshake fails.
        assertNull(new HttpSyncGetRequest(https.url("/").toString()).execute());
        assertNull(new HttpSyncPostStringRequest(https.url("/").toString(), "text/plain", "k").execute());
        TestServer.use();
        try {
            // The Retrofit service throws the handshake error instead of returning null.
            ServiceGenerator.getGenericService().getJson(https.url("/").toString()).execute();
            fail();
        } catch (SSLHandshakeException e) {
            // The count covers all three clients, so no request got past the handshake.
            assertEquals(0, https.getRequestCount());
        }
        https.shutdown();
    }

    @Test
    public void asyncRequestsDropOauthTokenAndReportNon200AsFailure() throws Exception {
        TestServer.use();
        // Callbacks may arrive on another thread, so the list is synchronized and polled.
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());
        HttpRequestListener listener = new HttpRequestListener() {
            public void onRequestFinished(boolean success, String response) {
                got.add(success + " " + response);
            }

            public void onProgressUpdated(int progress) {
            }
        };
        // For each method, two requests: the first is answered 200, the second 404.
        for (String m : new String[]{"GET", "POST", "PUT"}) {
            answer(200, "{\"m\":1}");
            answer(404, "");
            for (int i = 0; i < 2; i++) {
                String u = url("/r?Oauth_Token=t&x=1");
                if (m.equals("GET")) new HttpGetRequest(u, "t", listener).execute();
                // The caller's charset is replaced: the recorded Content-Type is text/plain;
                // charset=utf-8.
                if (m.equals("POST")) new HttpPostStringRequest(u, "text/plain; charset=ISO8859-1", m, "t", listener).execute();
                if (m.equals("PUT")) new HttpPutStringRequest(u, "text/plain", m, "t", listener).execute();
                TestServer.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return !got.isEmpty();
                    }
                });
                String result = got.remove(0);
                // Success comes with the body read back as {"m":1.0}, the number turned into a
                // double; the 404 gives false.
                assertTrue(result, result.startsWith(i == 0 ? "true {\"m\":1.0}" : "false"));
                // GET sends no Content-Type and no body; POST and PUT send the method name passed
                // as body. Oauth_Token is gone from every query.
                assertEquals(m.equals("GET") ? "GET /r?x=1 HTTP/1.1 null " : m + " /r?x=1 HTTP/1.1 text/plain; charset=utf-8 " + m, request());
            }
        }
        // A PUT answered 204 (no content) is done.
        answer(204, "");
        // The 204 has no body, so the listener gets success with a null response.
        new HttpPutStringRequest(url("/r"), "text/plain", "PUT", "t", listener).execute();
        TestServer.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !got.isEmpty();
            }
        });
        assertEquals("true null", got.get(0));
    }
}
