package com.bralefen.effvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.bralefen.localvideosdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LocalVideoPreviewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Builds and fully starts a new activity with the clip path in the "path" extra, so each call
     * gives a fresh screen.
     */
    private LocalVideoPreviewActivity open(String path) {
        Intent intent = new Intent().putExtra("path", path);
        return Robolectric.buildActivity(LocalVideoPreviewActivity.class, intent).setup().get();
    }

    @Test
    public void theRecordedClipPlaysUntilClosedAndAMissingOneClosesAtOnce() throws Exception {
        File clip = folder.newFile("clip.mp4");
        LocalVideoPreviewActivity activity = open(clip.getPath());
        VideoView video = activity.findViewById(R.id.local_video_preview_video_golive);
        // The VideoView's shadow records the URI it was given, so playback is checked without
        // decoding the empty file.
        assertEquals("file://" + clip.getPath(), shadowOf(video).getVideoURIString());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.local_video_preview_close_golive).performClick();
        assertTrue(activity.isFinishing());

        // gone.mp4 is only a path inside the temporary folder and is never created, so this case
        // relies on the file being absent.
        assertTrue(open(new File(folder.getRoot(), "gone.mp4").getPath()).isFinishing());
    }
}
