package com.bralefen.effvideo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvavan.kuaiya.R;

/**
 * The record button of a clip: a disc (red while recording) with a ring that fills as the clip
 * runs. In control mode a tap starts and the next tap stops; otherwise the clip runs while the
 * finger is down. A stop before the least duration is refused with a tip.
 */
public class VideoRecordButton extends View {

    public interface OnEventListener {
        /** Asks to start; true when the recording started. */
        boolean onStartRecord(boolean fingerUp, boolean control);

        /** A tip to show (a string resource). */
        void onShowTip(int countDown);

        /** Asks to stop; true when the recording stopped. */
        boolean onStopRecord(boolean fingerUp, boolean control);

        void onCancel(boolean fingerUp);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private OnEventListener listener;
    private boolean controlMode;
    private int minDuration;
    private boolean recording;
    private float progress;
    private boolean touchEnabled = true;
    private long startedAt;

    public VideoRecordButton(Context context) {
        this(context, null);
    }

    public VideoRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setControlMode(boolean controlMode) {
        this.controlMode = controlMode;
    }

    /** The least length of a clip, in milliseconds. */
    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public void setOnEventListener(OnEventListener listener) {
        this.listener = listener;
    }

    public void setRecording(boolean recording) {
        if (recording && !this.recording) {
            startedAt = SystemClock.elapsedRealtime();
        }
        this.recording = recording;
        invalidate();
    }

    /** How much of the longest clip has been recorded, 0 to 1. */
    public void setProgress(float progress, boolean animate) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    public void setShowing(boolean showing) {
        setVisibility(showing ? VISIBLE : INVISIBLE);
    }

    /** Back to the idle button: not recording, empty ring, taps taken. */
    public void reset() {
        recording = false;
        progress = 0f;
        touchEnabled = true;
        invalidate();
    }

    private void start(boolean fingerUp) {
        if (listener != null && listener.onStartRecord(fingerUp, controlMode)) {
            setRecording(true);
        }
    }

    private void stop(boolean fingerUp) {
        if (SystemClock.elapsedRealtime() - startedAt < minDuration) {
            if (listener != null) {
                listener.onShowTip(R.string.golive_record_too_short);
            }
            return;
        }
        if (listener != null && listener.onStopRecord(fingerUp, controlMode)) {
            setRecording(false);
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (controlMode) {
            if (recording) {
                stop(true);
            } else {
                start(true);
            }
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled()) {
            return false;
        }
        if (controlMode) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!recording) {
                    start(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (recording) {
                    stop(true);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (recording && listener != null) {
                    listener.onCancel(false);
                }
                reset();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        ring.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(recording ? Color.rgb(0xE5, 0x39, 0x35) : Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f - stroke * 2f, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        canvas.drawOval(ring, paint);
        paint.setColor(Color.rgb(0xFF, 0x4A, 0x6E));
        canvas.drawArc(ring, -90f, 360f * progress, false, paint);
    }
}
