package com.bralefen.live.hd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bralefen.env.AppEnvLite;
import com.bralefen.fair.fairseekbar.DiscreteSeekBar;
import com.bralefen.manager.PreferenceManagerLite;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The beauty panel shows the saved strengths and hands a dragged one to its host's handler. */
@RunWith(RobolectricTestRunner.class)
public class BeautyLayoutTest {

    @Test
    public void draggingTheBeautyBarTellsTheHostItsStrength() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PreferenceManagerLite.setFloat("save_beauty_key", 0.35f);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BeautyLayout panel = new BeautyLayout(activity, null);
        activity.setContentView(panel);
        // the go-live screen's handler, as the panel's host sets it
        List<Message> heard = new ArrayList<>();
        panel.handler = new Handler(Looper.getMainLooper(), msg -> heard.add(Message.obtain(msg)));

        DiscreteSeekBar beauty = panel.beautySeekBar;
        assertEquals(35, beauty.g());

        beauty.layout(0, 0, 1000, 60);
        long t = SystemClock.uptimeMillis();
        float x = beauty.getPaddingLeft() + (1000 - beauty.getPaddingLeft() - beauty.getPaddingRight()) * 0.8f;
        beauty.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 30, 0));
        beauty.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 30, 0));
        shadowOf(Looper.getMainLooper()).idle();

        Message last = heard.get(heard.size() - 1);
        assertEquals(9816, last.what);
        assertEquals(80, last.obj);
        Message value = heard.get(heard.size() - 2);
        assertEquals(556, value.what);
        assertEquals(0.8f, (Float) value.obj, 0.001f);
    }
}
