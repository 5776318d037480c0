/*
 * Sends ModelRequest and JsonRequest calls to the StandInServer and checks how each outcome
 * reaches its listener. A successful answer is parsed into CipherData. An errno refusal arrives as
 * an HttpError with errorType 0 and the server's errno. A body that is not JSON arrives with
 * errorType 2 and code -1. Shared atomic fields record the answer, the error and the code, and
 * awaitCallback polls the main looper until an answer or error is set or 15 seconds pass.
 */
package com.bralefen.network.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.cipher.CipherData;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ModelRequestTest {

    private StandInServer server;
    private final AtomicReference<Object> answer = new AtomicReference<>();
    private final AtomicReference<HttpError> failure = new AtomicReference<>();
    /**
     * Starts at 0 and only onFailure writes it, so it holds either the server's errno or the -1
     * given for a parse failure.
     */
    private final AtomicInteger errno = new AtomicInteger();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void awaitCallback() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null && failure.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * onAsyncResponse is left empty; the test reads only what onResponse and onFailure record.
     */
    private final ModelRequestListener<CipherData> cipherListener = new ModelRequestListener<CipherData>() {
        @Override
        public void onResponse(CipherData response) {
            answer.set(response);
        }

        @Override
        public void onFailure(HttpError error, int code, String msg, CipherData response) {
            errno.set(code);
            failure.set(error);
        }

        @Override
        public void onAsyncResponse(CipherData cipherData) {
        }
    };

    @Test
    public void cipherIsMadeByTheServerAndParsedIntoTheBean() throws Exception {
        // scene and data go as POST parameters; the server answers with cipher 100001 and stores
        // one row for it.
        ModelRequest<CipherData> request = new ModelRequest<>(1, HttpConstant.ShareLink.CIPHER, cipherListener);
        request.addPostParameter("scene", "live");
        request.addPostParameter("data", "1001");
        HttpClient.addRequest(request);
        awaitCallback();

        assertNull(failure.get());
        CipherData cipher = (CipherData) answer.get();
        assertEquals("100001", cipher.getCipher());
        assertEquals(0, cipher.errno);
        // Exactly one row in the server's ciphers table shows the request reached the server once.
        assertEquals(1, server.store().table("ciphers").size());
    }

    @Test
    public void serverErrnoReachesTheListenerAsHttpError() throws Exception {
        // no scene: the server refuses with errno 1001
        HttpClient.addRequest(new ModelRequest<>(1, HttpConstant.ShareLink.CIPHER, cipherListener));
        awaitCallback();

        assertNotNull(failure.get());
        // A refusal inside the answer body arrives with errorType 0, and the server's errno
        // arrives in code.
        assertEquals(0, failure.get().errorType);
        assertEquals(1001, errno.get());
    }

    @Test
    public void answerThatIsNotJsonReachesTheJsonListenerAsParseFailure() throws Exception {
        final AtomicReference<JSONObject> json = new AtomicReference<>();
        // the server's plain-text 404 page instead of JSON
        HttpClient.addRequest(new JsonRequest("https://" + HttpConstant.HOST + "/no/such/path", new JsonRequestListener() {
            @Override
            public void onFailure(HttpError error, int code, String errmsg, JSONObject data) {
                errno.set(code);
                failure.set(error);
            }

            @Override
            public void onResponse(JSONObject jsonObj) {
                json.set(jsonObj);
                answer.set(jsonObj);
            }
        }));
        awaitCallback();

        // The listener never received a JSONObject. The failure has errorType 2 and code -1,
        // unlike the errorType 1 that a StringRequest to the same path gets in HttpClientTest.
        assertNull(json.get());
        assertNotNull(failure.get());
        assertEquals(2, failure.get().errorType);
        assertEquals(-1, errno.get());
    }
}
