/*
 * Walks a gender change end to end: the profile editor is built from the intent the Me tab's
 * avatar tap returns, its gender row is located by its label text, and the started gender screen
 * is built from that intent. A pick, the top bar's right button and the dialog's right button lead
 * to the save. The test then idles the main looper until the screen finishes or 15 seconds pass,
 * and reads the gender off the account record the server holds.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The profile editor's gender row (ModifyUserActivity) opens the gender screen, whose save the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class ModifyUserGenderActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // The account for 3001 is stored under its phone key; the final assertion reads the gender
        // from this same record.
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("token", "token-3001");
        server.store().put("accounts", "+8613800003001", account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Depth-first search from v for the first TextView whose text equals the given text, testing a
     * view before its children; returns null when nothing matches. For a view that is not a
     * ViewGroup the loop condition is false at once, so leaves end the search.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theGenderPickedAndConfirmedIsKeptAndTheScreenCloses() throws Exception {
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        ((View) find(editor.getWindow().getDecorView(), editor.getString(R.string.edit_gender_me)).getParent()).performClick();
        // The click above lands on the label's parent, the row around it; the gender screen is
        // started for a result, so the ForResult lookup fetches its intent.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        ModifyUserGenderActivity screen = Robolectric.buildActivity(ModifyUserGenderActivity.class, started).setup().get();

        // The assertion at the end expects this pick to be stored as F.
        screen.findViewById(R.id.czz).performClick();
        screen.findViewById(com.qihoo.qchatkit.R.id.top_bar_right_btn).performClick();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).rightButton.performClick();
        // The save completes asynchronously, so the main looper is idled every 10 ms until the
        // screen finishes or 15 seconds pass; the assertTrue below turns a timeout into a failure.
        long end = System.currentTimeMillis() + 15000;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(screen.isFinishing());
        assertEquals("F", server.store().find("accounts", "+8613800003001").get("gender").getAsString());
    }
}
