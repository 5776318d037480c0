/*
 * Presents a debug settings screen whose taps upload logs, flip persisted feature flags, open a
 * proxy dialog, export the chat database or send a test event. onCreate inflates the layout, finds
 * each toggle image, paints it on or off from the stored flag and registers this activity as its
 * click listener. onClick dispatches on the tapped view id, swaps the image and writes the
 * opposite state back, so image and stored value stay in step. Several flags are kept in
 * PreferenceManagerLite as int 1 when on and removed when off; others use boolean setters or
 * PreferenceCacheManagerLite. The debug switch row is wired only when onCreate finds a file under
 * the root path that reads "open".
 */
package com.bralefen.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.VideoRenderSurfaceViewPlugin;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.qihoo.qchat.agent.QChatAgent;

import java.io.File;
import java.util.HashMap;

public class ActivityLogMode extends BaseActivity implements View.OnClickListener {
    /**
     * Title bar found in onCreate; its title view is set to the log-mode caption.
     */
    private TopBarView topBarView;
    /**
     * Button for the first log upload; tapping it calls uploadLog with type 0.
     */
    private TextView uploadLogButton;
    /**
     * Second upload button; it sends type 1 through the same onClick path as uploadLogButton.
     */
    private TextView uploadLogAltButton;

    /**
     * Each toggle image below mirrors one stored flag, showing the on drawable when the flag is
     * set and the off drawable otherwise. onClick relies on these fields having been assigned in
     * onCreate before any tap arrives.
     */
    private ImageView loginToggleImage;
    private ImageView secondToggleImage;
    private ImageView monitorSwitchImage;
    private ImageView settingSwitchImage;
    private ImageView liteSettingSwitchImage;
    private ImageView extraSettingSwitchImage;
    private ImageView otherSettingSwitchImage;
    private ImageView lowFrameSwitchImage;
    private TextView channelTextView;
    private View proxySettingView;

    /**
     * Row that stays at its layout visibility unless the stored "key_watches_monitor_switch_show"
     * int equals 1, in which case onCreate makes it visible.
     */
    private LinearLayout monitorLayout;
    private ImageView h265SwitchImage;

    private ImageView lowSwitchImage;

    /**
     * Stays null unless onCreate finds the "mm_log" file reading "open"; onClick checks for null
     * before using it.
     */
    private ImageView debugSwitchImage;

    /**
     * Holds the most recent dialog manager; each call to showProxySettingDialog replaces it with a
     * new instance.
     */
    FlutterProxySettingDialogManager proxySettingManager;
    /**
     * Builds a fresh manager each time rather than reusing the old one, then shows it at once.
     */
    void showProxySettingDialog() {
        proxySettingManager = new FlutterProxySettingDialogManager(this);
        proxySettingManager.show();
    }

