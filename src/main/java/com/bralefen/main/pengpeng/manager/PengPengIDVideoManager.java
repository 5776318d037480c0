/*
 * Shows a loading dialog on the given activity when a publish-start broadcast arrives for video
 * mode 101. startPublish opens the local video flow through LocalVideoManager, passing 101 among
 * its arguments. registerPublishReceiver listens for the publish_start action. A matching intent
 * notifies the VideoListener, shows the dialog and posts message 1001 to the main-looper handler,
 * which dismisses the dialog three seconds later. Callers pair registerPublishReceiver with
 * unregisterPublishReceiver around the period in which broadcasts should be handled.
 */
package com.bralefen.main.pengpeng.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.base.WeakHandler;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class PengPengIDVideoManager implements WeakHandler.IHandler {

    private LoadingDialog loadingDialog;
    private Activity activity;
    /**
     * Bound to the main looper so the delayed dismiss runs on the UI thread; this object is passed
     * as the IHandler, and message 1001 is acted on in handleMessage.
     */
    private final Handler handler = new WeakHandler(this, Looper.getMainLooper());

    private VideoListener videoListener;

    private BroadcastReceiver publishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.equals(action, "com.bralefen.video.publish_start")) {
                // A missing extra defaults to 1, so only intents that explicitly carry 101 trigger
                // the listener and the dialog.
                int videoMode = intent.getIntExtra("video_mode", 1);
                if (videoMode == 101) {
                    if (videoListener != null) {
                        videoListener.onPublishStart();
                    }
                    showLoading();
                    // 3 秒后关闭加载框
                    handler.sendEmptyMessageDelayed(1001, 3000L);
                }
            }
        }
    };

    public static PengPengIDVideoManager create(Activity activity) {
        return new PengPengIDVideoManager(activity);
    }

    private PengPengIDVideoManager(Activity activity) {
        this.activity = activity;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void startPublish() {
        if (isActivityFinishing()) {
            return;
        }
        // The 101 passed here is the same mode value the receiver checks for.
        LocalVideoManager.openLocalVideo(activity, true, "personal", null, -1, 101, 2, false, true);
    }

    public void registerPublishReceiver() {
        if (isActivityFinishing()) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bralefen.video.publish_start");
        try {
            // Registration errors are swallowed, so a failed register silently leaves the dialog
            // never shown.
            activity.registerReceiver(publishReceiver, filter);
        } catch (Exception e) {
        }
    }

    public void unregisterPublishReceiver() {
        // Skipped only when there is no activity, so it still runs after finish starts.
        if (activity == null) {
            return;
        }
        try {
            // Android throws when the receiver was never registered; the catch absorbs that, so a
            // second unregister call does nothing.
            activity.unregisterReceiver(publishReceiver);
        } catch (Exception e) {
        }
    }

    private boolean isActivityFinishing() {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing();
    }

    private void showLoading() {
        if (isActivityFinishing()) {
            return;
        }

        // The dialog is built once and reused, so repeated broadcasts show the same instance.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
            loadingDialog.setMessage(StringUtils.getString(R.string.cm0));
            loadingDialog.setIcon(com.qihoo.qchatkit.R.drawable.login_suc_icon);
        }
        loadingDialog.show();
    }

    private void dismissLoading() {
        Dialog dialog = loadingDialog;
        if (dialog != null) {
            // Guarded so a dismiss that arrives after the dialog was closed, or before one exists,
            // does nothing.
            if (dialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only 1001, posted by the receiver, is acted on; any other what value is ignored.
        if (msg.what == 1001) {
            dismissLoading();
        }
    }

    public interface VideoListener {

        void onPublishStart();

    }

}
