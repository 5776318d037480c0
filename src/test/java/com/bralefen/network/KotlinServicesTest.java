/*
 * Calls LiveServiceNetX and PaymentServiceX against the StandInServer and checks the Either each
 * one delivers. Success gives a Right with the parsed JSON; a refusal gives a Left holding a
 * Failure.MsgFailure with the server's message. Each service takes a path and a mapping function
 * (identity here) and passes the Either to its callback. The callback returns Unit.INSTANCE
 * because it is a Kotlin function type. Results go into a shared AtomicReference that await polls
 * on the main looper for up to 15 seconds.
 */
package com.bralefen.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.kotlin.Params;
import com.bralefen.kotlin.ParamsAny;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class KotlinServicesTest {

    private StandInServer server;
    /**
     * Holds the Either delivered by the callback. await returns null if nothing arrives in time,
     * and the instanceof checks then fail.
     */
    private final AtomicReference<Either<? extends Failure, ? extends JSONObject>> result = new AtomicReference<>();

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Either<? extends Failure, ? extends JSONObject> await() throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result.get();
    }

    private LiveServiceNetX<JSONObject, Params> liveInfoService() {
        // The identity mapper returns the service's parsed JSONObject unchanged as the result.
        return new LiveServiceNetX<>(HttpConstant.FEED.LIVE_INFO, json -> json, JSONObject.class, 0);
    }

    @Test
    public void liveServiceParsesTheAnswersData() throws Exception {
        // Params is used through an empty anonymous subclass; only its params map is filled.
        Params params = new Params() { };
        params.getParams().put("liveid", "1002");
        liveInfoService().request(params, either -> {
            result.set(either);
            return Unit.INSTANCE;
        });

        Either<? extends Failure, ? extends JSONObject> either = await();
        assertTrue(either instanceof Either.Right);
        // The Right holds the answer's data object itself, so title is read straight from it.
        assertEquals("Morning talk", ((Either.Right<? extends JSONObject>) either).getB().getString("title"));
    }

    @Test
    public void serverRefusalBecomesAMessageFailure() throws Exception {
        Params params = new Params() { };
        params.getParams().put("liveid", "9999");
        liveInfoService().request(params, either -> {
            result.set(either);
            return Unit.INSTANCE;
        });

        Either<? extends Failure, ? extends JSONObject> either = await();
        assertTrue(either instanceof Either.Left);
        Failure failure = ((Either.Left<? extends Failure>) either).getA();
        // The server's refusal text reaches MsgFailure unchanged; ConcurrentDataLoaderTest sees
        // the same text for liveid 9999.
        assertEquals("live not found: 9999", ((Failure.MsgFailure) failure).getMessage());
    }

    @Test
    public void paymentServicePostsItsParamsAsJson() throws Exception {
        ParamsAny params = new ParamsAny();
        params.getParams().put("scene", "club");
        params.getParams().put("data", 42);
        // The test checks that the params reach the server as JSON. data 42 must be stored as the
        // string "42" under cipher 100001 in the server's ciphers table.
        new PaymentServiceX<JSONObject, ParamsAny>("/sharelink/cipher", json -> json, false)
                .invoke(params, either -> {
                    result.set(either);
                    return Unit.INSTANCE;
                });

        Either<? extends Failure, ? extends JSONObject> either = await();
        assertTrue(String.valueOf(either), either instanceof Either.Right);
        JSONObject data = ((Either.Right<? extends JSONObject>) either).getB();
        assertEquals("100001", data.getString("cipher"));
        assertEquals("42", server.store().find("ciphers", "100001").get("data").getAsString());
    }
}
