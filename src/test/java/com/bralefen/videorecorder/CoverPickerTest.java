/*
 * Opens the publish page for a video path with no file behind it, follows its cover tap to the
 * picker, and checks that the picker shows no frames and that its done button finishes with
 * RESULT_CANCELED and an empty cover_path.
 */
package com.bralefen.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoverPickerTest {

    @Test
    public void withoutAVideoThereAreNoFramesAndDoneReturnsNoCover() {
        // the publish page of a video that is gone; its cover opens the picker
        Intent intent = new Intent().putExtra("video_path", "/no/such/video.mp4");
        VideoPublish publish = Robolectric.buildActivity(VideoPublish.class, intent).setup().get();
        publish.findViewById(com.qihoo.qchatkit.R.id.img_cover).performClick();
        Intent started = shadowOf(publish).getNextStartedActivity();
        assertEquals(CoverPicker.class.getName(), started.getComponent().getClassName());
        // The picker receives the same video path the publish page was given.
        assertEquals("/no/such/video.mp4", started.getStringExtra("video_path"));
        CoverPicker picker = Robolectric.buildActivity(CoverPicker.class, started).setup().get();
        // Window focus is delivered by hand before the frame strip is counted.
        picker.onWindowFocusChanged(true);

        assertEquals(0, ((RelativeLayout) picker.findViewById(R.id.f2)).getChildCount());

        picker.findViewById(R.id.apa).performClick();

        assertTrue(picker.isFinishing());
        // With no frame to pick, done still sets a result intent, carrying an empty cover path.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals("", shadowOf(picker).getResultIntent().getStringExtra("cover_path"));
    }
}
