/*
 * Covers two screens run against a StandInServer, with the app signed in as uid 3000731 before
 * each test. The interests test seeds the offer as JSON in a preference. It checks how
 * InproveUserInfoActivity lays the offer out, what is saved locally and what is sent. The
 * verification test seeds server-held details and edits them on ModifyVerifiedActivity. It then
 * follows the Intent for result into ValidateCodeActivity and types the code the server recorded.
 * stored reads this uid's row from one server table under the store's lock, and await idles the
 * main looper until a condition holds.
 */
package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.ModifyVerifiedActivity;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The steps after sign-up and verification: choosing interests, and confirming verified details with the SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileStepScreensTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        // This uid is the key for every stored() lookup and for isInterestChoiceDone.
        PreferenceManagerLite.setString("uid", "3000731");
        UserUtilsLite.setToken("token-731");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Returns null until the server has written a row for 3000731, which is what the await
     * conditions poll for.
     */
    private JsonObject stored(String table) {
        synchronized (server.store()) {
            return server.store().find(table, "3000731");
        }
    }

    @Test
    public void interestsShowThreeARowAndTheChosenOnesAreSent() throws Exception {
        PreferenceManagerLite.setString("individuation_interest", "{\"interest\":[{\"name\":\"music\",\"title\":\"Music\"},"
                + "{\"name\":\"game\",\"title\":\"Games\"},{\"name\":\"dance\",\"title\":\"Dance\"},{\"name\":\"food\",\"title\":\"Food\"}]}");
        InproveUserInfoActivity screen = Robolectric.buildActivity(InproveUserInfoActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.dps);
        // Four interests at three per row give ceil(4 / 3) = 2 rows.
        assertEquals(2, list.getAdapter().getItemCount());
        View submit = screen.findViewById(R.id.ve);
        assertFalse(submit.isEnabled());
        // The first row's drc view is expected to read Dance, the third of the four interests
        // offered.
        TextView dance = list.getChildAt(0).findViewById(R.id.drc);
        assertEquals("Dance", dance.getText().toString());
        // In the second row, which holds the one leftover interest, drb is expected to be GONE.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.drb).getVisibility());

        dance.performClick();
        // Submit stays disabled until at least one interest is chosen.
        assertTrue(submit.isEnabled());
        submit.performClick();
        // The screen finishes and marks the choice done for this uid at once; the request to the
        // server is awaited separately below.
        assertTrue(screen.isFinishing());
        assertTrue(PreferenceManager.isInterestChoiceDone("3000731"));
        // The offer stays as it was, for the next account signed in on this device.
        assertTrue(PreferenceManagerLite.getString("individuation_interest").contains("\"dance\""));
        await(() -> stored("interests") != null);
        // A single choice is sent as the plain name string "dance", not as a list.
        assertEquals("dance", stored("interests").get("interest").getAsString());
    }

    @Test
    public void verifiedDetailsGoWithTheCodeAndTheScreenClosesOnTheNotice() throws Exception {
        // the verification screen shows the details the server holds; the user completes the real
        // name, adds the phone and saves: a code goes to the phone and the code screen opens
        JsonObject held = new JsonObject();
        held.addProperty("realname", "Wang");
        held.addProperty("credentials", "Dancer");
        held.addProperty("nickname", "Fang");
        held.addProperty("signature", "hi");
        server.store().put("verifiedInfo", "3000731", held);
        // The local nickname and signature are set to the held values before the screen opens.
        UserUtils.setNickname("Fang");
        UserUtils.setSignature("hi");
        ModifyVerifiedActivity details = Robolectric.buildActivity(ModifyVerifiedActivity.class).setup().get();
        EditText realName = details.findViewById(R.id.agl);
        // Waits for the held realname to fill the field, so the edit below starts from the loaded
        // details.
        await(() -> "Wang".contentEquals(realName.getText()));
        realName.setText("Wang Fang");
        ((EditText) details.findViewById(R.id.agj)).setText("13800000731");
        details.findViewById(com.qihoo.qchatkit.R.id.top_bar_right_btn).performClick();
        // peek leaves the Intent in the queue for the get on the next line.
        await(() -> shadowOf(details).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(ValidateCodeActivity.class.getName(), intent.getComponent().getClassName());
        ValidateCodeActivity screen = Robolectric.buildActivity(ValidateCodeActivity.class, intent).setup().get();
        // The bare number typed on the details screen is shown with the +86 prefix, the key the
        // code is stored under in smsCodes.
        assertEquals("+8613800000731", ((TextView) screen.findViewById(R.id.c_i)).getText().toString());
        assertFalse(screen.findViewById(R.id.dkc).isEnabled());
        View next = screen.findViewById(R.id.ay6);
        // Both dkc and ay6 start disabled, before any code is typed.
        assertFalse(next.isEnabled());

        ((EditText) screen.findViewById(R.id.a6u)).setText(server.store().find("smsCodes", "+8613800000731").get("code").getAsString());
        next.performClick();
        // Success shows a CustomDialogNew, and the details are stored by then. The screen does not
        // finish until the dialog is dismissed, and then it finishes with RESULT_OK.
        await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogNew && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Wang Fang", stored("verifiedInfo").get("realname").getAsString());
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
