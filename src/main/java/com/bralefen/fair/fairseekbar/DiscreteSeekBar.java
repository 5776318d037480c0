package com.bralefen.fair.fairseekbar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A seek bar of whole steps from 0 to 100, with a scrubber colour and a thumb colour (another while
 * pressed); it tells its listener when a drag starts, each value and when the drag ends.
 */
public class DiscreteSeekBar extends SeekBar {

    public interface OnProgressChangeListener {
        /** A drag starts. */
        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        /** A drag ends. */
        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int scrubberColor = 0xFF888888;
    private int thumbColor = 0xFF888888;
    private int thumbPressedColor = 0xFF888888;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    /** The colour of the part up to the thumb. */
    public void setScrubberColor(int scrubberColor) {
        this.scrubberColor = scrubberColor;
    }

    public void setThumbColor(int thumbColor, int thumbPressedColor) {
        this.thumbColor = thumbColor;
        this.thumbPressedColor = thumbPressedColor;
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(DiscreteSeekBar.this);
            }
        });
    }

    /** Applies the colours set. */
    public void applyColors() {
        setProgressTintList(ColorStateList.valueOf(scrubberColor));
        setThumbTintList(new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
                new int[]{thumbPressedColor, thumbColor}));
    }
}
