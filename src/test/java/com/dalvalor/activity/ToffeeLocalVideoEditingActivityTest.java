package com.dalvalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvalor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ToffeeLocalVideoEditingActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Intent editVideo(long durationMs) throws Exception {
        File video = folder.newFile("clip.mp4");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 720, 1280);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[16]);
        return new Intent()
                .putExtra("intent_video_path", video.getPath())
                .putExtra("intent_video_duraction", durationMs)
                .putExtra("intent_video_duraction_max", 15);
    }

    @Test
    public void aPickedVideoIsCutAndTheUserIsToldWhenNoClipCanBeMade() throws Exception {
        ToffeeLocalVideoEditingActivity activity =
                Robolectric.buildActivity(ToffeeLocalVideoEditingActivity.class, editVideo(12_000)).setup().get();
        assertEquals("已选取12s", ((TextView) activity.findViewById(R.id.y1)).getText().toString());

        View filterList = activity.findViewById(R.id.filter_list);
        activity.findViewById(R.id.filter_button).performClick();
        assertEquals(View.VISIBLE, filterList.getVisibility());
        assertTrue(((ViewGroup) filterList).getChildCount() >= 1);

        activity.findViewById(R.id.s1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("视频裁剪失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aVideoShorterThanFiveSecondsClosesTheEditor() throws Exception {
        ToffeeLocalVideoEditingActivity activity =
                Robolectric.buildActivity(ToffeeLocalVideoEditingActivity.class, editVideo(3_000)).create().get();
        assertTrue(activity.isFinishing());
    }
}
