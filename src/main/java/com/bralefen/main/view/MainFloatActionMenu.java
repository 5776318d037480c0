/*
 * A bottom-sheet style publish menu: show() slides the menu panel and close button up from below
 * the screen while fading the whole view in, and hide() reverses this and leaves the view
 * INVISIBLE. onClick routes each entry to its target (video, album, dynamic post, or the live
 * flow) after posting a MinisizeWatchInfo event, then hides the menu. The live entry runs in
 * order: real-name check, hardware check, login check, live permission request, then an optional
 * confirm dialog about unloaded gift and virtual resources before PrepareLiveActivity starts.
 * While that dialog shows, updateDialogByGiftCount and updateDialogByUnloadCount rewrite its text
 * from fresh counts.
 */
package com.bralefen.main.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.detail.gift.preload.GiftCount;
import com.bralefen.detail.gift.preload.GiftResManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicpublish.DynamicPublishActivity;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.effvideo.manager.ToffeePluginUtil;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.live.dialog.NotSupportOldPhoneLive;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.views.interpolator.EasingType;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.preload.EventBusUnLoadZipNotifyBean;
import com.ixvavan.kuaiya.R;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;

public  class MainFloatActionMenu extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {

    private String videoPath;
    private CustomDialogNew dialog;

    /**
     * Created with this view as its IHandler; hide() empties its queue of pending messages and
     * callbacks.
     */
    private WeakHandler handler = new WeakHandler(this);


    /**
     * Passed to every publishing entry; it is never reassigned in this class, so it stays true.
     */
    private boolean fromHome = true;

    private View closeView;
    private ViewGroup menuLayout;
    /**
     * Offset for the hidden position, set in onFinishInflate to the screen height so the panel
     * starts fully off screen.
     */
    private int menuTranslationY;
    private int closeTranslationY;

    private AccelerateInterpolator interpolator;
    /**
     * Set true only when the hide fade actually starts and cleared on its end or cancel; hide()
     * uses it to ignore repeat calls.
     */
    private boolean isHideAnimating = false;

