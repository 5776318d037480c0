/*
 * Beauty adjustment panel with four discrete seek bars whose positions are restored from saved
 * preference floats scaled by 100. Each progress change is posted to an externally assigned
 * handler as value/100 under a message code specific to that bar. Releasing any bar posts one
 * shared code carrying the raw integer progress. Until the handler is set, changes are dropped,
 * while a release throws.
 */
package com.bralefen.live.hd;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralefen.baseui.R;
import com.bralefen.fair.fairseekbar.DiscreteSeekBar;
import com.bralefen.manager.PreferenceManagerLite;

/**
 * 美颜调节面板
 */
public class BeautyLayout extends RelativeLayout implements DiscreteSeekBar.OnProgressChangeListener {

    /**
     * Null until outside code assigns it, since neither constructor sets it.
     */
    Handler handler;

    protected DiscreteSeekBar beautySeekBar;
    protected DiscreteSeekBar nenfuSeekBar;
    protected DiscreteSeekBar shouLianSeekBar;
    protected DiscreteSeekBar dayanSeekBar;
    Context context;


    public BeautyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupViews();
    }

    public BeautyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupViews();
    }

    /**
     * Called from both constructors. A subclass may supply another layout through getLayoutId, but
     * that layout must contain the four seek-bar ids used below.
     */
    protected void setupViews() {
        inflate(context, getLayoutId(), this);
        // Setup order matters: styling and listener first, then applyColors(), then the saved values are
        // applied.
        nenfuSeekBar = findViewById(R.id.f3);
        beautySeekBar = findViewById(R.id.d3);
        shouLianSeekBar = findViewById(R.id.c3);
        dayanSeekBar = findViewById(R.id.e3);

        nenfuSeekBar.setScrubberColor(0xFFFA3A70);
        nenfuSeekBar.setThumbColor(0xFFFA3A70, 0xFFFA3A70);
        nenfuSeekBar.setOnProgressChangeListener(this);
        beautySeekBar.setScrubberColor(0xFFFA3A70);
        beautySeekBar.setThumbColor(0xFFFA3A70, 0xFFFA3A70);
        beautySeekBar.setOnProgressChangeListener(this);
        shouLianSeekBar.setScrubberColor(0xFFFA3A70);
        shouLianSeekBar.setThumbColor(0xFFFA3A70, 0xFFFA3A70);
        shouLianSeekBar.setOnProgressChangeListener(this);

        dayanSeekBar.setScrubberColor(0xFFFA3A70);
        dayanSeekBar.setThumbColor(0xFFFA3A70, 0xFFFA3A70);
        dayanSeekBar.setOnProgressChangeListener(this);

        nenfuSeekBar.applyColors();
        beautySeekBar.applyColors();
        shouLianSeekBar.applyColors();
        dayanSeekBar.applyColors();
        // Saved values are fractions scaled to progress, and the cast truncates: 0.35 becomes 35
        // and 0.357 also becomes 35. The handler is still null during construction, so
        // onProgressChanged posts nothing for these initial values.
        shouLianSeekBar.setProgress((int)(PreferenceManagerLite.getFloat("save_shoulian_key",0f) * 100));
        dayanSeekBar.setProgress((int)(PreferenceManagerLite.getFloat("save_dayan_key",0f) * 100));
        beautySeekBar.setProgress((int)(PreferenceManagerLite.getFloat("save_beauty_key",0.0f) * 100));
        nenfuSeekBar.setProgress((int)(PreferenceManagerLite.getFloat("save_nenfu_key",0.0f) * 100));
    }

    protected int getLayoutId() {
        return R.layout.o;
    }

    @Override
    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
        // Any change is dropped while no handler is attached.
        if (handler == null) return;

        // Codes by bar are shouLian 559, beauty 556, nenfu 555 and dayan 557. Progress 42 is
        // posted as Float 0.42f.
        if (seekBar.equals(shouLianSeekBar)) {
            if (handler != null) {
                Float v = Float.valueOf(value/100.f);
                handler.sendMessage(handler.obtainMessage(559, v));
            }
        } else if (seekBar.equals(beautySeekBar)) {
            Float v = Float.valueOf(value/100f);
            handler.sendMessage(handler.obtainMessage(556, v));
        } else if (seekBar.equals(nenfuSeekBar)) {
            Float v = Float.valueOf(value/100f);
            handler.sendMessage(handler.obtainMessage(555, v));
        } else if (seekBar.equals(dayanSeekBar)) {
            if (handler != null) {
                Float v = Float.valueOf(value/100.f);
                handler.sendMessage(handler.obtainMessage(557, v));
            }
        }
    }

    /**
     * Posts the integer progress, not the scaled Float, and uses code 9816 for every bar, so the
     * receiver cannot tell from this message which bar was released.
     */
    @Override
    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
        // Unlike onProgressChanged, this does not check the handler, so a null handler throws here.
        handler.sendMessage(handler.obtainMessage(9816, seekBar.getProgress()));
    }
}
