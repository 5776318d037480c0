/*
 * Inflates the replay control layout into itself and exposes its seek bar and time label through
 * getters. It attaches no listeners and sets no values itself, so the code that holds it does the
 * seeking and time updates.
 */
package com.ixvavan.kuaiya.replay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * 回放控制界面
 */
public class ReplayControlView extends RelativeLayout {

    private SeekBar seekBar;
    private TextView timeText;
    private LayoutInflater inflater;

    public ReplayControlView(Context context) {
        super(context);
        initView(context);
    }

    public ReplayControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ReplayControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Every constructor runs this, so both fields are set from the inflated layout before any
     * getter can be called.
     */
    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.a9l, this);
        seekBar = (SeekBar) findViewById(R.id.cgr);
        timeText = (TextView) findViewById(R.id.cgt);
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }

    public TextView getTimeText() {
        return timeText;
    }

}