    public MainFloatActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        EasingType.Type type = EasingType.Type.OUT;
        // Only the hide animations use this accelerate curve; show() clears it so slides in at a
        // steady rate.
        interpolator = new AccelerateInterpolator(3.0f);
    }

    public MainFloatActionMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        EasingType.Type type = EasingType.Type.OUT;
        interpolator = new AccelerateInterpolator(3.0f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        menuLayout = (ViewGroup) findViewById(R.id.main_float_menu);
        closeView = findViewById(R.id.img_close);
        // Every clickable entry, the close button included, reports to onClick, which switches on
        // these ids.
        int[] entries = {R.id.c7c, R.id.main_float_shipin, R.id.main_float_album, R.id.c79, R.id.img_close};
        for (int id : entries) {
            findViewById(id).setOnClickListener(this);
        }
        // Hidden, the menu and the close button sit below the screen's bottom edge.
        int distance = getResources().getDisplayMetrics().heightPixels;
        menuTranslationY = distance;
        closeTranslationY = distance;
    }

    /** Slides the menu and the close button in and fades the backdrop in. */
    public void show() {
        // Cancelling a running hide fade calls hideListener.onAnimationCancel, which sets
        // INVISIBLE; this must happen before setVisibility(VISIBLE) below or the menu would end up
        // hidden.
        animate().cancel();
        isHideAnimating = false;
        // Alpha goes to 0 before the view becomes visible so it does not flash at full opacity
        // before the fade starts.
        setAlpha(0f);
        setVisibility(View.VISIBLE);
        menuLayout.setTranslationY(menuTranslationY);
        closeView.setTranslationY(closeTranslationY);
        // The interpolator is reset to null because the view animators keep the accelerate curve
        // that animateHide set.
        menuLayout.animate().setInterpolator(null).translationY(0).setDuration(300).start();
        closeView.animate().setInterpolator(null).translationY(0).setDuration(300).start();
        // The listener is cleared so that hideListener, still attached from the last hide, does
        // not run at the end of this fade and make the view INVISIBLE again.
        animate().alpha(1f).setListener(null).setDuration(200).start();
    }

    /**
     * On Wi-Fi, adds the unloaded counts from GiftResManager and VirtualGlobal; for example 3 + 2
     * = 5 shows the dialog with 5 in its text, and OK then starts live, while 0 or no Wi-Fi starts
     * live at once.
     */
    private void showLiveConfirm() {
        if (NetworkUtils.isWifiConnected(AppEnvLite.getContext())) {
            int count = GiftResManager.getInstance().getUnloadedCount() + VirtualGlobal.getUnloadedCount();
            if (count > 0) {
                // A dialog that is still showing is reused and its text rewritten, so two dialogs
                // do not stack up.
                if (dialog == null || !dialog.isShowing()) {
                    dialog = new CustomDialogNew(getContext());
                }
                dialog.setTitleText("提示");
                dialog.setPositiveText("继续开播");
                dialog.setNegativeText("稍后再试");
                dialog.setContentText(StringUtils.getString(R.string.a_k, count));
                dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        startLive();
                    }

                    @Override
                    public void onClickCancel() {

                    }

                    @Override
                    public void Trigger(Object extra) {

                    }
                });
                dialog.show();
            } else {
                startLive();
            }
        } else {
            startLive();
        }
    }

    /**
     * Assumes the view was inflated with an Activity context; any other context makes this cast
     * throw.
     */
    public Activity getActivity() {
        return (Activity) getContext();
    }


    /**
     * Every publishing entry posts this with state 0 before leaving the menu.
     */
    private void postMinisizeWatchInfo() {
        MinisizeWatchInfo info = new MinisizeWatchInfo();
        info.setState(0);
        EventBusManager.getInstance().getBus().post(info);
    }


    /**
     * Logs two statistics events, then opens PrepareLiveActivity with JUMP_TYPE set to JUMP_LIVE.
     */
    private void startLive() {
        EventAgentWrapper.onEvent(getContext(), "start_live", "from", "square");
        EventAgentWrapper.onEvent(getContext(), "home_send_live_click");
        Intent intent = new Intent(getContext(), PrepareLiveActivity.class);
        intent.putExtra("JUMP_TYPE", "JUMP_LIVE");
        getContext().startActivity(intent);
    }

    /**
     * The slides run for 400 ms but the listener is attached to the 300 ms fade, so hideListener
     * sets INVISIBLE while the panels are still moving.
     */
    private void animateHide(Animator.AnimatorListener listener) {
        menuLayout.animate().setInterpolator(interpolator).translationY(menuTranslationY).setDuration(400).start();
        closeView.animate().setInterpolator(interpolator).translationY(closeTranslationY).setDuration(400).start();
        animate().alpha(0.0f).setInterpolator(interpolator).setDuration(300).setListener(listener).start();
    }


    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Empty callbacks, so a subclass overrides only the events it needs.
     */
    private class BaseAnimListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator arg0) {
        }

        @Override
        public void onAnimationRepeat(Animator arg0) {
        }

        @Override
        public void onAnimationEnd(Animator arg0) {
        }

        @Override
        public void onAnimationCancel(Animator arg0) {
        }
    }


    public void hide() {

        LivingLog.logFormat("MainFloatActionMenu", "hide:mIsHideAniming:", isHideAnimating);

        // A second hide() while the fade is running would restart it and reattach the listener, so
        // the call is dropped.
        if (isHideAnimating) {
            return;
        }

        animateHide(hideListener);
        // Pending handler work is cleared once the menu is going away.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps isHideAnimating in step with the fade and makes the view INVISIBLE on both end and
     * cancel, so an interrupted hide does not leave a half-transparent view.
     */
    private BaseAnimListener hideListener = new BaseAnimListener() {
        @Override
        public void onAnimationCancel(Animator animation) {
            super.onAnimationCancel(animation);
            setVisibility(View.INVISIBLE);
            isHideAnimating = false;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            isHideAnimating = false;
            setVisibility(View.INVISIBLE);

        }

        @Override
        public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            isHideAnimating = true;
        }
    };


    /**
     * True for the whole hide animation, since INVISIBLE is set only when the fade ends or is
     * cancelled.
     */
    public boolean isMenuVisible() {
        if (getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Runs only while the live confirm dialog is showing; it adds the event's gift count to
     * VirtualGlobal's unloaded count, so 0 + 0 switches the dialog to its ready text.
     */
    public void updateDialogByGiftCount(GiftCount giftCount) {
        if (dialog == null || !dialog.isShowing())
            return;
        int count = giftCount.count + VirtualGlobal.getUnloadedCount();
        if (count > 0) {
            dialog.setContentText(StringUtils.getString(R.string.a_k, count));
        } else {
            // When nothing is left to load, the button labels change along with the content text.
            dialog.setNegativeText("取消");
            dialog.setPositiveText("立即开播");
            dialog.setContentText(StringUtils.getString(R.string.a_l));
        }

    }

    /**
     * Same logic as updateDialogByGiftCount, but it takes the virtual count from the event and
     * reads the gift count from GiftResManager.
     */
    public void updateDialogByUnloadCount(EventBusUnLoadZipNotifyBean event) {
        if (dialog == null || !dialog.isShowing())
            return;
        int count = event.unLoadCounts + GiftResManager.getInstance().getUnloadedCount();
        if (count > 0) {
            dialog.setContentText(StringUtils.getString(R.string.a_k, count));
        } else {
            dialog.setNegativeText("取消");
            dialog.setPositiveText("立即开播");
            dialog.setContentText(StringUtils.getString(R.string.a_l));
        }

    }


    @Override
    public void onClick(View v) {
        // Each publishing case posts MinisizeWatchInfo first, then opens its target, then hides;
        // the close button only hides.
        switch (v.getId()) {
            case R.id.main_float_shipin:
                postMinisizeWatchInfo();
                EventAgentWrapper.onEvent(getContext(), "start_making_video", "from", "square");
                // When VideoUtil wants a bound account, its login dialog is shown instead of the
                // picker, but the menu still hides.
                if (VideoUtil.shouldShowBindVideoShoot()) {
                    VideoUtil.showCsiLoginDialog(getContext());
                } else {
                    ArrayList<String> arrayLists = new ArrayList<>();
                    // An empty or null videoPath gives an empty list rather than a list holding an
                    // empty entry.
                    if (!TextUtils.isEmpty(videoPath)) {
                        arrayLists.add(videoPath);
                    }
                    LocalVideoManager.openLocalVideoSimple((Activity) getContext(),
                            true, "prepare", arrayLists, -1, fromHome);
                }
                hide();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "shoot_click");
                break;
            case R.id.c7c:
                // A user without real-name verification is sent to verification, and the menu
                // hides before any other check runs.
                if (!UserUtilsLite.isRealnameVerified()) {
                    //跳转到实名认证页
                    UnApplyRealNameActivity.start(getActivity(), 1, true);
                    hide();
                    return;
                }
                postMinisizeWatchInfo();
                if (HardwareSupport.isSupported()) {
                    final Activity activity = getActivity();
                    // Jumping to login does not end this branch; the permission request below
                    // still runs.
                    if (!UserUtilsLite.hasToken()) {
                        ActivityJumpUtils.jumpLoginActivity(getActivity());
                    }
                    if (activity == null) {
                        return;
                    }
                    PermissionManager permissionManager = new PermissionManager();
                    // The confirm step runs only after live permissions are granted; on failure
                    // nothing happens, and the menu has already been hidden by then.
                    permissionManager.requestLivePermissions(getActivity(), new PermissionManager.PermissionRequstCallBack() {
                        @Override
                        public void onSuccess() {
                            showLiveConfirm();
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                } else {
                    // On unsupported hardware the menu stays open behind this dialog because the
                    // method returns before hide().
                    new NotSupportOldPhoneLive(getContext()).show();
                    return;
                }
                hide();
                break;
            case R.id.c79:
                postMinisizeWatchInfo();
                // Opens the publisher with type 0 and an empty selection list.
                DynamicPublishActivity.start(getActivity(), 0, new ArrayList<>(), fromHome);
                hide();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "dynamic_click");
                break;
            case R.id.main_float_album:
                postMinisizeWatchInfo();
                if (VideoUtil.shouldShowBindVideoShoot()) {
                    VideoUtil.showCsiLoginDialog(getContext());
                } else {
                    ToffeePluginUtil.openAlbum(getActivity(), fromHome);
                }
                hide();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "uploading_click");
                break;
            case R.id.img_close:
                hide();
                break;
            default:
                break;
        }
    }
}
