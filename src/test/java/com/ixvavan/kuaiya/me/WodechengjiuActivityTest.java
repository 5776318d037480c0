/*
 * Seeds a StandInServer with an account and an achievements record for uid 3000760, and signs that
 * user in with the nickname Lin. It then opens WodechengjiuActivity and polls until the rank label
 * shows the stored rank.
 */
package com.ixvavan.kuaiya.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The anchor's achievements: the server's live stats, score and rank under a greeting. */
@RunWith(RobolectricTestRunner.class)
public class WodechengjiuActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000760");
        account.addProperty("token", "token-760");
        // The account is stored under a phone-number key and holds the same uid and token the test
        // signs in with below.
        server.store().put("accounts", "+8613800000760", account);
        // Of these fields, only score, rank and watches are asserted. Beans, praises, duration and
        // the chart are stored but not checked.
        server.store().put("achievements", "3000760", JsonParser.parseString("{\"beans\": 1200, \"praises\": 35, \"duration\": 3725,"
                + " \"watches\": 88, \"score\": \"92\", \"rank\": \"3\", \"chart\": [{\"name\": \"勤奋度\", \"value\": 20, \"max\": 25, \"dbg\": 1}]}").getAsJsonObject());
        PreferenceManagerLite.setString("uid", "3000760");
        UserUtilsLite.setToken("token-760");
        // The nickname is set locally, not on the server, and it appears in the greeting checked
        // last.
        UserUtils.setNickname("Lin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheAnchorsStatsScoreAndRank() throws Exception {
        Activity page = Robolectric.buildActivity(WodechengjiuActivity.class).setup().get();
        TextView rank = page.findViewById(R.id.c8);
        long end = System.currentTimeMillis() + 10000;
        // The rank text is the stored value "3" after a fixed prefix. The loop polls up to 10
        // seconds, idling the main looper every 20 ms.
        while (!"排名 3".contentEquals(rank.getText()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("排名 3", rank.getText().toString());
        // Score "92" and watches 88 come from the record and are read only after the rank has
        // arrived.
        assertEquals("92", ((TextView) page.findViewById(R.id.ca)).getText().toString());
        assertEquals("88", ((TextView) page.findViewById(R.id.bhc)).getText().toString());
        assertEquals("你好，Lin", ((TextView) page.findViewById(R.id.cr3)).getText().toString());
    }
}
