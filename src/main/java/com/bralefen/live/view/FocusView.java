/*
 * Draws a yellow outlined square centred on a point. showFocus stores the point, sets showing and
 * posts the hide runnable, which clears showing after SHOW_MILLIS; onDraw draws the square only
 * while showing is set.
 */
package com.bralefen.live.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.bralefen.utils.DisplayUtils;

/**
 * Draws the focus square where the host tapped the preview; it fades out after a moment.
 */
public class FocusView extends View {

    static final long SHOW_MILLIS = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float halfSize;
    private float focusX;
    private float focusY;
    private boolean showing;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            showing = false;
            invalidate();
        }
    };

    public FocusView(Context context) {
        this(context, null);
    }

    public FocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(0xff, 0xd3, 0x00));
        paint.setStrokeWidth(DisplayUtils.dip2px(context, 1.5f));
        // Half the side of the square, so the square is 70dp wide with a 1.5dp stroke.
        halfSize = DisplayUtils.dip2px(context, 35);
    }

    /** Shows the square centred on (x, y) of this view. */
    public void showFocus(float x, float y) {
        focusX = x;
        focusY = y;
        showing = true;
        // Removing the pending hide first means a second tap within 800 ms restarts the full
        // delay, instead of being hidden early by the first tap's runnable.
        removeCallbacks(hide);
        postDelayed(hide, SHOW_MILLIS);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showing) {
            canvas.drawRect(focusX - halfSize, focusY - halfSize, focusX + halfSize, focusY + halfSize, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A hide still queued when the view leaves the window is dropped, so it never runs on a
        // detached view.
        removeCallbacks(hide);
        super.onDetachedFromWindow();
    }
}
