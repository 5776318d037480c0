package com.bralefen.effvideo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoLowActivityTest {

    @Test
    public void theRecordControlsComeAfterASecondAndAJumpFinishClosesTheScreen() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        LocalVideoLowActivity activity = Robolectric.buildActivity(LocalVideoLowActivity.class,
                new Intent().putExtra("mode", 1)).setup().get();
        assertNull(activity.controlFragment);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.controlFragment.isAdded());

        LocalVideoLowActivity.sendJumpFinishBroadcast(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
