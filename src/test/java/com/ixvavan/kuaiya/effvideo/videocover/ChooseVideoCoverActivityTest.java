/*
 * Makes two solid-colour frame files in the cache folder and starts ChooseVideoCoverActivity with
 * a video path and those frames as LocalVideoInfo. It checks that the activity's list shows both
 * frames. Pressing R.id.u confirms the choice. The test then runs the main looper for up to ten
 * seconds until the activity finishes. It expects RESULT_OK and a selected_cover_filepath extra
 * that names a file which exists.
 */
package com.ixvavan.kuaiya.effvideo.videocover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideosdk.R;
import com.bralefen.utils.BitmapUtilsLite;
import com.engine.imageloader.FrescoImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;

/** Choosing a video's cover: its frames are offered, and confirming saves the chosen one and hands its path back. */
@RunWith(RobolectricTestRunner.class)
public class ChooseVideoCoverActivityTest {

    /**
     * Writes a one-colour 90x160 bitmap to frame<time>.jpg and returns a LocalVideoInfo with that
     * path and time; time 2000 gives frame2000.jpg.
     */
    private static LocalVideoInfo frame(long time) {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "frame" + time + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        BitmapUtilsLite.saveBitmap(file.getPath(), bitmap, true);
        LocalVideoInfo info = new LocalVideoInfo();
        info.path = file.getPath();
        info.time = time;
        return info;
    }

    @Test
    public void confirmingSavesTheChosenFrameAsTheCover() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // FrescoImageLoader is initialised as well, before the activity is built.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        ArrayList<LocalVideoInfo> frames = new ArrayList<>();
        // The frames go in out of time order, 2000 before 1000; only their count is checked.
        frames.add(frame(2000));
        frames.add(frame(1000));
        Intent intent = new Intent().putExtra("video_path", "/sdcard/video/clip.mp4").putParcelableArrayListExtra("video_infos", frames);
        Activity picker = Robolectric.buildActivity(ChooseVideoCoverActivity.class, intent).setup().get();
        RecyclerView covers = picker.findViewById(R.id.o000ooo);
        assertEquals(2, covers.getAdapter().getItemCount());

        picker.findViewById(R.id.u).performClick();
        long end = System.currentTimeMillis() + 10000;
        // Each pass runs main-looper tasks and sleeps, so work finishing outside the main looper
        // can post back. After ten seconds the loop gives up and the asserts decide.
        while (!picker.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String cover = shadow.getResultIntent().getStringExtra("selected_cover_filepath");
        assertTrue(cover, new File(cover).exists());
    }
}
