/*
 * Builds a settings screen of on/off switches, each an ImageView whose image shows the state of a
 * stored preference. onCreate reads each preference to pick the starting image and registers the
 * activity as the one click listener. onClick then dispatches on the view id, flips the stored
 * value and swaps the image, so screen and storage stay in step. Two pairs of switches are kept
 * from both being on: the two H.265 flags, and foreground-service mode against IM Messenger.
 * Resolution is picked through a dialog whose result only relabels a text view here, and two
 * buttons start log uploads for the current user.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseActivity;
import com.bralefen.cloudcontrol.ImMessengerSwitchControlProcessor;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.dialog.ResolutionDialog;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.push.service.BusinessHJReceiver;

/**
 * Every switch icon uses this activity as its OnClickListener, so each id wired in onCreate needs
 * a matching case in onClick or its taps are silently ignored by the default branch.
 */
public class ActivityLibrary extends BaseActivity implements View.OnClickListener {

    /**
     * Used only to set the screen title in onCreate.
     */
    private TopBarView topBarView;
    private ImageView liveSwitchIcon;

    private ImageView h265Icon;
    private ImageView disableH265Icon;

    /**
     * The tappable row is a plain View; the current resolution name is shown in the separate
     * resolutionText.
     */
    private View resolutionButton;
    private TextView resolutionText;

    private ImageView smallGiftSwitchIcon;

    private ImageView labFeatureIcon;

    private ImageView labModeIcon;

    private ImageView labOptionIcon;

    private ImageView lowFrameIcon;

    private ImageView foregroundServiceIcon;
    private ImageView imMessengerIcon;

    private ImageView smallGiftIcon;

    private ImageView blackListPbrIcon;

    private ImageView hostinLogIcon;

    private ImageView qhvcTraceLogIcon;

    /**
     * Stores the mode as int 1 (foreground) or 0, the same key isServiceForeground reads, and
     * passes it on to PushInitManager. The icon uses b5y for on and b5x for off, as every switch
     * on this screen does.
     */
    private void setServiceForeground(boolean isForeground) {
        if (!isForeground) {
            foregroundServiceIcon.setImageResource(R.drawable.b5x);
            PreferenceManagerLite.putInt("service_start_foreground", 0);
            PushInitManager.getInstance().setStartForeground(false);
        } else {
            foregroundServiceIcon.setImageResource(R.drawable.b5y);
            PreferenceManagerLite.putInt("service_start_foreground", 1);
            PushInitManager.getInstance().setStartForeground(true);
        }
        // Runs in both branches, so the service is stopped after any change of mode; nothing in
        // this class starts it again.
        stopService(new Intent(ActivityLibrary.this, BusinessHJReceiver.class));
    }

    /**
     * Persists the flag, updates the icon, marks the value as chosen by the user, logs the new
     * state and applies the switch through ImMessengerSwitchControlProcessor, in that order.
     * Callers handle the conflict with foreground-service mode themselves.
     */
    private void setImMessengerEnabled(boolean isEnabled) {
        PreferenceManagerLite.setImMessengerEnabled(isEnabled);
        imMessengerIcon.setImageResource(isEnabled ? R.drawable.b5y : R.drawable.b5x);
        PreferenceManager.setImMessengerSetByUser(true);
        LogManager.getInstance().log("ImMessenger:setImMessengerByUser:imMessenger:" + isEnabled);
        ImMessengerSwitchControlProcessor.applySwitch(true, isEnabled);
    }


