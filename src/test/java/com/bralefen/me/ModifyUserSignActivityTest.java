/*
 * Builds the signature editor with no intent, after seeding a local signature and a server account
 * for user 3001. The input must open prefilled with the locally stored signature; a new one padded
 * with spaces is saved, and the main looper is idled until the screen finishes or 15 seconds pass.
 * Both the local value and the server record must then hold the trimmed text.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Editing the signature: a new one is sent to the server, kept on the account, and the page closes with OK. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserSignActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // Seeded so the editor's prefilled text can be checked against it.
        UserUtils.setSignature("old words");
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        // The record holds only the uid, so a signature read from it at the end can only come from
        // the save.
        server.store().put("accounts", "+8613800003001", account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savesANewSignature() throws InterruptedException {
        ModifyUserSignActivity activity = Robolectric.buildActivity(ModifyUserSignActivity.class).setup().get();
        EditText input = activity.findViewById(R.id.modify_text_input_me);
        assertEquals("old words", input.getText().toString());
        // The spaces around the text are expected to be dropped: " new words " is read back as
        // "new words" both locally and on the server.
        input.setText(" new words ");
        activity.findViewById(R.id.modify_text_save_me).performClick();
        long end = System.currentTimeMillis() + 15000;
        // Idles every 10 ms until the save closes the screen or 15 seconds pass; assertTrue below
        // reports a timeout.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals("new words", UserUtilsLite.getSignature());
        assertEquals("new words", server.store().find("accounts", "+8613800003001").get("signature").getAsString());
    }
}
