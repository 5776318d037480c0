/*
 * Checks how the carrier sign-in's pre-check request is built. The active network is faked as
 * connected mobile data, and a local HttpServer that answers every path with 404 takes the
 * requests. For business types 1 and 2 the test collects the callback result and the recorded
 * request URI. It then rebuilds the sign string from the query fields in a fixed order plus the
 * SDK's sign key, and compares its SHA-256 hex with the sent sign. query and sha256 are the
 * parsing and hashing helpers.
 */
package com.unicom.xiaowo.account.shield.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.bralefen.network.HttpConstant;
import com.sun.net.httpserver.HttpServer;
import com.unicom.xiaowo.account.shield.util.SdkInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The carrier sign-in's pre-check as the gateway gets it, from a server on this machine that is no
 * sign-in gateway (it answers 404), so each sign-in fails through the app's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthRequestTest {

    @Test
    public void thePrecheckIsSignedOverItsFieldsInOrderAndWithNoGatewayTheSignInFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // A connected TYPE_MOBILE network is set as active, so the SDK goes ahead and sends the
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        BlockingQueue<URI> asked = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, which is read back below for the endpoint
        // property.
        HttpServer noGateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noGateway.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI());
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        noGateway.start();
        // The test gets its request through this property, so the SDK must take its server address
        // from it.
        System.setProperty(HttpConstant.SERVER_PROPERTY, "http://127.0.0.1:" + noGateway.getAddress().getPort());
        try {
            for (int businessType : new int[] {1, 2}) {
                BlockingQueue<String> results = new LinkedBlockingQueue<>();
                // The result arrives through the callback, possibly on another thread, so it is
                // collected in a blocking queue.
                new AuthRequest().authenticate(app, 5000, businessType, results::add);

                JSONObject result = new JSONObject(results.poll(10, TimeUnit.SECONDS));
                assertEquals(10022, result.getInt("resultCode"));
                assertEquals("网络请求响应为空", result.getString("resultMsg"));

                // Each sign-in must have sent its request by the time its result arrives. The poll
                // waits at most 1 s.
                URI request = asked.poll(1, TimeUnit.SECONDS);
                assertNotNull(request);
                assertEquals("/openapi/netauth/precheck/wp", request.getPath());
                Map<String, String> q = query(request.getRawQuery());
                // type 2 signs an empty business type and leaves the field out
                assertEquals(businessType == 2, !q.containsKey("business_type"));
                String businessField = businessType == 2 ? "" : q.get("business_type");
                // query has already decoded every value once. packsign is decoded a second time,
                // and that doubly decoded form is what the sign covers.
                String packSign = URLDecoder.decode(q.get("packsign"), "utf-8");
                // The sign covers, in this order, business type, client_id, client_type, format,
                // fp, key, packname, packsign, timeStamp and version, followed by
                // SdkInfo.getSignKey().
                String signed = businessField + q.get("client_id") + q.get("client_type") + q.get("format") + q.get("fp")
                        + q.get("key") + q.get("packname") + packSign + q.get("timeStamp") + q.get("version") + SdkInfo.getSignKey();
                assertEquals(sha256(signed), q.get("sign"));
                assertEquals(app.getPackageName(), q.get("packname"));
                // the request's own session key, 16 bytes
                assertEquals(16, Base64.decode(q.get("key"), Base64.NO_WRAP).length);
                // The timestamp is in milliseconds and must be within 60 s of the test's clock.
                assertTrue(Math.abs(System.currentTimeMillis() - Long.parseLong(q.get("timeStamp"))) < 60_000);
            }
            // After both rounds no request is left over, so each sign-in sent exactly one.
            assertFalse(asked.iterator().hasNext());
        } finally {
            noGateway.stop(0);
        }
    }

    /**
     * Keys are kept raw and values are URL-decoded once, in arrival order. Every pair must contain
     * '=', because indexOf returns -1 otherwise and substring throws.
     */
    private static Map<String, String> query(String raw) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
        }
        return fields;
    }

    private static String sha256(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, …) reads the digest as positive, and %064x pads it to 64 hex digits, so a
        // digest whose first byte is below 0x10 keeps its leading zero.
        return String.format("%064x", new BigInteger(1, digest));
    }
}
