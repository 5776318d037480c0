/*
 * Tests the built-in short-video recorder, LocalVideoLowActivity, as opened from the home screen's
 * PlusMenu. The first test puts this device's model on the low-end list. It checks that the record
 * controls are attached only after a second of looper time, and that the jump-finish broadcast
 * finishes the screen. The second test records a take of at least five seconds and follows it
 * through LocalVideoPreviewActivity, PluginDispatchActivity and VideoUploadActivity. It then
 * checks that the server's video post holds the take's bytes. Each test starts its own
 * StandInServer and stops it in a finally block, so it stops even when an assertion fails.
 */
package com.bralefen.effvideo;

import static com.bralefen.live.PrepareLiveActivityTest.shown;
import static com.bralefen.live.PrepareLiveActivityTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.bralefen.main.MainActivity;
import com.bralefen.main.PlusMenu;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.plugin.PluginDispatchActivity;
import com.bralefen.screenrecorder.VideoUploadActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoLowActivityTest {

    @Test
    public void theRecordControlsComeAfterASecondAndAJumpFinishClosesTheScreen() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        try {
            // a device on the low-end list, camera, microphone and storage allowed: the home screen's
            // short-video entry opens the built-in recorder
            PreferenceManagerLite.setString(LocalVideoManager.LOCAL_VIDEO_BLACK_LIST_KEY, Build.MODEL);
            UserUtilsLite.setToken("token-3001");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            PlusMenu.tap(main, R.id.main_float_shipin);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(LocalVideoLowActivity.class.getName(), intent.getComponent().getClassName());
            LocalVideoLowActivity activity = Robolectric.buildActivity(LocalVideoLowActivity.class, intent).setup().get();
            // Right after setup the control fragment has not been created.
            assertNull(activity.controlFragment);

            // One second of looper time runs the delayed step that attaches the control fragment.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(activity.controlFragment.isAdded());
            // A further idle lets the controls lay out, so the record button has a size.
            shadowOf(Looper.getMainLooper()).idle();
            View record = activity.findViewById(R.id.record_button);
            assertTrue(record.isShown() && record.getWidth() > 0 && record.getHeight() > 0);

            // After the broadcast is sent and handled on the main looper, the activity must be
            // finishing.
            LocalVideoLowActivity.sendJumpFinishBroadcast(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aTakeRecordedFromPlusVideoIsPreviewedAndPublished() throws Exception {
        StandInServer server = StandInServer.start().useForApp();
        try {
            PreferenceManagerLite.setString("uid", "3001");
            UserUtilsLite.setToken("token-3001");
            UserUtils.setNickname("Fang");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // + -> Video; where its first tap only loads the short-video plugin, the user taps it again
            PlusMenu.tap(main, R.id.main_float_shipin);
            Intent intent = shadowOf(main).getNextStartedActivity();
            if (intent == null) {
                PlusMenu.tap(main, R.id.main_float_shipin);
                intent = shadowOf(main).getNextStartedActivity();
            }
            assertEquals(LocalVideoLowActivity.class.getName(), intent.getComponent().getClassName());
            LocalVideoLowActivity recorder = Robolectric.buildActivity(LocalVideoLowActivity.class, intent).setup().get();

            // the record controls come after a second; the record control tapped, the take held 5 s (the app's clock)
            // until the recorder's timer (real time) counts past its shortest take, tapped again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View record = recorder.findViewById(R.id.record_button);
            tap(record);
            TextView time = recorder.findViewById(R.id.timer_text);
            long from = SystemClock.uptimeMillis();
            // Two clocks must both pass 5 s: the timer text, which runs on real time, and
            // uptimeMillis, which only the looper idling advances. The string check works because
            // the text is fixed-width mm:ss; for example, "00:04" compares below "00:05". Each
            // round advances the looper 100 ms and sleeps 100 ms, and the loop gives up after 20 s
            // of wall time.
            for (long end = System.currentTimeMillis() + 20000; (time.getText().toString().compareTo("00:05") < 0
                    || SystemClock.uptimeMillis() - from < 5000) && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // The second tap ends the take and must start LocalVideoPreviewActivity.
            tap(record);
            Intent preview = shadowOf(recorder).getNextStartedActivity();
            assertEquals(LocalVideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
            // The take's file path, read from the preview intent's "path" extra; its bytes are
            // compared with the upload below.
            File take = new File(preview.getStringExtra("path"));

            LocalVideoPreviewActivity previewing = Robolectric.buildActivity(LocalVideoPreviewActivity.class, preview).setup().get();
            tap(previewing.findViewById(R.id.local_video_preview_publish_golive));
            Intent dispatch = shadowOf(previewing).getNextStartedActivity();
            PluginDispatchActivity dispatcher = Robolectric.buildActivity(PluginDispatchActivity.class, dispatch).setup().get();
            // PluginDispatchActivity forwards to VideoUploadActivity, which is built from the
            // intent it starts.
            VideoUploadActivity upload = Robolectric.buildActivity(VideoUploadActivity.class, shadowOf(dispatcher).getNextStartedActivity()).setup().get();
            shown(upload.findViewById(R.id.share_layout));

            // the stand-in keeps the user's video post, its video the take's bytes
            JsonObject feed = server.store().find("userFeeds", "3001").getAsJsonArray("feeds").get(0).getAsJsonObject().getAsJsonObject("feed");
            // The stored duration is at least 5, as long as the take was held.
            assertTrue(feed.get("duration").getAsInt() >= 5);
            // Downloads the stored mp4 URL, which must return a non-empty body identical to the
            // recorded file.
            try (InputStream in = new URL(feed.get("mp4").getAsString()).openStream()) {
                byte[] kept = in.readAllBytes();
                assertTrue(kept.length > 0);
                assertArrayEquals(Files.readAllBytes(take.toPath()), kept);
            }
        } finally {
            server.stop();
        }
    }
}
