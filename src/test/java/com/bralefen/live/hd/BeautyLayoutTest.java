/*
 * Checks the beauty panel against the prepare screen's camera: a saved strength of 0.35 shows as
 * progress 35, and a tap at 80% along the bar reaches the camera's whitening value as 0.8. The
 * panel is wired to the screen fragment's handler by reflection. The engine thread is drained so
 * its first-frame work cannot overwrite the drag, and the result is read from the activity's
 * private effect widget. The test starts the server itself, so it stops it in finally.
 */
package com.bralefen.live.hd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.bralefen.env.AppEnvLite;
import com.bralefen.fair.fairseekbar.DiscreteSeekBar;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.LiveCameraEffectWidget;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The beauty panel shows the saved strengths, and a dragged one reaches the go-live screen's camera. */
@RunWith(RobolectricTestRunner.class)
public class BeautyLayoutTest {

    /**
     * Reads a private field declared on the given type itself, not on a superclass, which is why
     * the widget below is read through PrepareLiveActivity.class.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void draggingTheBeautyBarReachesTheCamera() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        StandInServer server = StandInServer.start().useForApp();
        try {
            // Saved before the screen opens; the progress of 35 asserted below shows 0.35 read
            // back on a 0–100 scale.
            PreferenceManagerLite.setFloat("save_beauty_key", 0.35f);
            PrepareLiveActivity activity = PrepareLiveActivityTest.openFromHome();
            // the panel on the go-live screen, with that screen's handler, as its host (not in the repo) sets it
            BeautyLayout panel = new BeautyLayout(activity, null);
            activity.addContentView(panel, new ViewGroup.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
            Object prepare = activity.getSupportFragmentManager().findFragmentByTag("PrepareLiveFragmentTag");
            panel.handler = (Handler) field(prepare, prepare.getClass(), "handler");

            // the camera's first frame reaches the screen on the engine thread, which applies the
            // strengths the screen held then: let it pass before the drag
            for (int i = 0; i < 5; i++) {
                // Posting a countdown and waiting on it lets whatever the engine thread had queued
                // run first; the 2 s timeout simply moves on, and idling the main looper then
                // delivers what the engine posted back.
                CountDownLatch engineIdle = new CountDownLatch(1);
                VideoRenderEngine.getHandler().post(engineIdle::countDown);
                engineIdle.await(2, TimeUnit.SECONDS);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            DiscreteSeekBar beauty = panel.beautySeekBar;
            assertEquals(35, beauty.getProgress());

            // Laying the bar out at a fixed 1000 px width makes the touch position map to a known
            // fraction of its track.
            beauty.layout(0, 0, 1000, 60);
            long t = SystemClock.uptimeMillis();
            // x lies 80% of the way along the track between the paddings; with 20 px of padding on
            // each side that is 20 + 960 × 0.8 = 788, and the camera is then expected to read 0.8.
            float x = beauty.getPaddingLeft() + (1000 - beauty.getPaddingLeft() - beauty.getPaddingRight()) * 0.8f;
            beauty.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 30, 0));
            beauty.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 30, 0));
            shadowOf(Looper.getMainLooper()).idle();

            LiveCameraEffectWidget camera = (LiveCameraEffectWidget) field(activity, PrepareLiveActivity.class, "effectWidget");
            assertEquals(0.8f, camera.getBeautyParams()[1], 0.001f); // whitening
        } finally {
            server.stop();
        }
    }
}
