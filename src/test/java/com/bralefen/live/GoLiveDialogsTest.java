/*
 * Opens the go-live screen from the home screen, with the test server seeded as each case needs,
 * and follows the dialogs it raises. When the host's cover has a review asking for a change, the
 * go-live tap raises ChangeLiveFaceDialog, and its continue button still starts HardLiveActivity.
 * Tapping the cover picture opens the RandomCoverDialog sheet, and its skip starts
 * GalleryActivity.
 */
package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bralefen.imagepicker.gallery.GalleryActivity;
import com.bralefen.live.dialog.RandomCoverDialog;
import com.bralefen.live.hard.HardLiveActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.server.StandInServer;

/** The go-live screen's dialogs (PrepareLiveFragment opens them): the cover review's and the cover sheet. */
@RunWith(RobolectricTestRunner.class)
public class GoLiveDialogsTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Advances the main looper 100 ms at a time, so delayed posts run too, until the activity has
     * started another one; it answers null if none starts within 15 s.
     */
    private static Intent nextStarted(PrepareLiveActivity activity) throws InterruptedException {
        Intent started = null;
        long end = System.currentTimeMillis() + 15000;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            started = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(5);
        }
        return started;
    }

    /**
     * Searches the view tree depth first for a TextView whose text contains the given text, not
     * just one whose text equals it.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aCoverToBeChangedAsksFirstAndContinueGoesLive() throws Exception {
        // the host's last cover, which the review asks to change
        String cover = "https://img.example/cover-3001.jpg";
        // The review is found by the cover's URL: the host's last cover in liveData is the same
        // string used as the key in coverReviews, whose entry carries coverStatus 0 and the tips
        // the dialog shows.
        server.store().table("liveData").getAsJsonObject("liveCoverInfo").addProperty("lastCover", cover);
        server.store().table("liveData").getAsJsonObject("liveCoverInfo").addProperty("coverTips", "A bright face sells");
        JsonObject review = new JsonObject();
        review.addProperty("coverStatus", 0);
        review.addProperty("tips", "Change your cover. ");
        review.addProperty("goodCoverText", "Cover rules");
        review.addProperty("goodCoverScheme", "");
        server.store().put("coverReviews", cover, review);
        // a host who turned sharing off goes live from the home screen
        PreferenceManagerLite.setString("prepare_default_share", "empty");
        PrepareLiveActivity activity = PrepareLiveActivityTest.openFromHome();
        // the cover's tip shows once the screen has the host's live data (and with it the last cover)
        long end = System.currentTimeMillis() + 15000;
        while (!hasText(activity.getWindow().getDecorView(), "A bright face sells") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }

        PrepareLiveActivityTest.tap(activity.findViewById(R.id.pk));
        end = System.currentTimeMillis() + 15000;
        while (!(ShadowDialog.getLatestDialog() instanceof ChangeLiveFaceDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        ChangeLiveFaceDialog dialog = (ChangeLiveFaceDialog) ShadowDialog.getLatestDialog();
        // The text joins tips and goodCoverText: "Change your cover. " with its trailing space,
        // plus "Cover rules", gives "Change your cover. Cover rules".
        assertEquals("Change your cover. Cover rules", ((TextView) dialog.findViewById(R.id.c47)).getText().toString());

        // The continue button dismisses the dialog at once, and the live screen is still started.
        dialog.findViewById(R.id.x1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(HardLiveActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void theCoverOpensItsSheetWhoseSkipGoesToTheGallery() throws Exception {
        PrepareLiveActivity activity = PrepareLiveActivityTest.openFromHome();
        // Storage permissions are granted before any tap, so they are already held when the skip
        // leads to the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Fragment prepare = activity.getSupportFragmentManager().findFragmentByTag("PrepareLiveFragmentTag");

        PrepareLiveActivityTest.tap(activity.findViewById(com.qihoo.qchatkit.R.id.img_pic));
        // The sheet is a dialog fragment held by PrepareLiveFragment's child fragment manager, not
        // the activity's, and is found by its tag.
        RandomCoverDialog sheet = (RandomCoverDialog) prepare.getChildFragmentManager().findFragmentByTag("RandomCoverDialog_TAG");
        assertTrue(sheet.getDialog().isShowing());

        sheet.requireView().findViewById(R.id.ec5).performClick();
        // Idling lets the work posted by the skip tap run before the started activity is looked
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GalleryActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }
}
