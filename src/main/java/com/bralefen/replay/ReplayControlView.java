/*
 * Inflates the playback control layout and exposes its seek bar and time label for the caller to
 * drive; the view itself sets no listeners or values on them. Both constructors inflate the same
 * layout, so the getters return the views found there.
 */
package com.bralefen.replay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

public class ReplayControlView extends RelativeLayout {
    private LayoutInflater inflater;
    private TextView timeView;
    private SeekBar seekBar;

    public ReplayControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView(context);
    }

    public ReplayControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.aft, this);

        seekBar = (SeekBar) findViewById(R.id.d5p);
        timeView = (TextView) findViewById(R.id.d5r);
    }

    public TextView getTimeView() {
        return timeView;
    }

    public SeekBar getSeekBar() {
        return seekBar;
    }
}
