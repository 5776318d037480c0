/*
 * A dialog that lists three stream heights, one tappable row each, built in code from the
 * RESOLUTIONS and LABELS arrays. The two arrays must stay the same length and order. Tapping a row
 * saves that height under "live_resolution", tells the listener if one is set, and closes the
 * dialog.
 */
package com.bralefen.me.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

/**
 * Picks the capture height of the user's live streams: 720 (super HD), 504 (HD) or 360 (SD). The
 * choice is kept (PreferenceManager.getResolution reads it) and reported to the listener; the
 * current one is marked.
 */
public class ResolutionDialog extends Dialog {

    public interface OnSelectResolution {
        void onSelectResolution(int resolution);
    }

    /**
     * Index i here matches LABELS[i], so 504 is shown by the second label.
     */
    static final int[] RESOLUTIONS = {720, 504, 360};
    private static final int[] LABELS = {R.string.resolution_720_me, R.string.resolution_504_me, R.string.resolution_360_me};

    private OnSelectResolution onSelectResolution;

    public ResolutionDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // This is read once, when the dialog is built; a stored height that is not in RESOLUTIONS
        // leaves every row unmarked.
        int current = PreferenceManager.getResolution();
        int pad = DisplayUtils.dpToPx(16);
        for (int i = 0; i < RESOLUTIONS.length; i++) {
            final int resolution = RESOLUTIONS[i];
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            // The row matching the saved height is drawn in the accent color and the rest in dark
            // gray; with 504 saved, only the second row is highlighted.
            item.setTextColor(resolution == current ? Color.parseColor("#FFFF4A6A") : Color.parseColor("#FF333333"));
            item.setOnClickListener(v -> select(resolution));
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(content);
    }

    public void setOnSelectResolution(OnSelectResolution listener) {
        this.onSelectResolution = listener;
    }

    void select(int resolution) {
        // The height is saved first, then reported, then the dialog closes; the listener is
        // optional.
        PreferenceManagerLite.putInt("live_resolution", resolution);
        if (onSelectResolution != null) {
            onSelectResolution.onSelectResolution(resolution);
        }
        dismiss();
    }
}
