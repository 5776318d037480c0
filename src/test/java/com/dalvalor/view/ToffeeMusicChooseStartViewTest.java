package com.dalvalor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvalor.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The music start chooser of the local video preview, hosted as the preview would host it: the
 * song's wave form loads, and dragging it to the left starts the song later (the preview is told
 * the new start and the time text shows it); a touch that barely moves changes nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ToffeeMusicChooseStartViewTest {

    @After
    public void tearDown() {
        ToffeeMusicChooseStartView.waveFormInfo = null;
        ToffeeMusicChooseStartView.duration = 0L;
    }

    @Test
    public void draggingTheWaveFormMovesTheSongsStart() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ToffeeMusicChooseStartView chooser = new ToffeeMusicChooseStartView(host, null);
        host.setContentView(chooser);
        final List<Long> seeks = new ArrayList<>();
        chooser.setSeekCallback(new ToffeeMusicChooseStartView.MusicSeekCallback() {
            @Override
            public void onPlayClicked() {
            }

            @Override
            public void onSeek(long pos) {
                seeks.add(pos);
            }

            @Override
            public int getWaveFormWidth() {
                return -1;
            }
        });
        chooser.loadWaveForm(60000L);
        for (int i = 0; i < 200 && ToffeeMusicChooseStartView.waveFormInfo == null; i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ToffeeMusicChooseStartView.waveFormInfo.getData().size() > 0);

        chooser.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        chooser.layout(0, 0, 480, 120);
        View wave = chooser.findViewById(R.id.wave_form_view);
        assertTrue(wave.getWidth() > 0);
        int y = wave.getHeight() / 2;
        // a touch that hardly moves keeps the start (a new layout tells the preview the start again)
        seeks.clear();
        drag(wave, 100, 102, y);
        for (long seek : seeks) {
            assertEquals(0L, seek);
        }

        // a slow drag to the left by half the wave's width starts the song later
        seeks.clear();
        drag(wave, wave.getWidth() * 3 / 4, wave.getWidth() / 4, y);
        assertTrue(seeks.toString(), !seeks.isEmpty());
        long start = seeks.get(seeks.size() - 1);
        assertTrue("start " + start, start > 1000 && start <= 45000);
        String shown = ((TextView) chooser.findViewById(R.id.time_text)).getText().toString();
        assertTrue(shown, shown.contains(ToffeeMusicChooseStartView.formatTime((int) start / 1000)));
    }

    private static void drag(View view, int fromX, int toX, int y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int step = 1; step <= 10; step++) {
            float x = fromX + (toX - fromX) * step / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 1000, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 11000, MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
