/*
 * Checks how ShareOperation completes a ShareInfo using share texts stored on the server. A live
 * share with from 0 takes its desc from the stored template, with the placeholders filled from the
 * info's own fields. A share with from 1 keeps the desc it was given. getShareInfo answers through
 * a callback, so await polls the main looper until a result arrives.
 */
package com.bralefen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.google.gson.JsonObject;
import com.rallavel.lib.asocial.share.ShareManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShareOperationTest {

    /**
     * Started fresh for each test and stopped in tearDown, so stored texts do not carry over
     * between tests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The app environment is set before the server starts and before ShareOperation builds any
        // request.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a WEIXIN share with from 0, nickName "Ann", content "Night songs" and a plain desc;
     * callers change from where needed.
     */
    private static ShareInfo liveOf(String relateId) {
        ShareInfo info = new ShareInfo();
        info.releateId = relateId;
        info.from = 0;
        info.nickName = "Ann";
        info.content = "Night songs";
        info.desc = "plain";
        info.channel = ShareManager.ShareChannel.WEIXIN;
        return info;
    }

    /**
     * Polls for up to 15000 ms, idling the main looper every 5 ms, until the callback has stored a
     * result; fails if none came in time.
     */
    private static ShareInfo await(AtomicReference<ShareInfo> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(result.get() != null);
        return result.get();
    }

    @Test
    public void theServersShareTextIsFilledWithTheResourceOrTheInfoStaysAsSet() throws Exception {
        JsonObject text = new JsonObject();
        text.addProperty("content", "{nickname} is live: {title}");
        // Stores the template under key "0" in the server's "shareTexts" collection.
        server.store().put("shareTexts", "0", text);

        ShareOperation operation = new ShareOperation();
        operation.setShareInfo(liveOf("1001"));
        AtomicReference<ShareInfo> result = new AtomicReference<>();
        operation.getShareInfo(result::set);
        ShareInfo filled = await(result);
        // Template "{nickname} is live: {title}" with nickName "Ann" and content "Night songs"
        // yields "Ann is live: Night songs", so {title} is filled from content; the raw template
        // is kept in serverContent.
        assertEquals("Ann is live: Night songs", filled.desc);
        assertEquals("{nickname} is live: {title}", filled.serverContent);

        ShareInfo replay = liveOf("1002");
        replay.from = 1;
        operation.setShareInfo(replay);
        // Clearing the reference makes await wait for the second callback instead of returning the
        // first result at once.
        result.set(null);
        operation.getShareInfo(result::set);
        ShareInfo unchanged = await(result);
        // With from 1 no server text is applied: desc stays "plain" and serverContent stays null.
        assertEquals("plain", unchanged.desc);
        assertNull(unchanged.serverContent);
    }
}
