/*
 * Runs the voice recorder for user 3001, whose account is in the StandInServer's store but who has
 * no signature yet. recorderFrom waits for the editor to show "马上录制", drains what the editor
 * started while loading, and returns the intent the voice row's tap starts. record taps the page's
 * button, advances the main looper's clock until the shown seconds reach 5, and taps again. The
 * tests check three things: the guide title from the server; that an upload is stored with status
 * 1 and a url containing "/s3/", after which the editor reads "审核中"; and that a removed session
 * leads to a failure toast with nothing stored.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Recording a voice signature, from the profile editor's voice row: the line to read out is the server's guide;
 * the recorded voice goes up for review and the editor shows it under review.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRecordVoiceSignActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Me");
        // Each test starts with this account and no voice signature. That is why recorderFrom
        // waits for "马上录制".
        server.store().put("accounts", "+8613800003001", account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheServersGuide() throws InterruptedException {
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        UserRecordVoiceSignActivity activity = Robolectric.buildActivity(UserRecordVoiceSignActivity.class, recorderFrom(editor)).setup().get();
        TextView title = null;
        long end = System.currentTimeMillis() + 15000;
        // The title view is found again on each pass, so a view created or filled in later is
        // still seen.
        while ((title == null || !"Tell us about yourself".contentEquals(title.getText())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            title = activity.findViewById(R.id.edq);
            Thread.sleep(10);
        }
        // If the title never matched within 15 s and the view was never found, title is null and
        // this line throws.
        assertEquals("Tell us about yourself", title.getText().toString());
    }

    /**
     * This is the same wait as in the play page's test: up to 15 s of main-looper runs with 10 ms
     * sleeps, then a final assert.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps record, lets the time run until the page shows five seconds and taps stop. */
    private static void record(UserRecordVoiceSignActivity page) throws Exception {
        TextView button = page.findViewById(R.id.voice_sign_status_text);
        TextView time = page.findViewById(R.id.voice_sign_duration_text);
        button.performClick();
        until(() -> {
            // idleFor moves the main looper's clock 200 ms per pass, so the recorder's timer
            // advances without real waiting. Reaching 5 seconds takes about 25 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The first space-separated part of the shown duration is parsed as the seconds. A
            // text that does not start with a number makes parseInt throw.
            return Integer.parseInt(time.getText().toString().split(" ")[0]) >= 5;
        });
        button.performClick();
    }

    /** The recorder, as the editor's voice row opens it for a user who has recorded none. */
    private static Intent recorderFrom(ModifyUserActivity editor) throws InterruptedException {
        TextView status = editor.findViewById(R.id.ex9);
        until(() -> "马上录制".contentEquals(status.getText()));
        // Each call removes one recorded start, leaving only the one caused by the tap below.
        while (shadowOf(editor).getNextStartedActivityForResult() != null) {
            // what the editor opened before the user's tap
        }
        editor.findViewById(R.id.ah1).performClick();
        return shadowOf(editor).getNextStartedActivityForResult().intent;
    }

    @Test
    public void theRecordedVoiceGoesUnderReview() throws Exception {
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        Intent opened = recorderFrom(editor);
        UserRecordVoiceSignActivity page = Robolectric.buildActivity(UserRecordVoiceSignActivity.class, opened).setup().get();
        record(page);
        TextView state = page.findViewById(R.id.tv_record_desc);
        // The test waits for the page to show the recorded string resource, and only then reads
        // what the upload left on the server.
        until(() -> page.getString(R.string.voice_sign_recorded).contentEquals(state.getText()));
        JsonObject kept = server.store().find("voiceSignatures", "3001");
        // Status 1 here, against the 2 seeded as the recorded signature in the play page's test,
        // is what the editor then shows as "审核中".
        assertEquals(1, kept.get("status").getAsInt());
        assertTrue(kept.get("url").getAsString().contains("/s3/"));
        assertTrue(kept.get("duration").getAsLong() >= 5);

        // Back finishes the page, and whatever result code and intent it set are handed to the
        // editor on the next line.
        page.onBackPressed();
        shadowOf(editor).receiveResult(opened, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("审核中", ((TextView) editor.findViewById(R.id.ex9)).getText().toString());
    }

    @Test
    public void anAnalysisRefusedIsShown() throws Exception {
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        UserRecordVoiceSignActivity page = Robolectric.buildActivity(UserRecordVoiceSignActivity.class, recorderFrom(editor)).setup().get();
        // the user's session ends (signed in elsewhere) while the page is open: the upload is taken, its analysis refused
        synchronized (server.store()) {
            // The session is removed after the page has loaded, so only the requests made from the
            // recording onward are affected.
            server.store().table("sessions").remove("token-3001");
        }
        record(page);
        until(() -> "分析失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page.getString(R.string.voice_sign_upload_failed), ((TextView) page.findViewById(R.id.tv_record_desc)).getText().toString());
        // No signature is stored for 3001, so a refused analysis leaves nothing behind.
        assertNull(server.store().find("voiceSignatures", "3001"));
    }
}
