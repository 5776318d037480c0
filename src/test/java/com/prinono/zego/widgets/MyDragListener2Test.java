/*
 * Feeds hand-made MotionEvents to MyDragListener2 on a 200 by 300 view laid out in a 1080 by 1920
 * parent. It checks where the view ends up, which callbacks fire and in what order, and whether a
 * click goes through. Bounds of 1080 by 1800 limit where the view may go.
 */
package com.prinono.zego.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Dragging the small link window with a finger. */
@RunWith(RobolectricTestRunner.class)
public class MyDragListener2Test {

    /**
     * Down time and event time are both now, with no meta state.
     */
    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /**
     * Laying out the parent gives the view its real size at 0,0. The clamping below depends on
     * that size.
     */
    private static View window() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        parent.addView(view, new FrameLayout.LayoutParams(200, 300));
        parent.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1080, 1920);
        return view;
    }

    @Test
    public void dragMovesTheWindowInsideTheBoundsAndEndsTheDrag() {
        View view = window();
        MyDragListener2 drag = new MyDragListener2(view);
        drag.setBounds(1080, 1800);
        List<String> calls = new ArrayList<>();
        drag.setDragTouchCallback(new MyDragListener2.OnDragTouchCallback() {
            @Override
            public void onDragging() {
                calls.add("dragging");
            }

            @Override
            public void onDragFinished() {
                // the window still counts as dragged while the end is reported
                calls.add("finished:" + drag.isDragging());
            }
        });
        view.setOnClickListener(v -> calls.add("click"));

        drag.onTouch(view, event(MotionEvent.ACTION_DOWN, 100, 100));
        // Trace: the finger moves from 100,100 to 400,600, a change of 300,500. The view moves the
        // same amount from 0,0.
        drag.onTouch(view, event(MotionEvent.ACTION_MOVE, 400, 600));
        assertEquals(300f, view.getX(), 0.01f);
        assertEquals(500f, view.getY(), 0.01f);
        // far past the bottom right corner: the window stops at the bounds
        drag.onTouch(view, event(MotionEvent.ACTION_MOVE, 5000, 5000));
        // Clamping stops the view at the bounds minus its size: 1080 - 200 = 880 and 1800 - 300 =
        // 1500.
        assertEquals(1080 - 200, view.getX(), 0.01f);
        assertEquals(1800 - 300, view.getY(), 0.01f);
        drag.onTouch(view, event(MotionEvent.ACTION_UP, 5000, 5000));

        // Each move reports dragging once, and the release reports finished once. The click
        // listener never fires after a drag, and dragging is off once the release is handled.
        assertEquals(List.of("dragging", "dragging", "finished:true"), calls);
        assertFalse(drag.isDragging());
    }

    @Test
    public void aTapClicksAndALockedWindowStays() {
        View view = window();
        MyDragListener2 drag = new MyDragListener2(view);
        drag.setBounds(1080, 1800);
        boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);

        drag.onTouch(view, event(MotionEvent.ACTION_DOWN, 100, 100));
        // A 1-pixel move is still treated as a tap: the view stays put and the click fires.
        drag.onTouch(view, event(MotionEvent.ACTION_MOVE, 101, 101));
        drag.onTouch(view, event(MotionEvent.ACTION_UP, 101, 101));
        assertTrue(clicked[0]);
        assertEquals(0f, view.getX(), 0.01f);

        // With dragging off, a 500-pixel move neither moves the view nor starts a drag, but the
        // release still clicks.
        drag.setDragEnabled(false);
        clicked[0] = false;
        drag.onTouch(view, event(MotionEvent.ACTION_DOWN, 100, 100));
        drag.onTouch(view, event(MotionEvent.ACTION_MOVE, 600, 600));
        assertEquals(0f, view.getX(), 0.01f);
        assertFalse(drag.isDragging());
        drag.onTouch(view, event(MotionEvent.ACTION_UP, 600, 600));
        assertTrue(clicked[0]);
    }
}
