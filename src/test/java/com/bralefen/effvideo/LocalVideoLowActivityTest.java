package com.bralefen.effvideo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoLowActivityTest {

    @Test
    public void theRecordControlsComeAfterASecondAndAJumpFinishClosesTheScreen() {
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
