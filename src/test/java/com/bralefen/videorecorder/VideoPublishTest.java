/*
 * Each test writes a four-byte file as the recorded video, listens for the FINISH_VIDEO_RECORDER
 * broadcast the way the home screen does, and opens the publish page with the file's path and an
 * expected md5. A matching digest lets the page broadcast the video and finish; a different one
 * keeps the page open, broadcasts nothing and shows a toast.
 */
package com.bralefen.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bralefen.env.AppEnvLite;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A recorded video's publish page hands the video, its caption and place on to the host; a damaged file is refused. */
@RunWith(RobolectricTestRunner.class)
public class VideoPublishTest {

    /**
     * Every broadcast the receiver gets lands here; JUnit makes a new instance for each test, so
     * each test starts with it empty.
     */
    private final List<Intent> published = new ArrayList<>();

    /**
     * The md5 passed in is what the page checks the file against; the file always holds the same
     * four bytes.
     */
    private VideoPublish open(String md5) throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "recorded.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // the home screen's receiver, as MainActivity registers it
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                published.add(intent);
            }
        }, new IntentFilter("FINISH_VIDEO_RECORDER"));
        Intent intent = new Intent().putExtra("video_path", video.getPath()).putExtra("video_md5", md5);
        return Robolectric.buildActivity(VideoPublish.class, intent).setup().get();
    }

    @Test
    public void theCaptionedVideoIsHandedOnWithoutThePlace() throws Exception {
        VideoPublish page = open("08d6c05a21512a79a1dfeb9d2a8f262f"); // md5 of bytes 1 2 3 4
        ((EditText) page.findViewById(R.id.edit)).setText("First take");
        // With the ten-character caption set, the counter reads 26 characters left.
        assertEquals("还可以输入26字", ((TextView) page.findViewById(R.id.ezp)).getText().toString());
        // The tap turns the place off, which shows below as location_enable false and the no-place
        // label in location.
        page.findViewById(R.id.img_location_switch).performClick();

        page.findViewById(R.id.top_bar_right_btn).performClick();
        // LocalBroadcastManager delivers through the main looper, so idling it runs the receiver
        // before published is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, published.size());
        Intent video = published.get(0);
        assertTrue(video.getStringExtra("video_path").endsWith("recorded.mp4"));
        assertEquals("First take", video.getStringExtra("text"));
        assertFalse(video.getBooleanExtra("location_enable", true));
        assertEquals("不显示位置", video.getStringExtra("location"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void aVideoThatNoLongerMatchesItsMd5IsRefused() throws Exception {
        VideoPublish page = open("00000000000000000000000000000000");
        // The digest given does not match the file, so publishing stops before any broadcast.
        page.findViewById(R.id.top_bar_right_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(published.isEmpty());
        assertFalse(page.isFinishing());
        assertEquals("视频文件已损坏，请重新录制", ShadowToast.getTextOfLatestToast());
    }
}
