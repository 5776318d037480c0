/*
 * Follows a verified user from the profile editor's verification row into the screen it starts,
 * built from that intent. Each switch is an ImageView whose state is read from the drawable
 * resource it was created from, compared with the on and off icons. The test waits until the
 * real-name switch shows on, checks the credentials switch is off, taps it and expects it on at
 * once, then waits for the Saved toast and reads the server's hide_credentials flag for 3001 as Y.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Verification display, from a verified user's verification row in the profile editor: the switches follow the server's hide flags, and a tap saves the new flag. */
@RunWith(RobolectricTestRunner.class)
public class ModifyVerifiedToggleActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Idles the main looper every 10 ms until done holds or 15 seconds pass; it returns either
     * way, so each caller asserts afterwards to turn a timeout into a failure.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void switchesShowTheServerFlagsAndATapSavesIt() throws InterruptedException {
        // a verified user taps the verification row of the profile editor
        PreferenceManagerLite.setBoolean("verified", true);
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class).setup().get();
        editor.findViewById(com.ixvavan.kuaiya.R.id.agz).performClick();
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ModifyVerifiedToggleActivity.class.getName(), started.getComponent().getClassName());
        ModifyVerifiedToggleActivity activity = Robolectric.buildActivity(ModifyVerifiedToggleActivity.class, started).setup().get();
        ImageView realName = activity.findViewById(com.ixvavan.kuaiya.R.id.b2h);
        ImageView credentials = activity.findViewById(com.ixvavan.kuaiya.R.id.b2i);
        int on = com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing;
        int off = com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing;
        // The drawable may still be null before the server's flags are applied, so it is checked
        // before asking which resource it came from.
        await(() -> realName.getDrawable() != null && shadowOf(realName.getDrawable()).getCreatedFromResId() == on);
        assertEquals(on, shadowOf(realName.getDrawable()).getCreatedFromResId());
        assertEquals(off, shadowOf(credentials.getDrawable()).getCreatedFromResId());

        credentials.performClick();
        // Checked with no idling after the click, so the click itself must swap the drawable
        // before the save's reply is handled.
        assertEquals(on, shadowOf(credentials.getDrawable()).getCreatedFromResId());
        await(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The server's verifiedInfo record for 3001 must now carry hide_credentials as Y, matching
        // the switch turned on.
        assertEquals("Y", server.store().find("verifiedInfo", "3001").get("hide_credentials").getAsString());
    }
}
