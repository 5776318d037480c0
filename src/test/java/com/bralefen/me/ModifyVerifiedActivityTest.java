/*
 * Opens the verification details screen the way a verified user does: the verified preference is
 * set, the profile editor's nickname row is clicked, and the screen it starts is built from that
 * intent. The real-name field is polled until the server's answer fills it, then both fields are
 * compared with the values the server returns for 3001. A click on the top bar's right button must
 * then bring the nickname-required toast.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Verification details, from a verified user's nickname row in the profile editor: the fields come from the server's verified info; saving without a nickname is refused. */
@RunWith(RobolectricTestRunner.class)
public class ModifyVerifiedActivityTest {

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

    @Test
    public void showsTheServerDetailsAndAsksForTheMissingNickname() throws InterruptedException {
        // a verified user taps the nickname row of the profile editor
        PreferenceManagerLite.setBoolean("verified", true);
        // The editor is built directly, with no intent from the Me tab; only its nickname row is
        // used.
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class).setup().get();
        editor.findViewById(com.ixvavan.kuaiya.R.id.agy).performClick();
        // For a verified user the row is expected to start ModifyVerifiedActivity with a plain
        // start, so the plain lookup is used, not the ForResult one.
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(ModifyVerifiedActivity.class.getName(), started.getComponent().getClassName());
        ModifyVerifiedActivity activity = Robolectric.buildActivity(ModifyVerifiedActivity.class, started).setup().get();
        EditText realName = activity.findViewById(com.ixvavan.kuaiya.R.id.agl);
        EditText credentials = activity.findViewById(com.ixvavan.kuaiya.R.id.agc);
        long end = System.currentTimeMillis() + 15000;
        // An empty real-name field means the server's reply has not been applied yet; the loop
        // idles until text appears or 15 seconds pass.
        while (realName.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Li Ming", realName.getText().toString());
        assertEquals("Singer", credentials.getText().toString());

        // Nothing was typed into a nickname field, so the save is refused with a toast.
        activity.findViewById(com.qihoo.qchatkit.R.id.top_bar_right_btn).performClick();
        assertEquals("Please enter a nickname", ShadowToast.getTextOfLatestToast());
    }
}
