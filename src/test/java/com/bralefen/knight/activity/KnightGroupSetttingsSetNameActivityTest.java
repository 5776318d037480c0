/*
 * Renames club 501 through the name editor, which opens prefilled with nameText. Submitting the
 * prefilled name unchanged gives a toast, and the screen stays open. A second instance with a new
 * name typed in is submitted and polled until it finishes. It must return RESULT_OK with the new
 * name both in its result intent and in the stored club record.
 */
package com.bralefen.knight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

/** Renaming the knight group through the server stand-in; names must be Chinese characters only. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupSetttingsSetNameActivityTest {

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
     * Each call builds a fresh activity with the same prefilled name, so the refused and the
     * accepted attempts start alike.
     */
    private KnightGroupSetttingsSetNameActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnightGroupSetttingsSetNameActivity.class)
                .putExtra("clubId", "501").putExtra("nameText", "Night Riders");
        return Robolectric.buildActivity(KnightGroupSetttingsSetNameActivity.class, intent).setup().get();
    }

    /**
     * Reads the stored name. If find returned null, the chained get would throw here.
     */
    private String clubName() {
        return server.store().find("knightClubs", "501").get("clubName").getAsString();
    }

    @Test
    public void validNameRenamesTheClubAndOtherNamesAreRefused() throws InterruptedException {
        KnightGroupSetttingsSetNameActivity refused = open();
        EditText input = refused.findViewById(R.id.e8x);
        // The field starts with the name passed in as nameText.
        assertEquals("Night Riders", input.getText().toString());
        TopBarView titleBar = refused.findViewById(R.id.knight_title_bar_me);
        // Submitted unchanged: the prefilled name is the one refused.
        titleBar.rightButton.performClick();
        assertEquals("提交名称不符合规定哦～", ShadowToast.getTextOfLatestToast());
        assertFalse(refused.isFinishing());

        // A second, fresh instance is used, so nothing from the refused attempt carries over.
        KnightGroupSetttingsSetNameActivity activity = open();
        ((EditText) activity.findViewById(R.id.e8x)).setText("骑士团");
        ((TopBarView) activity.findViewById(R.id.knight_title_bar_me)).rightButton.performClick();
        // Polls until finishing, idling the main looper every 10 ms for at most 15000 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The new name returns to the caller in the result intent as well as going to the server.
        assertEquals("骑士团", shadowOf(activity).getResultIntent().getStringExtra("nameText"));
        assertEquals("骑士团", clubName());
    }
}
