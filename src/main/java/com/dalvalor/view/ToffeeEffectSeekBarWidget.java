package com.dalvalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * The effect timeline under a short video's frame strip: a seek bar over the coloured spans of
 * the effects laid on the video (ToffeeEffectSeekBgView). An effect's span opens at the position
 * where it starts, grows with the playback and closes where it ends.
 */
public class ToffeeEffectSeekBarWidget extends FrameLayout {

    public SeekBar seekBar;
    private final ToffeeEffectSeekBgView seekBgView;

    public ToffeeEffectSeekBarWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        seekBgView = new ToffeeEffectSeekBgView(context, null);
        addView(seekBgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
    }

    public void setMaxProgress(int length) {
        seekBar.setMax(length);
        seekBgView.resizeColors(length);
    }

    public int getCurrentProgress() {
        return seekBar.getProgress();
    }

    /** An effect starts at start: its span opens there in its colour. */
    public void updateRange(int start, int color, boolean isSeekReverse) {
        seekBgView.startAction(start, color, isSeekReverse);
    }

    /** The playback reached position while an effect runs: its span grows to it. */
    public void setScale(int position, boolean isSeekReverse) {
        seekBgView.extendAction(position, isSeekReverse);
    }

    /** The running effect ended at end: its span closes there. */
    public void updateSeek(int end, int color, boolean isSeekReverse) {
        seekBgView.updateCurrentAction(color, end, isSeekReverse);
    }

    public void setActions(List<ToffeeEffectSeekBgView.Action> actions, int duration) {
        seekBgView.setActions(actions, duration);
    }

    public ArrayList<ToffeeEffectSeekBgView.Action> getActions() {
        return seekBgView.getActions();
    }

    public void reset() {
        seekBgView.reset();
    }

    public void showSeekBgView() {
        seekBgView.setVisibility(VISIBLE);
    }
}
