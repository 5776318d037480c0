/*
 * Routes knight group "befalling" push beans through a single shared instance. When the app is in
 * the background, savePushMessage stores the push's JSON in preferences under a per-user key. When
 * the app is in the foreground, it posts message 256 to a WeakHandler that calls back into
 * handleMessage. handleMessage postpones the notice in 3-second steps while CoverActivity is on
 * top. It then drops the notice if the user is already in the push's live room or LiveFragment
 * reports a running live session. Otherwise it opens KnightGroupFallingNoticeDialog.
 */
package com.bralefen.knightgroup.dialog;

import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.cover.CoverActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.LiveFragment;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.bean.KnightGroupBefallingBean;
import com.bralefen.snackbar.ActivityUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

public class KnightGroupNoticeDialogMananger implements WeakHandler.IHandler {
    public static final String TAG = "KnightGroupNoticeDialogMananger";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile KnightGroupNoticeDialogMananger instance;
    /**
     * The handler delivers its messages back to this object's handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);

    private KnightGroupNoticeDialogMananger() {
    }

    public static KnightGroupNoticeDialogMananger getInstance() {
        if (instance == null) {
            synchronized (KnightGroupNoticeDialogMananger.class) {
                if (instance == null) {
                    instance = new KnightGroupNoticeDialogMananger();
                }
            }
        }
        return instance;
    }

    public void savePushMessage(KnightGroupBefallingBean beans) {
        // This is the stored value used when the push has no mPushJson.
        String json = "";
        if (beans == null) {
            LivingLog.logDebug(TAG, "savePushShareAwardsDialogMessage but knightGroupBefallingBean == null!!!");
            return;
        }
        if (BaseApplication.getInstance().isBackground()) {
            LivingLog.logInfo(TAG, "KnightGroupNoticeDialogMananger is at isBackground");
            String json2;
            if (beans.mPushJson != null) {
                json2 = beans.mPushJson.toString();
            } else {
                json2 = json;
            }
            String currentUid = UserUtilsLite.getUid();
            // Key choice: a non-empty selfId wins; otherwise the current uid is used; if both are
            // empty nothing is saved. For example, an empty selfId with uid "123" stores the JSON
            // under "share_knight_dialog_123".
            if (TextUtils.isEmpty(beans.selfId)) {
                if (!TextUtils.isEmpty(currentUid)) {
                    LogManager.getInstance().writeLog("KnightGroupNoticeDialogMananger \u4fdd\u5b58\u5df2\u7ecf\u767b\u5f55\u7684\u4eba\u7684push\u5185\u5bb9" + json2);
                    PreferenceManagerLite.setString("share_knight_dialog_" + currentUid, json2);
                }
            } else {
                LogManager.getInstance().writeLog("KnightGroupNoticeDialogMananger \u4fdd\u5b58\u5df2\u7ecf\u767b\u5f55\u7684\u4eba\u7684push\u5185\u5bb9 selfId" + json2);
                PreferenceManagerLite.setString("share_knight_dialog_" + beans.selfId, json2);
            }
            // Background pushes are only stored and never reach the handler, so no dialog is shown
            // for them here.
            return;
        }
        LogManager.getInstance().writeLog("KnightGroupNoticeDialogMananger is at Foreground");
        LogManager.getInstance().writeLog(TAG + ":KnightGroupNoticeDialogMananger is at Foreground");
        Message msg = Message.obtain();
        msg.obj = beans;
        // 256 is the only message code handleMessage acts on. The retry path reuses it too.
        msg.what = 256;
        this.handler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 256) {
            KnightGroupBefallingBean knightGroupBefallingBean = (KnightGroupBefallingBean) msg.obj;
            // While CoverActivity is the top activity, the notice is re-posted every 3 seconds
            // instead of being shown, and this repeats until another activity is on top.
            if (TextUtils.equals(Utils.getTopActivityName(BaseApplication.getContext()), CoverActivity.class.getName())) {
                LogManager.getInstance().writeLog("KnightGroupNoticeDialogMananger CoverActivity is showing then ClickDelay 3s");
                LivingLog.logInfo(TAG, "KnightGroupNoticeDialogMananger CoverActivity is showing then ClickDelay 3s");
                Message msg1 = Message.obtain();
                msg1.obj = knightGroupBefallingBean;
                msg1.what = 256;
                // Pending messages for this same push are removed first so repeated postponements
                // keep only one retry queued for it.
                this.handler.removeMessages(256, knightGroupBefallingBean);
                this.handler.sendMessageDelayed(msg1, 3000);
                return;
            }
            // The liveid is turned into a string so it can be compared with
            // ActivityUtils.globalLiveId.
            String liveIdString = knightGroupBefallingBean.liveid + "";
            // The condition is true only when both ids are non-empty and equal, and then the
            // notice is just logged. For example, push liveid 42 with globalLiveId "42" is
            // suppressed, while globalLiveId "7" falls through to the live-running check.
            if (!(TextUtils.isEmpty(liveIdString) || TextUtils.isEmpty(ActivityUtils.globalLiveId) || !liveIdString.equals(ActivityUtils.globalLiveId))) {
                LogManager.getInstance().writeLog(TAG + ":liveIdString==ActivityUtils.globalLiveId");
            } else if (LiveFragment.isLiveRunning()) {
                LogManager.getInstance().writeLog(TAG + ":LiveFragment.isLiving()");
            } else {
                // The context comes from AppEnvLite, not from an activity.
                KnightGroupFallingNoticeDialog.show(AppEnvLite.getContext(), knightGroupBefallingBean);
            }
        }
    }
}
