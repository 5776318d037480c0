/*
 * Hosts LiveRecordView in a FrameLayout on a bare activity beside an anchor view, sets its room,
 * share link, name and cover, and shows it; then hands it an eight-byte file as a finished clip
 * and waits until the watermarked copy exists and the retry button is enabled. The server runs for
 * each test, with user 3001 and a token set as the signed-in user.
 */
package com.bralefen.views.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * The live room's clip panel, hosted on a screen as the room's recorder would host it (no
 * first-commit file shows it): a finished clip is watermarked and uploaded, and an upload that the
 * server does not take shows the panel's retry state.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRecordViewTest {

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
     * Idles the main looper every 10 ms until the condition holds or 15 seconds pass; it does not
     * assert, so the test checks the results itself afterwards.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aFinishedClipIsWatermarkedAndARefusedUploadOffersARetry() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        LiveRecordView view = new LiveRecordView(activity, null);
        root.addView(view);
        View anchor = new View(activity);
        root.addView(anchor);
        view.setRecordParams(anchor, "room-1", "https://share.example/live?liveid=room-1&author=2001&userid=3001", "Anchor", "cover");
        // After showRecordView the view must be visible and ready to record before a clip is
        // handed to it.
        view.showRecordView(false);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertTrue(view.isReadyToRecord());

        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        // A short file written to the cache directory serves as the finished clip.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        view.onRecordFinished(clip.getAbsolutePath(), "my clip", 0);

        // The watermarked copy is written beside the clip, its path the clip's with ".water.mp4"
        // added.
        File watermarked = new File(clip.getAbsolutePath() + ".water.mp4");
        View retry = view.findViewById(R.id.d0x);
        // The file's existence marks the end of watermarking, and the retry button turning enabled
        // marks the refused upload.
        idleUntil(() -> watermarked.exists() && retry.isEnabled());
        assertTrue(watermarked.exists());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertTrue(retry.isEnabled());
    }
}
