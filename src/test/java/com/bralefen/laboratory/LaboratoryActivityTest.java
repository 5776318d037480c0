/*
 * Opens the laboratory screen against a StandInServer, finds the setting's 评价 label once the list
 * loads, and fills in an evaluation dialog with a dislike choice, a reason and a text. With the
 * server's setting intact, submit closes the dialog, toasts success and stores the evaluation
 * under laboratoryEvaluations id 1. With the first setting's name blanked in the server table
 * beforehand, submit toasts failure and the dialog stays open.
 */
package com.bralefen.laboratory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LaboratoryActivityTest {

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
     * Polls every 5 ms for up to 15 seconds and returns quietly on timeout, so each caller asserts
     * its own condition afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    private static TextView findText(View view, String text) {
        // Compares the full text as a String. It does no layout, so it finds views whether or not
        // they have been measured.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the laboratory, rates its setting as disliked with a reason and a text, and submits it. */
    private Dialog openEvaluation() throws Exception {
        LaboratoryActivity activity = Robolectric.buildActivity(LaboratoryActivity.class).setup().get();
        ViewGroup settings = activity.findViewById(R.id.d35);
        // The 评价 label only appears once the settings list has loaded from the server.
        waitFor(() -> findText(settings, "评价") != null);
        assertEquals(View.VISIBLE, settings.getVisibility());
        assertEquals("Live settings", ((TextView) activity.findViewById(R.id.dtn)).getText().toString());

        findText(settings, "评价").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EvaluateDialog);
        // Clicking bal must make bsc visible. dtv is then picked and the free text typed into ah2.
        dialog.findViewById(R.id.bal).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bsc).getVisibility());
        dialog.findViewById(R.id.dtv).performClick();
        ((EditText) dialog.findViewById(R.id.ah2)).setText("Too many glitches");
        return dialog;
    }

    @Test
    public void aSettingsEvaluationReachesTheServer() throws Exception {
        Dialog dialog = openEvaluation();
        // Submitting is asynchronous; the wait ends when the dialog closes, and the assertion
        // below fails if it never did.
        dialog.findViewById(R.id.u7).performClick();
        waitFor(() -> !dialog.isShowing());

        assertFalse(dialog.isShowing());
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The stored evaluation is looked up under id 1. Its name comes from the setting, and its
        // other fields from what the dialog sent.
        JsonObject kept = server.store().find("laboratoryEvaluations", "1");
        assertNotNull(kept);
        assertEquals("magiclightingeffect", kept.get("name").getAsString());
        // The choice and the reason are joined with a slash.
        assertEquals("不喜欢/bug太多", kept.get("satisfaction").getAsString());
        assertEquals("Too many glitches", kept.get("content").getAsString());
        assertEquals("1", kept.get("type").getAsString());
    }

    @Test
    public void aRefusedEvaluationKeepsTheDialogOpen() throws Exception {
        // Blanked before the screen opens, so the evaluation goes out with that setting's empty
        // name.
        server.store().table("laboratory").getAsJsonObject("settings").getAsJsonArray("list").get(0).getAsJsonObject().addProperty("name", "");
        Dialog dialog = openEvaluation();
        dialog.findViewById(R.id.u7).performClick();
        waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("提交失败", ShadowToast.getTextOfLatestToast());
        // On failure the dialog must stay open so the user can retry.
        assertTrue(dialog.isShowing());
    }
}
