/*
 * Takes push dialog beans and decides when and how they appear. In the foreground it posts the
 * bean to its handler, which retries every two seconds while CoverActivity is on top. After that,
 * the bean goes to DialogDisturbWatcher when a disturb flag is set, or to MainStartUp, with a
 * preload of its scheme as the fallback. In the background it stores the bean's push JSON in
 * preferences under a per-user key. latestDialogBean remembers the newest foreground bean so that
 * a retry shows it.
 */
package com.ixvavan.kuaiya.main.activedialog;

import com.bralefen.base.disturb.DialogDisturbWatcher;
import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.dispatch.WebViewPreLoadHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.startup.MainStartUp;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.base.BaseApplication;
import com.bralefen.cover.CoverActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class ActiveDialogManager implements WeakHandler.IHandler {
    private static volatile ActiveDialogManager instance;
    private WeakHandler handler;
    private volatile PushActiveDialogBean latestDialogBean;
    private final static String TAG = ActiveDialogManager.class.getSimpleName();
    private ActiveDialogManager() {
        // Calling getInstance here creates the watcher singleton before any dialog is handled.
        DialogDisturbWatcher.getInstance();
        handler = new WeakHandler(this);
    }
    public static ActiveDialogManager getInstance() {
        if (null == instance) {
            synchronized (ActiveDialogManager.class) {
                if (null == instance) {
                    instance = new ActiveDialogManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) throws UnsupportedEncodingException {
        // Message code 100 carries the bean in obj, set by saveActiveDialogMessage or by a retry
        // below.
        switch (msg.what) {
            case 100:
                PushActiveDialogBean dailogBean = (PushActiveDialogBean) msg.obj;
                String currentActivity = com.bralefen.utils.Utils.getTopActivityName(BaseApplication.getContext());
                /**
                 * CoverActivity 仍在显示时，延迟2秒后再尝试弹出。
                 */
                if (TextUtils.equals(currentActivity, CoverActivity.class.getName())) {
                    LogManager.getInstance().log("ActiveDialogManager " + "CoverActivity is showing then ClickDelay 2s");
                    Message postMsg = Message.obtain();
                    // The retry prefers latestDialogBean over this message's bean, so if two beans
                    // arrive while the cover screen is up, only the newer one is shown after the
                    // delay.
                    postMsg.obj = (latestDialogBean != null) ? latestDialogBean : dailogBean;
                    postMsg.what = 100;
                    // Dropping earlier retries keeps at most one delayed retry queued, so the
                    // newest bean replaces any older one still waiting on CoverActivity.
                    handler.removeMessages(100);
                    handler.sendMessageDelayed(postMsg, 2000);
                } else {
                    showActiveDialog(dailogBean);
                }
                break;
        }

    }
    /**
     * With repeatShow, the flag is set on the bean and also written into its push JSON, so a
     * stored payload keeps it; errors from put are printed and ignored. Expired beans, whose mTime
     * is later than endtime, are dropped before either path.
     */
    public void saveActiveDialogMessage(PushActiveDialogBean dialogBean, boolean repeatShow) {
        LivingLog.d(TAG, String.format("saveActiveDialogMessage appendUid:" + repeatShow));
        if (dialogBean == null) return;
        if (repeatShow) {
            dialogBean.repeatShow = true;
            JSONObject json = dialogBean.mPushJson;
            try {
                json.put("repeatShow", dialogBean.repeatShow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (dialogBean.mTime > dialogBean.endtime) return; //过期无效
        if (!BaseApplication.getInstance().isBackground()) {
            LivingLog.d(TAG, String.format("saveActiveDialogMessage !BaseApplication.getInstance().isBackground() 后台不弹框"));
            LogManager.getInstance().log("ActiveDialogManager " + "is at Foreground");
            // Foreground path: the bean is recorded as latest and posted as code 100, so display
            // runs on the handler rather than in the caller.
            Message msg = Message.obtain();
            msg.obj = dialogBean;
            msg.what = 100;
            latestDialogBean = dialogBean;
            handler.sendMessage(msg);
        } else {
            // Background path: nothing is shown. The payload is stored under active_dialog_ plus
            // selfId when present, otherwise plus the logged-in uid; with neither, the bean is not
            // kept.
            String payload = (dialogBean.mPushJson == null) ? "" : dialogBean.mPushJson.toString();
            String uid = UserUtilsLite.getUserId();
            if (!TextUtils.isEmpty(dialogBean.selfId)) {
                LogManager.getInstance().log("ActiveDialogManager " + "保存已经登录的人的push内容 selfId" + payload);
                PreferenceManagerLite.putString("active_dialog_" + dialogBean.selfId, payload);
            } else if (!TextUtils.isEmpty(uid)) {
                LogManager.getInstance().log("ActiveDialogManager " + "保存已经登录的人的push内容" + payload);
                PreferenceManagerLite.putString("active_dialog_" + uid, payload);
            }
        }
    }

    private void showActiveDialog(PushActiveDialogBean dailogBean) throws UnsupportedEncodingException {
        LivingLog.d(TAG, String.format("saveActiveDialogMessage showActiveDialog"));
        // Null beans are ignored. When any disturb flag is set, the bean goes to the watcher's
        // mode handling instead of being shown.
        if (dailogBean == null) {
            return;
        }
        // 免打扰模式判断
        if (DialogDisturbWatcher.getInstance().isInDisturbMode()) {
            LogManager.getInstance().logWithTag(DialogDisturbWatcher.TAG, "ActiveDialogManager" + " showActiveDialog 处于免打扰模式");
            DialogDisturbWatcher.getInstance().saveDialogBean(dailogBean);
            return;
        }

        /**
         * 如果当前正在显示类型为H5PreloadDialogActivity的activity，则不再打开ActiveDialogActivity
         * 如果重复显示则可以，不受这个控制。
         */
        String currentActivity = com.bralefen.utils.Utils.getTopActivityName(BaseApplication.getContext());
        /**
         * 可替换时也可以执行showActiveDialog 覆盖
         */
        if (!dailogBean.repeatShow && TextUtils.equals(currentActivity, H5PreloadDialogActivity.class.getName()) && !H5PreloadDialogActivity.isCanReplace()) {
            LogManager.getInstance().logWithTag("webviewpreload", "ActiveDialogManager " + "has one ActiveDialogActivity");
            return;
        }
        LogManager.getInstance().logWithTag("webviewpreload", "ActiveDialogManager " + "startActivity url:" + dailogBean.scheme);
        // MainStartUp gets the mode, scheme and end time first; only when it returns false is the
        // scheme preloaded instead.
        if (!MainStartUp.getInstance().handleActiveDialog(dailogBean.mode, dailogBean.scheme, dailogBean.endtime)) {
            WebViewPreLoadHelper.getInstance(AppEnvLite.getContext()).preload(dailogBean.scheme);
        }

    }
}