    /**
     * Only a stored 1 counts as foreground; a missing key reads as 0 and so as off.
     */
    public static boolean isServiceForeground() {
        return PreferenceManagerLite.getInt("service_start_foreground", 0) == 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aaf:
                // A missing key reads as 0, so a fresh install starts with this flag off.
                if (PreferenceManagerLite.getInt("key_live_h265_switch", 0) == 1) {
                    h265Icon.setImageResource(R.drawable.b5x);
                    // Turning off removes the key rather than writing 0, which reads back the same
                    // because of the default above.
                    PreferenceManagerLite.remove("key_live_h265_switch");
                } else {
                    h265Icon.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.putInt("key_live_h265_switch", 1);
                    // Turning this flag on clears the opposing disable flag, so at most one of the
                    // two is ever on; both can still be off together.
                    disableH265Icon.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.remove("key_disable_live_h265_switch");
                }
                break;

            // Mirror of the case above with the two keys swapped: enabling the disable flag
            // removes key_live_h265_switch and resets its icon.
            case R.id.a72:
                if (PreferenceManagerLite.getInt("key_disable_live_h265_switch", 0) == 1) {
                    disableH265Icon.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.remove("key_disable_live_h265_switch");
                } else {
                    disableH265Icon.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.putInt("key_disable_live_h265_switch", 1);
                    h265Icon.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.remove("key_live_h265_switch");
                }
                break;
            case R.id.aae:
                // Reads the current state again rather than trusting the icon, so the stored value
                // is the one that gets flipped.
                if (PreferenceManager.isLiveSwitchEnabled()) {
                    liveSwitchIcon.setImageResource(R.drawable.b5x);
                    PreferenceManager.setLiveSwitchEnabled(false);
                } else {
                    liveSwitchIcon.setImageResource(R.drawable.b5y);
                    PreferenceManager.setLiveSwitchEnabled(true);
                }
                break;
            case R.id.bfe:
                if (PreferenceManagerLite.isSmallGiftSwitchEnabled()) {
                    smallGiftSwitchIcon.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.setSmallGiftSwitchEnabled(false);
                } else {
                    smallGiftSwitchIcon.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.setSmallGiftSwitchEnabled(true);
                }
                break;
            case R.id.cq6:
                // Foreground service mode and Messenger communication exclude each other
                boolean targetState = !isServiceForeground();
                setServiceForeground(targetState);
                // Only the off-to-on change can conflict. For example, with Messenger on and
                // foreground off, targetState is true, so Messenger is switched off and the toast
                // asks for a restart. Turning foreground off leaves Messenger untouched.
                if (targetState && PreferenceManagerLite.isImMessengerEnabled()) {
                    setImMessengerEnabled(false);
                    ToastUtils.showToast(AppEnvLite.getContext(), "前台服务模式和Messenger通信方式互斥，现已关闭Messenger通信，请重启快丫App");
                }
                break;

            case R.id.cvi:
                if (PreferenceManager.isLabModeEnabled()) {
                    labModeIcon.setImageResource(R.drawable.b5x);
                    PreferenceManager.setLabModeEnabled(false);
                } else {
                    labModeIcon.setImageResource(R.drawable.b5y);
                    PreferenceManager.setLabModeEnabled(true);
                }
                break;

            case R.id.bha:
                if (PreferenceManager.isLabFeatureEnabled()) {
                    labFeatureIcon.setImageResource(R.drawable.b5x);
                    PreferenceManager.setLabFeatureEnabled(false);
                } else {
                    labFeatureIcon.setImageResource(R.drawable.b5y);
                    PreferenceManager.setLabFeatureEnabled(true);
                }
                break;

            case R.id.cvh:
                if (PreferenceManager.isLabOptionEnabled()) {
                    labOptionIcon.setImageResource(R.drawable.b5x);
                    PreferenceManager.setLabOptionEnabled(false);
                } else {
                    labOptionIcon.setImageResource(R.drawable.b5y);
                    PreferenceManager.setLabOptionEnabled(true);
                }
                break;
            case R.id.bmf:
                if (PreferenceManager.isLowFrameEnabled()) {
                    lowFrameIcon.setImageResource(R.drawable.b5x);
                    PreferenceManager.setLowFrameEnabled(false);
                    // The static flag is set along with the preference, so renderers already in
                    // this process see the change without rereading storage.
                    VideoRenderSurfaceViewPlugin.IS_LOW_FRAME = false;
                } else {
                    lowFrameIcon.setImageResource(R.drawable.b5y);
                    PreferenceManager.setLowFrameEnabled(true);
                    VideoRenderSurfaceViewPlugin.IS_LOW_FRAME = true;
                }
                break;
            case R.id.ci0:
                // No state changes here; the dialog's callback only updates the label.
                showResolutionDialog();
                break;
            case R.id.d4n:
                // The new value is the inverse of the stored one, and the restart toast is shown
                // whichever way it goes.
                boolean is_support_im = !PreferenceManagerLite.isImMessengerEnabled();
                setImMessengerEnabled(is_support_im);
                ToastUtils.showToast(AppEnvLite.getContext(), "通信方式变更，请重启快丫App");
                // Only when Messenger has just been turned on: !is_support_im is then false, so
                // foreground mode is switched off and its service stopped.
                if (is_support_im && isServiceForeground()) {
                    setServiceForeground(!is_support_im);

                }
                break;
            case R.id.c9p:
                // Default 1, so this switch reads as on until a 0 is stored.
                if (PreferenceManagerLite.getInt("proom_smallgift_new", 1) == 1) {
                    smallGiftIcon.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.putInt("proom_smallgift_new", 0);
                } else {
                    smallGiftIcon.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.putInt("proom_smallgift_new", 1);
                }
                break;
            case R.id.c1c:
                // The branch follows isPbrEnabled but writes the separate black_list_pbr key:
                // true, with the off icon, when it reports enabled, and false, with the on icon,
                // otherwise.
                if (PreferenceManager.isPbrEnabled()) {
                    blackListPbrIcon.setImageResource(R.drawable.b5x);
                    PreferenceManagerLite.putBoolean("black_list_pbr", true);
                } else {
                    blackListPbrIcon.setImageResource(R.drawable.b5y);
                    PreferenceManagerLite.putBoolean("black_list_pbr", false);
                }
                break;
            case R.id.bka:
                ToastUtils.showMessage(this, "正在上传,请稍候...", true);
                // The two upload buttons differ only in the second argument, 1 here and 0 below;
                // both pass the current user id and show the same waiting message first.
                LogManager.getInstance().uploadLog(UserUtilsLite.getUserId(), 1, true);
                break;
            case R.id.bkb:
                ToastUtils.showMessage(this, "正在上传,请稍候...", true);
                LogManager.getInstance().uploadLog(UserUtilsLite.getUserId(), 0, true);
                break;

            case R.id.asv:

                // Plain boolean toggle with default false. Unlike the other cases, the preference
                // is written before the icon changes.
                if (PreferenceManagerLite.getBoolean("hostin_log", false)) {
                    PreferenceManagerLite.putBoolean("hostin_log", false);
                    hostinLogIcon.setImageResource(R.drawable.b5x);
                } else {
                    PreferenceManagerLite.putBoolean("hostin_log", true);
                    hostinLogIcon.setImageResource(R.drawable.b5y);
                }

                break;
            case R.id.ca8:
                // Same boolean toggle as hostin_log, on its own key.
                if (PreferenceManagerLite.getBoolean("qhvc_trace_log", false)) {
                    PreferenceManagerLite.putBoolean("qhvc_trace_log", false);
                    qhvcTraceLogIcon.setImageResource(R.drawable.b5x);
                } else {
                    PreferenceManagerLite.putBoolean("qhvc_trace_log", true);
                    qhvcTraceLogIcon.setImageResource(R.drawable.b5y);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 显示分辨率选择Dialog
     */
    private void showResolutionDialog() {
        // A new dialog is built on each tap, bound to this activity as its context.
        ResolutionDialog resolutionDialog = new ResolutionDialog(this);
        resolutionDialog.setOnSelectResolution(new ResolutionDialog.OnSelectResolution() {
            @Override
            public void onSelectResolution(int position) {
                // The reported value goes straight to setResolutionLabel, so the label changes
                // only when it is 720, 504 or 360. Nothing is saved here.
                setResolutionLabel(position);
            }
        });
        resolutionDialog.show();
    }

    /**
     * Closes the screen; every change has already been written when its switch was tapped.
     */
    public void onClickTopLeftListener(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every findViewById below depends on this layout being set first.
        setContentView(R.layout.cl);

        topBarView = (TopBarView) findViewById(R.id.d0);
        // The title is set in code on the top bar's titleView.
        topBarView.titleView.setText("实验室");


        // Each switch below follows the same pattern: find the view, choose b5y or b5x from the
        // stored value that its onClick case toggles, then register this activity as listener.
        h265Icon = (ImageView) findViewById(R.id.aaf);
        if (PreferenceManagerLite.getInt("key_live_h265_switch", 0) == 1) {
            h265Icon.setImageResource(R.drawable.b5y);
        } else {
            h265Icon.setImageResource(R.drawable.b5x);
        }
        h265Icon.setOnClickListener(this);

        disableH265Icon = (ImageView) findViewById(R.id.a72);
        if (PreferenceManagerLite.getInt("key_disable_live_h265_switch", 0) == 1) {
            disableH265Icon.setImageResource(R.drawable.b5y);
        } else {
            disableH265Icon.setImageResource(R.drawable.b5x);
        }
        disableH265Icon.setOnClickListener(this);

        resolutionButton = findViewById(R.id.ci0);
        resolutionButton.setOnClickListener(this);

        // resolutionText must be assigned before setResolutionLabel runs, since that method writes
        // to it.
        resolutionText = (TextView) findViewById(R.id.ci1);
        // The stored resolution drives the first label; a value outside 720, 504 and 360 leaves
        // the layout's own text.
        setResolutionLabel(PreferenceManager.getResolution());

        liveSwitchIcon = (ImageView) findViewById(R.id.aae);
        if (PreferenceManager.isLiveSwitchEnabled()) {
            liveSwitchIcon.setImageResource(R.drawable.b5y);
        } else {
            liveSwitchIcon.setImageResource(R.drawable.b5x);
        }
        liveSwitchIcon.setOnClickListener(this);

        smallGiftSwitchIcon = (ImageView) findViewById(R.id.bfe);
        if (PreferenceManagerLite.isSmallGiftSwitchEnabled()) {
            smallGiftSwitchIcon.setImageResource(R.drawable.b5y);
        } else {
            smallGiftSwitchIcon.setImageResource(R.drawable.b5x);
        }
        smallGiftSwitchIcon.setOnClickListener(this);

        labModeIcon = (ImageView) findViewById(R.id.cvi);
        if (PreferenceManager.isLabModeEnabled()) {
            labModeIcon.setImageResource(R.drawable.b5y);
        } else {
            labModeIcon.setImageResource(R.drawable.b5x);
        }
        labModeIcon.setOnClickListener(this);

        labOptionIcon = (ImageView) findViewById(R.id.cvh);
        if (PreferenceManager.isLabOptionEnabled()) {
            labOptionIcon.setImageResource(R.drawable.b5y);
        } else {
            labOptionIcon.setImageResource(R.drawable.b5x);
        }
        labOptionIcon.setOnClickListener(this);

        lowFrameIcon = (ImageView) findViewById(R.id.bmf);
        if (PreferenceManager.isLowFrameEnabled()) {
            lowFrameIcon.setImageResource(R.drawable.b5y);
        } else {
            lowFrameIcon.setImageResource(R.drawable.b5x);
        }
        lowFrameIcon.setOnClickListener(this);


        labFeatureIcon = (ImageView) findViewById(R.id.bha);
        if (PreferenceManager.isLabFeatureEnabled()) {
            labFeatureIcon.setImageResource(R.drawable.b5y);
        } else {
            labFeatureIcon.setImageResource(R.drawable.b5x);
        }
        labFeatureIcon.setOnClickListener(this);


        // Reads through isServiceForeground, the same check onClick uses, so icon and toggle
        // agree.
        foregroundServiceIcon = (ImageView) findViewById(R.id.cq6);
        if (isServiceForeground()) {
            foregroundServiceIcon.setImageResource(R.drawable.b5y);
        } else {
            foregroundServiceIcon.setImageResource(R.drawable.b5x);
        }
        foregroundServiceIcon.setOnClickListener(this);

        imMessengerIcon = (ImageView) findViewById(R.id.d4n);
        // Same on/off choice as the other switches, written as a single conditional expression.
        imMessengerIcon.setImageResource(PreferenceManagerLite.isImMessengerEnabled() ? R.drawable.b5y : R.drawable.b5x);
        imMessengerIcon.setOnClickListener(this);


        smallGiftIcon = (ImageView) findViewById(R.id.c9p);
        // Uses the same default of 1 as its onClick case, so an unset key shows on here too.
        if (PreferenceManagerLite.getInt("proom_smallgift_new", 1) == 1) {
            smallGiftIcon.setImageResource(R.drawable.b5y);
        } else {
            smallGiftIcon.setImageResource(R.drawable.b5x);
        }
        smallGiftIcon.setOnClickListener(this);

        blackListPbrIcon = (ImageView) findViewById(R.id.c1c);

        // The starting icon follows isPbrEnabled, the same check that decides the branch in
        // onClick.
        if (PreferenceManager.isPbrEnabled()) {
            blackListPbrIcon.setImageResource(R.drawable.b5y);
        } else {
            blackListPbrIcon.setImageResource(R.drawable.b5x);
        }
        blackListPbrIcon.setOnClickListener(this);


        hostinLogIcon = (ImageView) findViewById(R.id.asv);
        if (PreferenceManagerLite.getBoolean("hostin_log", false)) {
            hostinLogIcon.setImageResource(R.drawable.b5y);
        } else {
            hostinLogIcon.setImageResource(R.drawable.b5x);
        }
        hostinLogIcon.setOnClickListener(this);

        qhvcTraceLogIcon = (ImageView) findViewById(R.id.ca8);
        if (PreferenceManagerLite.getBoolean("qhvc_trace_log", false)) {
            qhvcTraceLogIcon.setImageResource(R.drawable.b5y);
        } else {
            qhvcTraceLogIcon.setImageResource(R.drawable.b5x);
        }
        qhvcTraceLogIcon.setOnClickListener(this);
    }

    /**
     * Maps a resolution height to its display name, for example 504 to the middle label.
     */
    private void setResolutionLabel(int resolution) {
        switch (resolution) {
            case 720:
                resolutionText.setText("超清");
                break;
            case 504:
                resolutionText.setText("高清");
                break;
            case 360:
                resolutionText.setText("标清");
                break;
            // Unknown values leave the current text in place rather than clearing it.
            default:
                break;
        }
    }
}
