/*
 * Provides a two-tab mode selector whose two panels trade width, with 1 or 2 kept in the public
 * mode field. Either constructor inflates the layout and wires the tabs through initView, so the
 * view fields are set before any other method runs. A tab click animates the open panel closed and
 * the other one open, updates the tab selection, notifies the ModeSwitchListener and saves the
 * mode to preferences. switchMode applies a mode at once, without animation or saving. Both paths
 * report the new mode only after mode and the tab states have been updated.
 */
package com.dalvalor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.base.WeakHandler;
import com.bralefen.manager.PreferenceManagerLite;
import com.dalvalor.R;

public class ToffeeModeStateSelectView extends LinearLayout implements WeakHandler.IHandler {
    private Context context;
    private View modeTwoPanel;
    private View modeOnePanel;
    private TextView modeTwoTab;
    private TextView modeOneTab;
    /**
     * Holds 1 or 2; it starts at 1 to match the mode-one tab being selected in initView.
     */
    public int mode = 1;
    private ModeSwitchListener modeListener = null;

    public ToffeeModeStateSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Forces the panel visible first, because switchMode may have left it GONE, and a GONE view
     * takes no space whatever its width; the cast assumes the panel's layout params are
     * MarginLayoutParams.
     */
    private void setModeTwoPanelWidth(int width) {
        if (modeTwoPanel.getVisibility() != View.VISIBLE) {
            modeTwoPanel.setVisibility(View.VISIBLE);
        }
        MarginLayoutParams params = (MarginLayoutParams) modeTwoPanel.getLayoutParams();
        params.width = width;
        modeTwoPanel.setLayoutParams(params);
    }

    /**
     * Mirror of setModeTwoPanelWidth for the mode-one panel.
     */
    private void setModeOnePanelWidth(int width) {
        if (modeOnePanel.getVisibility() != View.VISIBLE) {
            modeOnePanel.setVisibility(View.VISIBLE);
        }
        MarginLayoutParams params = (MarginLayoutParams) modeOnePanel.getLayoutParams();
        params.width = width;
        modeOnePanel.setLayoutParams(params);
    }

    /**
     * Any value other than 2 selects mode 1, so switchMode(0) or switchMode(5) leaves mode at 1;
     * the other panel is hidden at once and, unlike a tab click, nothing is written to
     * preferences.
     */
    public void switchMode(int m) {
        if (m == 2) {
            mode = 2;
            modeTwoTab.setSelected(true);
            modeOneTab.setSelected(false);
            modeOnePanel.setVisibility(View.GONE);
        } else {
            mode = 1;
            modeTwoTab.setSelected(false);
            modeOneTab.setSelected(true);
            modeTwoPanel.setVisibility(View.GONE);
        }
        if (modeListener != null) {
            modeListener.onModeSwitched(mode);
        }
    }

    public void initView() {
        LayoutInflater.from(context).inflate(R.layout.toffee_mode_state_select_view, this);
        LinearLayout containerLayout = (LinearLayout) findViewById(R.id.container_layout);
        modeTwoPanel = findViewById(R.id.mode_two_panel);
        modeOnePanel = findViewById(R.id.mode_one_panel);

        modeTwoTab = findViewById(R.id.mode_two_tab);
        modeOneTab = findViewById(R.id.mode_one_tab);
        modeOneTab.setSelected(true);
        modeTwoTab.setSelected(false);
        modeTwoTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the mode-one panel has a laid-out width, so a click on the tab
                // that is already active does nothing.
                if (modeOnePanel.getWidth() > 0) {
                    // The target width comes from the tab itself and each frame splits it, e.g.
                    // width 200 at value 0.25 gives mode one 150 and mode two 50, so the panels
                    // sum to about the tab width.
                    final int width = modeTwoTab.getWidth();
                    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            setModeOnePanelWidth((int) (width * (1 - value)));
                            setModeTwoPanelWidth((int) (width * value));
                        }
                    });
                    animator.start();
                    // Mode, tab selection, listener and preference are all updated as soon as the
                    // 500 ms animation starts, not when it ends.
                    mode = 2;
                    modeTwoTab.setSelected(true);
                    modeOneTab.setSelected(false);
                    if (modeListener != null) {
                        modeListener.onModeSwitched(mode);
                    }
                    PreferenceManagerLite.putInt("toffee_modestateselectmode", mode);
                }
            }
        });
        modeOneTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeTwoPanel.getWidth() > 0) {
                    // Uses modeTwoTab's width here too, so both directions animate to the same
                    // panel width.
                    final int width = modeTwoTab.getWidth();
                    final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (Float) animation.getAnimatedValue();
                            setModeTwoPanelWidth((int) (width * (1 - value)));
                            setModeOnePanelWidth((int) (width * value));
                        }
                    });
                    animator.start();
                    mode = 1;
                    modeTwoTab.setSelected(false);
                    modeOneTab.setSelected(true);
                    if (modeListener != null) {
                        modeListener.onModeSwitched(mode);
                    }
                    PreferenceManagerLite.putInt("toffee_modestateselectmode", mode);
                }
            }
        });
        WeakHandler handler = new WeakHandler(this);
    }


    public void setModeSwitchListener(ModeSwitchListener listener) {
        this.modeListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Receives 1 or 2 from both switchMode and the tab clicks.
     */
    public interface ModeSwitchListener {
        void onModeSwitched(int mode);
    }


    public ToffeeModeStateSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }
}
