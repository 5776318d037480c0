/*
 * Seeds the StandInServer's store with account 3001 and a voice signature with status 2, opens
 * ModifyUserActivity from the Me tab, and waits for its voice status to read "已录制". The voice
 * row's tap starts UserPlayVoiceSignActvity for a result. That page's delete button and the
 * CustomDialogNew confirmation remove the signature from the store and finish the page, and
 * receiveResult hands the page's result back to the editor, whose status then reads "马上录制". The
 * second test adds that the editor starts nothing on its own afterwards and that another tap opens
 * UserRecordVoiceSignActivity.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * A recorded voice signature, from the profile editor's voice row: its page plays it and deletes it on
 * the server, and the editor then asks for a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPlayVoiceSignActvityTest {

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
     * This is the shared wait. It runs the main looper with 10 ms sleeps for up to 15 s, then
     * checks once more so a timeout fails here.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theRecordedSignatureIsDeletedAndANewOneAskedFor() throws InterruptedException {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Me");
        // The account is keyed by phone number in the accounts table, and its uid field ties it to
        // the uid stored in setUp.
        server.store().put("accounts", "+8613800003001", account);
        // the user's signature, recorded and passed review
        server.store().put("voiceSignatures", "3001",
                JsonParser.parseString("{id: 51, status: 2, url: '', duration: 6}").getAsJsonObject());

        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        TextView status = editor.findViewById(R.id.ex9);
        until(() -> "已录制".contentEquals(status.getText()));
        // Each call removes one recorded start, so the loop empties what the editor started while
        // loading. The next one read is then the one caused by the tap.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // what the editor opened before the user's tap
        }
        editor.findViewById(R.id.ah1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(UserPlayVoiceSignActvity.class.getName(), opened.intent.getComponent().getClassName());
        UserPlayVoiceSignActvity page = Robolectric.buildActivity(UserPlayVoiceSignActvity.class, opened.intent).setup().get();
        // This checks the duration from the seeded signature, shown with an "s" suffix.
        assertEquals("6s", ((TextView) page.findViewById(R.id.eck)).getText().toString());

        page.findViewById(R.id.e4x).performClick();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();
        // The wait ends once the page is finishing; only then is the store checked for the removed
        // signature.
        until(page::isFinishing);
        assertNull(server.store().find("voiceSignatures", "3001"));

        // back on the editor: the voice row asks for a new recording
        shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        // This is read after receiveResult just above. Robolectric does not deliver results
        // between activities built separately, so the test passes it by hand.
        assertEquals("马上录制", status.getText().toString());
    }

    @Test
    public void afterTheDeleteTheRecorderWaitsForTheUsersTap() throws InterruptedException {
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Me");
        server.store().put("accounts", "+8613800003001", account);
        server.store().put("voiceSignatures", "3001",
                JsonParser.parseString("{id: 52, status: 2, url: '', duration: 4}").getAsJsonObject());

        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        TextView status = editor.findViewById(R.id.ex9);
        until(() -> "已录制".contentEquals(status.getText()));
        // This drains what the editor started while loading, as in the first test.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // what the editor opened before the user's tap
        }
        editor.findViewById(R.id.ah1).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(editor).getNextStartedActivityForResult();
        UserPlayVoiceSignActvity page = Robolectric.buildActivity(UserPlayVoiceSignActvity.class, opened.intent).setup().get();
        page.findViewById(R.id.e4x).performClick();
        ((CustomDialogNew) ShadowDialog.getLatestDialog()).okButton.performClick();
        until(page::isFinishing);
        shadowOf(editor).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        assertEquals("马上录制", status.getText().toString());

        // nothing opens until the user taps the voice row, which then opens the recorder
        assertNull(shadowOf(editor).getNextStartedActivityForResult());
        // The assert above shows nothing was started before this tap; only the tap opens the
        // recorder.
        editor.findViewById(R.id.ah1).performClick();
        assertEquals(UserRecordVoiceSignActivity.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
