package com.ixvavan.kuaiya.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.main.prepare.ActivityCamera;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** A picture taken for an avatar: the chooser opens the capture screen and hands its photo back. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPhotoSourceChooseTest {

    @Test
    public void theCameraPathReturnsTheCapturedPhoto() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        Activity chooser = Robolectric.buildActivity(ActivityPhotoSourceChoose.class,
                new Intent().putExtra("crop", true)).setup().get();
        chooser.findViewById(R.id.photo_source_camera).performClick();
        Intent started = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(ActivityCamera.class.getName(), started.getComponent().getClassName());

        // The capture screen opens in capture mode: the shutter shows, retake and confirm wait.
        Activity camera = Robolectric.buildActivity(ActivityCamera.class, started).setup().get();
        // Once the bottom panel has slid down under the square, the shutter is seen in the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        View shutter = camera.findViewById(R.id.bcd);
        int[] at = new int[2];
        shutter.getLocationInWindow(at);
        assertTrue(shutter.isShown() && shutter.getWidth() > 0 && shutter.getHeight() > 0);
        assertTrue(at[1] + shutter.getHeight() <= shutter.getRootView().getHeight());
        assertEquals(View.GONE, camera.findViewById(R.id.eg2).getVisibility());

        File photo = File.createTempFile("photo", ".jpg");
        shadowOf(chooser).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("file", photo.getPath()));
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(photo.getPath(), shadowOf(chooser).getResultIntent().getStringExtra("file"));
    }
}
