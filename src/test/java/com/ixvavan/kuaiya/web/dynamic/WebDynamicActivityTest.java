/*
 * Drives the web dynamic page under Robolectric against a StandInServer whose store keeps each
 * user's favourites. setUp initialises the app environment, starts the server for the app, and
 * records an account on both sides with the same uid and token. The test builds a feed with known
 * counts and launches the page the way JumpUtils does. It then clicks the favourite button twice,
 * polling the server store after each click until the record matches.
 */
package com.ixvavan.kuaiya.web.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.feed.WebDynamicFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** A web dynamic's page: its counts under the page, and favouriting it (kept on the server) and taking it back. */
@RunWith(RobolectricTestRunner.class)
public class WebDynamicActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test begins with an empty store.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3000750");
        account.addProperty("token", "token-750");
        // The server-side account holds the same uid and token that the next two lines give the
        // client, so both sides agree on who is signed in.
        server.store().put("accounts", "+8613800000750", account);
        PreferenceManagerLite.setString("uid", "3000750");
        UserUtilsLite.setToken("token-750");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Drains the main looper and then sleeps 20 ms, round after round, for up to 10 seconds.
     * Draining lets callbacks from background requests run. On timeout it returns quietly, so the
     * caller's following assertion reports the failure.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * When uid 3000750 has no favourites record, this reads as "[]". An absent record therefore
     * compares the same as an emptied list.
     */
    private String favorites() {
        JsonObject record = server.store().find("favorites", "3000750");
        JsonArray list = record == null ? new JsonArray() : record.getAsJsonArray("list");
        return list.toString();
    }

    @Test
    public void favouritingTheDynamicIsKeptAndCanBeTakenBack() throws Exception {
        WebDynamicFeed feed = new WebDynamicFeed();
        feed.relateid = "w7";
        feed.praises = 2;
        feed.replies = 1;
        // as the web dynamic's cover in a feed opens it
        JumpUtils.WebDynamicH5Inner inner = JumpUtils.WebDynamicH5Inner.create("https://example.org/dynamic/w7");
        inner.setFeed(feed);
        inner.setOption(false);
        // Under Robolectric, start() only records the Intent, and getNextStartedActivity takes it.
        // The page is then built from the extras a real launch would carry.
        inner.start();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        WebDynamicActivity page = Robolectric.buildActivity(WebDynamicActivity.class, intent).setup().get();
        TextView favouriteCount = page.findViewById(R.id.bbr);
        // The feed's praises (2) appear in bbr and its replies (1) in a1e.
        assertEquals("2", favouriteCount.getText().toString());
        assertEquals("1", ((TextView) page.findViewById(R.id.a1e)).getText().toString());

        // the favourite button under the page, as the user sees it: shown, with a size
        shadowOf(Looper.getMainLooper()).idle();
        View favourite = page.findViewById(R.id.cj_);
        // A hidden or zero-sized button would be a click no user could make, so visibility and
        // size are checked before clicking.
        assertTrue(favourite.isShown() && favourite.getWidth() > 0 && favourite.getHeight() > 0);
        favourite.performClick();
        // The count goes from 2 to 3 and the button turns selected as soon as it is clicked,
        // before the server's record is checked.
        assertEquals("3", favouriteCount.getText().toString());
        assertTrue(page.findViewById(R.id.cj_).isSelected());
        await(() -> favorites().equals("[\"w7\"]"));
        assertEquals("[\"w7\"]", favorites());

        // A second click on the same button takes the favourite back. The page shows the a5n toast
        // and the server record empties.
        page.findViewById(R.id.cj_).performClick();
        assertEquals(page.getString(R.string.a5n), ShadowToast.getTextOfLatestToast());
        await(() -> favorites().equals("[]"));
        assertEquals("[]", favorites());
    }
}
