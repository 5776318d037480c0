/*
 * Builds a row of three mode buttons and one mute button in code and pins it to the bottom of the
 * window. It keeps the chosen mode and the mute flag as its own state and tells a
 * ChangeModeListener about the user's taps. Callers push the link's state in through setModes,
 * setVideoToggled and setModeSwitchEnabled, which update the display without calling the listener.
 * Every setter and every tap ends in refresh, which repaints all buttons from mode, muted and
 * modeSwitchEnabled.
 */
package com.bralefen.detail.refactor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;

/**
 * The linked viewer's own controls at the bottom of the screen: show the camera (video), voice
 * only (audio) or the virtual image (ar), and mute or unmute the microphone. The mode buttons are
 * disabled while the switch is not allowed; the current mode is marked.
 */
public class LinkModeControlDialog extends Dialog {

    public interface ChangeModeListener {
        void onModeChanged(String mode);

        void onVoiceToggled(boolean mute);
    }

    /**
     * MODES and LABELS are parallel arrays: LABELS[i] is the text of the button for MODES[i], and
     * modeViews holds one view per mode, so a new mode needs a new label too.
     */
    static final String[] MODES = {"video", "audio", "ar"};
    private static final String[] LABELS = {"视频", "语音", "形象"};

    private final TextView[] modeViews = new TextView[MODES.length];
    private final TextView voiceView;
    private ChangeModeListener listener;
    private String mode;
    private boolean muted;
    private boolean modeSwitchEnabled = true;

    public LinkModeControlDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = DisplayUtils.dip2px(12);
        root.setPadding(pad, pad, pad, pad);
        for (int i = 0; i < MODES.length; i++) {
            final String m = MODES[i];
            TextView view = button(context, LABELS[i]);
            // Each lambda captures its own m, so the first button always selects "video", the
            // second "audio" and the third "ar".
            view.setOnClickListener(v -> selectMode(m));
            modeViews[i] = view;
            // A width of 0 with weight 1 gives each of the four buttons an equal quarter of the
            // row.
            root.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        voiceView = button(context, "静音");
        voiceView.setOnClickListener(v -> toggleVoice());
        root.addView(voiceView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private static TextView button(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(14);
        int pad = DisplayUtils.dip2px(10);
        view.setPadding(0, pad, 0, pad);
        return view;
    }

    public void setChangeModeListener(ChangeModeListener listener) {
        this.listener = listener;
    }

    /** The mode the link is in now (the room and link ids name the link the controls belong to). */
    public void setModes(String roomId, String linkId, String mode) {
        // A null or empty mode falls back to "video", and roomId and linkId are not stored. Any
        // other string is kept as it is, so a value not in MODES leaves no button marked.
        this.mode = TextUtils.isEmpty(mode) ? MODES[0] : mode;
        refresh();
    }

    /** Whether the camera is on; off shows the link as audio. */
    public void setVideoToggled(boolean video) {
        // Turning the camera off only moves "video" to "audio", while "ar" stays. Turning it back
        // on does not bring "video" back.
        if (!video && TextUtils.equals(mode, "video")) {
            mode = "audio";
        }
        refresh();
    }

    public void setModeSwitchEnabled(boolean enabled) {
        modeSwitchEnabled = enabled;
        refresh();
    }

    void selectMode(String m) {
        // A tap on the current mode, or any tap while switching is off, returns early, so the
        // listener never hears the mode it already has.
        if (!modeSwitchEnabled || TextUtils.equals(m, mode)) {
            return;
        }
        mode = m;
        refresh();
        if (listener != null) {
            listener.onModeChanged(m);
        }
    }

    /**
     * Mute toggles even while mode switching is off, and the listener gets the new state, where
     * true means muted.
     */
    void toggleVoice() {
        muted = !muted;
        refresh();
        if (listener != null) {
            listener.onVoiceToggled(muted);
        }
    }

    private void refresh() {
        for (int i = 0; i < MODES.length; i++) {
            boolean current = TextUtils.equals(MODES[i], mode);
            // While switching is off, only the current mode's button stays enabled, and
            // selectMode's guard ignores taps on it.
            modeViews[i].setEnabled(modeSwitchEnabled || current);
            modeViews[i].setTextColor(current ? Color.parseColor("#FFFF2398")
                    : modeSwitchEnabled ? Color.parseColor("#FF333333") : Color.parseColor("#FFBBBBBB"));
        }
        // The label names what the next tap does: the unmute text while muted, the mute text
        // otherwise.
        voiceView.setText(muted ? "取消静音" : "静音");
    }
}
