/*
 * Shows a settings screen with one master switch for in-app top banners and two sub-switches, and
 * keeps their icons in step with three boolean flags read and written through UserUtils. onCreate
 * binds the three switch views, makes the activity their click listener and draws each one from
 * the stored flags. onClick flips the flag behind the tapped view, redraws its icon, shows a toast
 * and sometimes logs an analytics event. The sub-switch row is visible only while the master flag
 * is true, and changing the master flag forces both sub-flags to the same value.
 */
package com.bralefen.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralefen.base.BaseActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

/**
 * 站内横幅消息设置页
 */

public class ToggleInstationSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Master switch: a tap rewrites all three flags at once, not just its own.
     */
    private ImageView bannerSwitch;
    private ImageView popupSwitch;
    private ImageView attentionSwitch;
    /**
     * Row holding the sub-switch controls; its visibility follows the master flag, VISIBLE while
     * true and GONE while false.
     */
    private LinearLayout subToggleLayout;


    /**
     * Lint flags resource ids used as switch case labels, because they may not be compile-time
     * constants; the warning is suppressed here.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dxf://消息横幅提醒
                // A true flag is drawn with the on icon, so a true value means the banner is
                // currently on and this tap turns everything off; for example flags (true, false,
                // true) become (false, false, false).
                boolean status = UserUtils.isTopBannerSilence();
                if (status) {
                    ToastUtils.showToast(this, "已关闭");
                    popupSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                    attentionSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                    subToggleLayout.setVisibility(View.GONE);
                    UserUtils.setTopBannerSilence(false);
                    UserUtils.setTopBannerSilenceImGift(false);
                    UserUtils.setTopBannerSilenceImFollowed(false);
                    bannerSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                    EventAgentWrapper.onEvent(this, "bannerRemind_unset");

                } else {
                    ToastUtils.showToast(this, "已开启");
                    popupSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                    attentionSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                    subToggleLayout.setVisibility(View.VISIBLE);
                    // Turning the master on sets both sub-flags to true whatever they held before,
                    // so earlier sub-choices are not restored.
                    UserUtils.setTopBannerSilence(true);
                    UserUtils.setTopBannerSilenceImGift(true);
                    UserUtils.setTopBannerSilenceImFollowed(true);
                    bannerSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                    EventAgentWrapper.onEvent(this, "bannerRemind_set");
                }
                break;
            // Changes only the gift flag and its icon; the master flag and the sub row stay as
            // they are.
            case R.id.dxv://消息弹窗
                if (UserUtils.isTopBannerSilenceImGift()) {
                    ToastUtils.showToast(this, "已关闭");
                    UserUtils.setTopBannerSilenceImGift(false);
                    popupSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                    // Only switching off logs an event in this case; switching on logs nothing.
                    EventAgentWrapper.onEvent(this, "zhanneihengfu_sltz");
                } else {
                    ToastUtils.showToast(this, "已开启");
                    UserUtils.setTopBannerSilenceImGift(true);
                    popupSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);

                }
                break;
            case R.id.dxw://关注开播通知
                // Same pattern as the previous case, applied to the followed flag and its icon.
                if (UserUtils.isTopBannerSilenceImFollowed()) {
                    ToastUtils.showToast(this, "已关闭");
                    UserUtils.setTopBannerSilenceImFollowed(false);
                    attentionSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                    EventAgentWrapper.onEvent(this, "zhanneihengfu_gzsx");
                } else {
                    ToastUtils.showToast(this, "已开启");
                    UserUtils.setTopBannerSilenceImFollowed(true);
                    attentionSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);

                }
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.fk);
        TopBarView topBar = findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBar.titleView.setText("站内横幅设置");
        subToggleLayout = findViewById(R.id.c24);


        bannerSwitch = findViewById(R.id.dxf);
        bannerSwitch.setOnClickListener(this);
        popupSwitch = findViewById(R.id.dxv);
        popupSwitch.setOnClickListener(this);

        attentionSwitch = findViewById(R.id.dxw);
        attentionSwitch.setOnClickListener(this);


        // With the master flag true, each sub-switch shows its own stored flag. With it false, all
        // three icons are drawn off and the row is hidden, even if a stored sub-flag is still
        // true.
        boolean status = UserUtils.isTopBannerSilence();
        if (status) {
            subToggleLayout.setVisibility(View.VISIBLE);
            bannerSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
            boolean acceptPopup = UserUtils.isTopBannerSilenceImGift();
            popupSwitch.setImageResource(acceptPopup ? com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing : com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
            boolean focusBroadcast = UserUtils.isTopBannerSilenceImFollowed();
            attentionSwitch.setImageResource(focusBroadcast ? com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing : com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);

        } else {
            subToggleLayout.setVisibility(View.GONE);
            bannerSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
            popupSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
            attentionSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);

        }

    }


}
