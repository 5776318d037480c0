/*
 * A row of elapsed label, SeekBar and duration label, fed in milliseconds by updateProgress. The
 * tracking flag is set when a drag starts and cleared when it ends or when onPause runs. While it
 * is set, playback updates stay off the bar, and a drag ends in one onSeek call with the bar's
 * position in milliseconds.
 */
package com.bralefen.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * The seek bar a paused long video shows: elapsed time, the bar, the duration. Dragging moves the
 * bar; letting go asks the listener to seek there. While the user drags, playback progress does
 * not move the bar.
 */
public class VideoDetailSeekbarView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    public interface OnSeekListener {
        void onSeek(int position);
    }

    private final TextView positionView;
    private final TextView durationView;
    private final SeekBar seekBar;
    private OnSeekListener seekListener;
    /**
     * True from the start to the end of a user drag; onPause can clear it early, which also
     * cancels the seek on release.
     */
    private boolean tracking;

    public VideoDetailSeekbarView(Context context) {
        this(context, null);
    }

    public VideoDetailSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        positionView = new TextView(context);
        positionView.setTextColor(0xFFFFFFFF);
        addView(positionView);
        seekBar = new SeekBar(context);
        seekBar.setOnSeekBarChangeListener(this);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        durationView = new TextView(context);
        durationView.setTextColor(0xFFFFFFFF);
        addView(durationView);
        // Shows 00:00 on both labels until real progress arrives.
        updateProgress(0, 0);
    }

    public void setSeekListener(OnSeekListener listener) {
        this.seekListener = listener;
    }

    /** Playback progress in milliseconds; ignored while the user drags. */
    public void updateProgress(int duration, int position) {
        if (tracking) {
            return;
        }
        seekBar.setMax(Math.max(duration, 0));
        // Progress is clamped to 0..duration, e.g. duration 90000 with position 95000 gives 90000,
        // shown as 01:30 on both labels; a negative duration gives max 0 and progress 0.
        seekBar.setProgress(Math.max(0, Math.min(position, duration)));
        positionView.setText(format(seekBar.getProgress()));
        durationView.setText(format(seekBar.getMax()));
    }

    public int getPosition() {
        return seekBar.getProgress();
    }

    public int getDuration() {
        return seekBar.getMax();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        // INVISIBLE keeps the row's space, so the layout around it does not jump.
        setVisibility(INVISIBLE);
    }

    /** Playback stopped or restarted: a drag in progress is dropped. */
    public void onPause() {
        tracking = false;
    }

    static String format(int millis) {
        // Whole seconds, with minutes not wrapped into hours: 125400 ms gives 02:05 and 3725000 ms
        // gives 62:05; negative values show 00:00.
        int seconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags move the elapsed label, so it previews the target while updateProgress is
        // held off.
        if (fromUser) {
            positionView.setText(format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // A drag dropped by onPause ends without a seek.
        if (!tracking) {
            return;
        }
        tracking = false;
        if (seekListener != null) {
            seekListener.onSeek(bar.getProgress());
        }
    }
}
