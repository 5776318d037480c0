package com.bralefen.effvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import com.bralefen.main.MainActivity;
import com.bralefen.main.PlusMenu;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            assertNull(activity.controlFragment);

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(activity.controlFragment.isAdded());
            shadowOf(Looper.getMainLooper()).idle();
            View record = activity.findViewById(R.id.record_button);
            assertTrue(record.isShown() && record.getWidth() > 0 && record.getHeight() > 0);

            LocalVideoLowActivity.sendJumpFinishBroadcast(activity);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }
}