    @Override
    public void onClick(View v) {
        // All clickable rows share this one listener, so the view id alone decides which action
        // runs.
        int id = v.getId();
        if (id == R.id.c40) {
            //data 日志
            ToastUtils.showToastWithFlag(this, "正在上传,请稍候...", true);
            // Both upload branches show a toast first and then pass the current user id, a type (0
            // here, 1 below) and true to the shared LogManager instance.
            LogManager.getInstance().uploadLog(UserUtilsLite.getUserId(), 0, true);
        } else if (id == R.id.c3z) {
            // stable 日志
            ToastUtils.showToastWithFlag(this, "正在上传,请稍候...", true);
            LogManager.getInstance().uploadLog(UserUtilsLite.getUserId(), 1, true);
        } else if (id == R.id.eyn) {
            // The flag counts as on only when the stored int is exactly 1; a missing key reads as
            // 0. Example: key absent, getInt returns 0, the else branch shows the on image and
            // stores 1; the next tap reads 1, shows the off image and removes the key.
            int kType = PreferenceManagerLite.getInt(PreferenceManager.KEY_LOGIN_TOGGLE,0);
            if(kType == 1) {
                loginToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                // Turning off deletes the key instead of storing 0, so an "off" flag and a
                // never-set flag look the same to every reader that defaults to 0.
                PreferenceManagerLite.remove(PreferenceManager.KEY_LOGIN_TOGGLE);
            }else {
                loginToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                PreferenceManagerLite.putInt(PreferenceManager.KEY_LOGIN_TOGGLE, 1);
            }
        } else if (id == R.id.by5) {
            // Same on-equals-1, off-means-removed pattern as the login toggle, applied to
            // KEY_SECOND_TOGGLE.
            int kType1 = PreferenceManagerLite.getInt(PreferenceManager.KEY_SECOND_TOGGLE,0);
            if(kType1 == 1) {
                secondToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                PreferenceManagerLite.remove(PreferenceManager.KEY_SECOND_TOGGLE);
            }else {
                secondToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                PreferenceManagerLite.putInt(PreferenceManager.KEY_SECOND_TOGGLE, 1);
            }
        } else if (id == R.id.eym) {//卡顿勾子调试
            // This key is a literal string rather than a PreferenceManager constant, so onCreate
            // must use the same spelling or the image and stored flag drift apart.
            if(PreferenceManagerLite.getInt("key_watches_monitor_switch_new",0) == 1) {
                monitorSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                PreferenceManagerLite.remove("key_watches_monitor_switch_new");
            }else {
                monitorSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                PreferenceManagerLite.putInt("key_watches_monitor_switch_new", 1);
            }
        } else if (id == R.id.aif) { //264/265
            // Toggles the "key_live_h265_switch" int flag with the same store-1 or remove scheme.
            if(PreferenceManagerLite.getInt("key_live_h265_switch",0) == 1) {
                h265SwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                PreferenceManagerLite.remove("key_live_h265_switch");
            }else {
                h265SwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                PreferenceManagerLite.putInt("key_live_h265_switch", 1);
            }
        } else if (id == R.id.aih) { //1024/流畅
            // Toggles "key_use_low_switch" the same way; onCreate reads it with the same default
            // of 0.
            if(PreferenceManagerLite.getInt("key_use_low_switch",0) == 1) {
                lowSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                PreferenceManagerLite.remove("key_use_low_switch");
            }else {
                lowSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                PreferenceManagerLite.putInt("key_use_low_switch", 1);
            }
        } else if (id == R.id.ab0) {
            // Guards against taps arriving when onCreate never assigned the image, which happens
            // when the "mm_log" check fails or throws.
            if (null != debugSwitchImage) {
                // The current state is read through isDebugSwitchOn, while the write goes to
                // "key_watches_debug_switch_506" in the same cache manager, so the two must refer
                // to one stored value for the toggle to alternate.
                if(PreferenceCacheManagerLite.isDebugSwitchOn()) {
                    debugSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                    PreferenceCacheManagerLite.remove("key_watches_debug_switch_506");
                }else {
                    debugSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                    PreferenceCacheManagerLite.putInt("key_watches_debug_switch_506", 1);
                }
            }
        } else if (id == R.id.aie) {
            // From here the flags use boolean getters and setters instead of raw int keys; the
            // image is still flipped before the new value is written.
            if(PreferenceManager.isSettingEnabled()) {
                settingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                PreferenceManager.setSettingEnabled(false);
            }else {
                settingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                PreferenceManager.setSettingEnabled(true);
            }
        } else if (id == R.id.bwy) {
            // Lite setting uses PreferenceManagerLite's boolean accessors, not
            // PreferenceManager's.
            if(PreferenceManagerLite.isLiteSettingEnabled()) {
                liteSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                PreferenceManagerLite.setLiteSettingEnabled(false);
            }else {
                liteSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                PreferenceManagerLite.setLiteSettingEnabled(true);
            }
        } else if (id == R.id.dn2) {
            if(PreferenceManager.isExtraSettingEnabled()) {
                extraSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                PreferenceManager.setExtraSettingEnabled(false);
            }else {
                extraSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                PreferenceManager.setExtraSettingEnabled(true);
            }
        } else if (id == R.id.dn1) {
            if(PreferenceManager.isOtherSettingEnabled()) {
                otherSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                PreferenceManager.setOtherSettingEnabled(false);
            }else {
                otherSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                PreferenceManager.setOtherSettingEnabled(true);
            }
        } else if (id == R.id.c6i) {
            // 测试专用 低帧率
            if(PreferenceManager.isLowFrameEnabled()) {
                // Besides persisting the flag, this branch also sets the static IS_LOW_FRAME on
                // VideoRenderSurfaceViewPlugin, so code in the running process that reads it sees
                // the change without reading preferences again.
                lowFrameSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                PreferenceManager.setLowFrameEnabled(false);
                VideoRenderSurfaceViewPlugin.IS_LOW_FRAME = false;
            }else {
                lowFrameSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                PreferenceManager.setLowFrameEnabled(true);
                VideoRenderSurfaceViewPlugin.IS_LOW_FRAME = true;
            }
        } else if (id == R.id.arc) {
            // Opens the proxy dialog; this view's listener is registered in onCreate along with
            // the upload buttons.
            showProxySettingDialog();
        } else if (id == R.id.d8a) {
            //导出库
            QChatAgent.getInstance().exportDB();
            // The success toast is shown right after exportDB returns; nothing here checks its
            // outcome.
            ToastUtils.showToast(AppEnvLite.getContext(),"导出成功！");
        } else if (id == R.id.d93) {
            //打点
            HashMap<String, String> keysMap = new HashMap<>();
            // Sends a single-entry parameter map with the event name "qdas_upgrad_test", then
            // shows a success toast without checking the result.
            keysMap.put("version", "2.17.4");
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "qdas_upgrad_test", keysMap);
            ToastUtils.showToast(AppEnvLite.getContext(),"打点成功！");
        }
    }

    /**
     * Public handler taking a View; it closes this activity.
     */
    public void onClickTopLeftListener(View v) {
        finish();
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findViewById call below, since every lookup searches this layout.
        setContentView(R.layout.d6);

        monitorLayout = (LinearLayout) findViewById(R.id.bt2);
        // Read with a default of 0, so the row is shown only when the stored value is exactly 1.
        String STR_MONITOR_SWITCH_SHOW = "key_watches_monitor_switch_show";
        if(PreferenceManagerLite.getInt(STR_MONITOR_SWITCH_SHOW,0) == 1) {
            monitorLayout.setVisibility(View.VISIBLE);
        }
        channelTextView = findViewById(R.id.c3x);
        // Shows the channel returned by AppEnvLite after a fixed Chinese label prefix.
        channelTextView.setText("渠道：" + AppEnvLite.getChannel());
        TextView signTextView = findViewById(R.id.c3y);
        // Displays a fixed literal string; nothing in this class reads it back.
        signTextView.setText("smDisableLoginYCtaDisablePreviewNPrivacyL3QhNLiteHotBdcN");
        // The title bar id comes from the qchatkit resource package, not from this app's R class.
        topBarView = (TopBarView) findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBarView.titleView.setText("日志模式");
        uploadLogButton = (TextView) findViewById(R.id.c40);
        loginToggleImage = (ImageView) findViewById(R.id.eyn);
        uploadLogButton.setOnClickListener(this);
        uploadLogAltButton = (TextView)findViewById(R.id.c3z);
        uploadLogAltButton.setOnClickListener(this);
        proxySettingView = findViewById(R.id.arc);
        proxySettingView.setOnClickListener(this);
        // Paints the login toggle from the stored int before attaching the listener, so its first
        // image already matches the flag.
        int kType = PreferenceManagerLite.getInt(PreferenceManager.KEY_LOGIN_TOGGLE,0);
        if(kType == 1) {
            loginToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            loginToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        loginToggleImage.setOnClickListener(this);

        // Each block below follows the same order: find the image, set its drawable from the
        // current flag, then register this activity for clicks.
        secondToggleImage = (ImageView) findViewById(R.id.by5);
        int kType1 = PreferenceManagerLite.getInt(PreferenceManager.KEY_SECOND_TOGGLE,0);
        if(kType1 == 1) {
            secondToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            secondToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        secondToggleImage.setOnClickListener(this);

        monitorSwitchImage = (ImageView) findViewById(R.id.eym);
        if(PreferenceManagerLite.getInt("key_watches_monitor_switch_new",0) == 1) {
            monitorSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            monitorSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        monitorSwitchImage.setOnClickListener(this);

        h265SwitchImage = (ImageView) findViewById(R.id.aif);
        if(PreferenceManagerLite.getInt("key_live_h265_switch",0) == 1) {
            h265SwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            h265SwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        h265SwitchImage.setOnClickListener(this);

        lowSwitchImage = findViewById(R.id.aih);
        if(PreferenceManagerLite.getInt("key_use_low_switch", 0) == 1) {
            lowSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            lowSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        lowSwitchImage.setOnClickListener(this);

        // These four toggles read boolean getters, matching the setters onClick calls for the same
        // ids.
        settingSwitchImage = (ImageView) findViewById(R.id.aie);
        if(PreferenceManager.isSettingEnabled()) {
            settingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            settingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        settingSwitchImage.setOnClickListener(this);

        liteSettingSwitchImage = (ImageView) findViewById(R.id.bwy);
        if(PreferenceManagerLite.isLiteSettingEnabled()) {
            liteSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            liteSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        liteSettingSwitchImage.setOnClickListener(this);

        extraSettingSwitchImage = (ImageView) findViewById(R.id.dn2);
        if(PreferenceManager.isExtraSettingEnabled()) {
            extraSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            extraSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        extraSettingSwitchImage.setOnClickListener(this);

        otherSettingSwitchImage = (ImageView) findViewById(R.id.dn1);
        if(PreferenceManager.isOtherSettingEnabled()) {
            otherSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            otherSettingSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        otherSettingSwitchImage.setOnClickListener(this);

        // Only the preference is read here; the static IS_LOW_FRAME field is not set in this
        // method, only in onClick.
        lowFrameSwitchImage = findViewById(R.id.c6i);
        if(PreferenceManager.isLowFrameEnabled()) {
            lowFrameSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            lowFrameSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }
        lowFrameSwitchImage.setOnClickListener(this);

        View dbView = findViewById(R.id.d8a);
        View dbUploadView = findViewById(R.id.d93);
        // Both rows are hidden outright; no stored flag makes them visible in this method.
        dbView.setVisibility(View.GONE);
        dbUploadView.setVisibility(View.GONE);

        // The debug switch row is only shown when the "mm_log" file contains "open"
        try{
            // The file sits under the path from FileUtilsLite.getRootPath(); if it is missing, the
            // debug row stays at its layout visibility and debugSwitchImage stays null.
            File file = new File(FileUtilsLite.getRootPath(), "mm_log");
            if(file.exists()){
                String log_open_kaiguan = FileUtilsLite.readFile(file.getAbsolutePath());
                // trim() lets content such as "open" with a trailing newline still match, while
                // null content or any other text leaves the row untouched.
                if(log_open_kaiguan != null && "open".equals(log_open_kaiguan.trim())){
                    findViewById(R.id.aaz).setVisibility(View.VISIBLE);

                    debugSwitchImage = findViewById(R.id.ab0);
                    // The listener is attached only inside this branch, so the debug switch can
                    // react to taps only after the file check passes.
                    debugSwitchImage.setOnClickListener(this);
                    if(PreferenceCacheManagerLite.isDebugSwitchOn()) {
                        debugSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                    }else {
                        debugSwitchImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                    }

                }
            }
        }catch (Exception e){

        }

        // Reads both int flags again and sets the same images as earlier in onCreate; nothing
        // between those points writes these keys, so the outcome is unchanged.
        if(PreferenceManagerLite.getInt(PreferenceManager.KEY_LOGIN_TOGGLE,0) == 1) {
            loginToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            loginToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }

        if(PreferenceManagerLite.getInt(PreferenceManager.KEY_SECOND_TOGGLE,0) == 1) {
            secondToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }else {
            secondToggleImage.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }

        // Applies the pink selector background and text color to both upload buttons last, after
        // their listeners are attached.
        uploadLogButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.pink_btn_selector_bingbing);
        uploadLogButton.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.pink_btn_text_color));

        uploadLogAltButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.pink_btn_selector_bingbing);
        uploadLogAltButton.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.pink_btn_text_color));
    }

}
