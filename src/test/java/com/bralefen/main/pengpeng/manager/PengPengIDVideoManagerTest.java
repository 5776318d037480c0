/*
 * Checks the identity-video manager's reaction to the publish-start broadcast. The manager is
 * created on a plain activity, given a listener and registered for the broadcast. A broadcast in
 * mode 1 is ignored, while one in mode 101 calls the listener and shows a loading dialog. The test
 * advances the main looper's clock by three seconds to check that the dialog is dismissed, then
 * unregisters the receiver.
 */
package com.bralefen.main.pengpeng.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/** An identity-video publish start (mode 101) tells the listener and shows the loading dialog for three seconds. */
@RunWith(RobolectricTestRunner.class)
public class PengPengIDVideoManagerTest {

    @Test
    public void identityVideoPublishStartShowsTheLoadingForThreeSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PengPengIDVideoManager manager = PengPengIDVideoManager.create(activity);
        // The flag is held in a one-element array so the lambda can set it.
        final boolean[] started = {false};
        manager.setVideoListener(() -> started[0] = true);
        // Registration must come before the broadcasts, or neither of them reaches the manager.
        manager.registerPublishReceiver();

        // Another publish mode is not this manager's.
        activity.sendBroadcast(new Intent("com.bralefen.video.publish_start").putExtra("video_mode", 1));
        // Idling the main looper delivers the broadcast, so the assert checks what the receiver
        // has really done.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(started[0]);

        activity.sendBroadcast(new Intent("com.bralefen.video.publish_start").putExtra("video_mode", 101));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(started[0]);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // idleFor moves the looper's clock ahead by three seconds, which runs the delayed dismiss
        // without any real wait.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        assertFalse(loading.isShowing());
        manager.unregisterPublishReceiver();
    }
}
