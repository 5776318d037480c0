/*
 * Checks that LaShouNoticeManager keeps the version of the newest notice it has read in the
 * key_lashou_notice_version preference. With notices of ver 5 and 7, an update from "start" stores
 * "7". Adding ver 9 and updating from "backend" moves it to "9".
 */
package com.bralefen.lashou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.warmup.LaShouNoticeManager;
import com.bralefen.manager.PreferenceManagerLite;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaShouNoticeManagerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a notice holding only ver and an empty url.
     */
    private static JsonObject notice(long ver) {
        JsonObject n = new JsonObject();
        n.addProperty("ver", ver);
        n.addProperty("url", "");
        return n;
    }

    private void updateAndWait(String from, String expectVersion) throws InterruptedException {
        // updateNotice returns before the answer arrives, so the preference is polled, with the
        // main looper idled, until it equals the expected text.
        LaShouNoticeManager.getInstance().updateNotice(from);
        long end = System.currentTimeMillis() + 15000;
        while (!expectVersion.equals(PreferenceManagerLite.getString("key_lashou_notice_version"))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // After 15 seconds the assertion reports whatever version was stored instead.
        assertEquals(expectVersion, PreferenceManagerLite.getString("key_lashou_notice_version"));
    }

    @Test
    public void theStoredVersionFollowsTheNewestNoticeRead() throws Exception {
        server.store().put("lashouNotices", "a", notice(5));
        server.store().put("lashouNotices", "b", notice(7));
        // The stored value is text, and the larger of 5 and 7 wins.
        updateAndWait("start", "7");
        // the periodic check asks from the stored version; a newer notice moves it on
        server.store().put("lashouNotices", "c", notice(9));
        updateAndWait("backend", "9");
    }
}
