/*
 * Opens the declaration editor twice for club 501, each time with its starting text passed in
 * through announceText, and submits through the title bar's right button. The empty first screen
 * gets a toast and stays open. The second shows its prefilled text, has it overwritten and
 * submitted, then must finish with RESULT_OK and leave the new text in the server store.
 */
package com.bralefen.knight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The knight group's declaration saved on the server stand-in; an empty one is refused before it is sent. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupSetttingsSetAnnouceActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds a separate activity on each call, so the refused screen and the saved one share no
     * state.
     */
    private KnightGroupSetttingsSetAnnouceActivity open(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnightGroupSetttingsSetAnnouceActivity.class)
                .putExtra("clubId", "501").putExtra("announceText", text);
        return Robolectric.buildActivity(KnightGroupSetttingsSetAnnouceActivity.class, intent).setup().get();
    }

    @Test
    public void aDeclarationIsSavedAndAnEmptyOneRefused() throws InterruptedException {
        // The empty text comes only from the extra; nothing is typed into the field.
        KnightGroupSetttingsSetAnnouceActivity refused = open("");
        ((TopBarView) refused.findViewById(R.id.knight_title_bar_me)).rightButton.performClick();
        // The toast is read right after the click, so the refusal happens synchronously, before
        // any polling.
        assertEquals("提交名称不符合规定哦～", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());

        KnightGroupSetttingsSetAnnouceActivity activity = open("Ride at night");
        EditText input = activity.findViewById(R.id.e8s);
        // The input shows the extra's text on open, before any edit.
        assertEquals("Ride at night", input.getText().toString());
        // The text sent differs from the extra, so the store check shows that the edited input is
        // what gets submitted.
        input.setText("夜里同行");
        ((TopBarView) activity.findViewById(R.id.knight_title_bar_me)).rightButton.performClick();
        // Waits up to 15000 ms for the save to finish the activity, idling the main looper every
        // 10 ms. The result code is then checked.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("夜里同行", server.store().find("knightClubs", "501").get("announce").getAsString());
    }
}
