/*
 * Sends requests through HttpClient to the StandInServer and checks where each outcome lands: a
 * good answer, an HTTP error status, an unreachable host and a failing JsonRequest. Each callback
 * records its result in shared atomic fields, along with whether it ran on the main looper.
 * awaitCallback polls that looper until a result field is set or 15 seconds pass. JUnit makes a
 * new instance for each test, so the fields start empty every time.
 */
package com.bralefen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.StringRequest;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private StandInServer server;
    /**
     * Written by the callbacks and polled by awaitCallback; answer and failure are the two
     * conditions that end the wait.
     */
    private final AtomicReference<String> answer = new AtomicReference<>();
    private final AtomicReference<HttpError> failure = new AtomicReference<>();
    private final AtomicBoolean onMainThread = new AtomicBoolean();

    private final HttpListener<String> listener = new HttpListener<String>() {
        @Override
        public void onResponse(String response) {
            // The thread is recorded before the answer is stored, so once awaitCallback sees the
            // answer, onMainThread already holds the matching value.
            onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
            answer.set(response);
        }

        @Override
        public void onFailure(HttpError error) {
            onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
            failure.set(error);
        }
    };

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper every 5 ms so callbacks posted to it can run. On timeout it returns
     * quietly, and the assertions that follow report the missing result.
     */
    private void awaitCallback() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null && failure.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void requestToTheAppHostIsAnsweredByTheServerOnTheMainThread() throws Exception {
        StringRequest request = new StringRequest(HttpConstant.FEED.LIVE_INFO, listener);
        request.addGetParameter("liveid", "1001");
        HttpClient.addRequest(request);
        awaitCallback();

        assertNotNull("no answer, failure: " + failure.get(), answer.get());
        assertTrue(onMainThread.get());
        JSONObject json = new JSONObject(answer.get());
        assertEquals(0, json.getInt("errno"));
        assertEquals("1001", json.getJSONObject("data").getString("liveid"));
        // the server keeps state: this call counted one watch
        assertEquals(1, json.getJSONObject("data").getInt("watches"));
        assertTrue(json.getLong("time") > 0);
    }

    @Test
    public void httpErrorStatusReachesTheErrorCallback() throws Exception {
        HttpClient.addRequest(new StringRequest("https://" + HttpConstant.HOST + "/no/such/path", listener));
        awaitCallback();

        assertNotNull(failure.get());
        // An HTTP error status for an unknown path must arrive with errorType 1; ModelRequestTest
        // covers errorType 0 and 2.
        assertEquals(1, failure.get().errorType);
        assertTrue(onMainThread.get());
    }

    @Test
    public void unreachableServerReachesTheErrorCallback() throws Exception {
        // Opens a socket on a free port and closes it at once, which leaves a port number with
        // nothing listening, so the connection is refused.
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Points requests at the closed port through the HttpConstant.SERVER_PROPERTY system
        // property instead of the started server.
        System.setProperty(HttpConstant.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        HttpClient.addRequest(new HttpRequest<>(1, HttpConstant.ShareLink.CIPHER, listener));
        awaitCallback();

        assertNotNull(failure.get());
        assertTrue(failure.get().getCause() instanceof java.io.IOException);
        // A connection failure carries the IOException as its cause and error code -1.
        assertEquals(-1, failure.get().getErrorCode());
    }

    @Test
    public void jsonRequestFailureHandsTheListenerAMessage() throws Exception {
        AtomicReference<String> message = new AtomicReference<>();
        // Both callbacks are overridden; onResponse stores the JSON text, so an unexpected success
        // also ends awaitCallback.
        HttpClient.addRequest(new JsonRequest("https://" + HttpConstant.HOST + "/no/such/path", new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                failure.set(error);
                message.set(errmsg);
            }

            @Override
            public void onResponse(JSONObject jsonObj) {
                answer.set(String.valueOf(jsonObj));
            }
        }));
        awaitCallback();

        assertNotNull(failure.get());
        // Kotlin listeners declare the message non-null
        assertNotNull(message.get());
    }
}
