/*
 * Receives pass-through push messages from the push SDK and queues those from the "qihoo" source.
 * It turns queued messages into system notifications for groups the user belongs to, counting
 * repeats per sender id. Control also arrives through onStart, where intents from QPushAgent set a
 * foreground mark, cancel one notification, or flush the queue. Setting the mark suppresses
 * notices and clears existing ones. On connect and on every start the service binds the logged-in
 * user id as the push alias, with onSetAlias committing or resetting that request. The queue,
 * counters, mark and alias fields are static, so they are shared across service instances.
 */
package com.qihoo.qchatkit.push_360;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.qihoo.manufacturer.PushIntentService;
import com.qihoo.manufacturer.PushMessageModel;
import com.qihoo.pushsdk.cx.PushClientAgent;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.push.ALog;

import java.util.LinkedList;

import org.json.JSONObject;

public class QPushHandlerService extends PushIntentService {

    private static final String TAG = "push360";

    /**
     * Extra keys and codes shared with QPushAgent; both sides must use the same values for onStart
     * to route an intent.
     */
    public static final String IntentType = "IntentType_097";
    public static final String NotifyId = "NotifyId_097";
    public static final int IntentType_ForeMark = 1;
    /**
     * Handled with the NotifyId extra carrying the id of the notification to cancel.
     */
    public static final int IntentType_CancelMark = 2;
    public static final int IntentType_ShowNoticeMark = 3;


    public static final String ForeTag = "wjw_QChatKIT";
    /**
     * Set by the last ForeMark intent (1 sets it, 0 clears it); while true, incoming pushes are
     * dropped and show-notice requests do nothing.
     */
    private static boolean ForeMark = false;


    /**
     * Raw push payloads waiting to become notifications; every access locks on the list itself.
     */
    private static final LinkedList<String> mPushMsgCacheList = new LinkedList<String>();

    /**
     * Maps notification id to the number of pushes counted under it, which drives the count
     * prefix; the raw SparseArray holds Integer values.
     */
    private static final SparseArray MsgidNumMap = new SparseArray();


    private static final int CONNECT_STATUS_DEFAULT = 0;
    private static final int CONNECT_STATUS_CONNECTED = 1;
    private static final int CONNECT_STATUS_DISCONNECTED = 2;

    private static int mConnectStatus;
    /**
     * mBindingAlias is the alias last requested from the SDK and mBoundAlias the one onSetAlias
     * confirmed; initAliasStatus clears both together.
     */
    private static String mBindingAlias;
    private static String mBoundAlias;

    /**
     * Return codes of showNotice; showNoticeFromCacheList checks for the not-in-group value (-3)
     * to keep a message queued.
     */
    private final int SHOW_NOTICE_RESULT_CODE_OK = 1;
    private final int SHOW_NOTICE_RESULT_CODE_EXCEPTION = -1;
    private final int SHOW_NOTICE_RESULT_CODE_INVALID_INPUT = -2;
    private final int SHOW_NOTICE_RESULT_CODE_NOT_IN_GROUP = -3;

    /**
     * Created on first use and reused, so every notification is posted on the main thread.
     */
    private Handler mMainThreadHandler;

    @Override
    public void onConnected() {
        mConnectStatus = CONNECT_STATUS_CONNECTED;
        Logger.i(TAG, "QPushHandlerService pushListener onConnected, mConnectStatus:" + mConnectStatus);
        // Tries binding once the connection is up; bindAlias returns at once if the user id is
        // already the bound alias.
        bindAlias();
    }

    @Override
    public void onDisconnected() {
        mConnectStatus = CONNECT_STATUS_DISCONNECTED;
        Logger.i(TAG, "QPushHandlerService pushListener onDisconnected, mConnectStatus:" + mConnectStatus);
    }

    @Override
    public void onToken(PushMessageModel pushMessageModel) {

    }

    @Override
    public void onReceivePassThroughMessage(PushMessageModel pushMessageModel) {
        if (pushMessageModel == null) {
            Logger.i(TAG, "QPushHandlerServic onReceivePassThroughMessage message is null");
            return;
        }
        Logger.i(TAG, "QPushHandlerServic onReceivePassThroughMessage : " + pushMessageModel.content);
        // In foreground mode the payload is neither queued nor shown, so it never turns into a
        // notification later.
        if (ForeMark)
            return;
        String logonUserId = AppCommonHelper.getAppLogonUserId();
        // If the app has a logged-on user but the kit's user id is zero or negative, the kit is
        // logged in before any notice is built.
        if (!TextUtils.isEmpty(logonUserId) && QChatKitAgent.getUserId() <= 0) {
            QChatKitAgent.login(logonUserId);
        }
        // Only "qihoo" messages are queued, but the flush below runs for every message, so
        // messages already queued get another try.
        if ("qihoo".equals(pushMessageModel.messageSource)) {
            LinkedList<String> nci = mPushMsgCacheList;
            if (nci != null) {
                synchronized (nci) {
                    nci.add(pushMessageModel.content);
                }
            }
        }
        showNoticeFromCacheList();
    }

    /**
     * The payload nests JSON inside a string: {"transmission":{"content":"{ send_id, msg_title,
     * msg_content, activity_jump_code, image }"}}. Any parse error returns -1, and the caller then
     * drops the message.
     */
    private int showNotice(String pushmsg) {
        if (TextUtils.isEmpty(pushmsg))
            return SHOW_NOTICE_RESULT_CODE_INVALID_INPUT;
        try {
            JSONObject jo_t = new JSONObject(pushmsg);
            JSONObject jo_et = jo_t.getJSONObject("transmission");
            String json = jo_et.getString("content");
            JSONObject jo = new JSONObject(json);
            String id = jo.optString("send_id");
            // send_id serves both as the group id for the membership check and as the notification
            // id, so all pushes for one group share one notification.
            int notification_id = CommonUtils.str2int(id);
            // Membership is checked before the fallback below, so a zero or unparsed id is tested
            // as it is.
            if (!checkIsInGroup(notification_id)) {
                Logger.i(TAG, "showNotice not in group :" + notification_id);
                return SHOW_NOTICE_RESULT_CODE_NOT_IN_GROUP;
            }
            // A non-positive id that got past the check is replaced by a random id in 0..99999;
            // showNoticeLast ignores the case where that random id is 0.
            if (notification_id <= 0)
                notification_id = (int) (Math.random() * 100000);
            // Per-id counter: the first push stores 1, and the third push for the same id stores 3
            // and is shown as "[3条]" plus its text.
            Integer num = (Integer) MsgidNumMap.get(notification_id);
            int notice_num = num == null ? 1 : num + 1;
            MsgidNumMap.put(notification_id, notice_num);
            // The count is stored before display, so it still advances if showNoticeLast later
            // drops the notice for an empty title or content.
            showNoticeDo(notification_id, notice_num,
                    jo.optString("send_id")
                    , jo.optString("msg_title")
                    , jo.optString("msg_content")
                    , jo.optString("activity_jump_code")
                    , jo.optString("image"));
            return SHOW_NOTICE_RESULT_CODE_OK;
        } catch (Throwable throwable) {
            Logger.i(TAG, "showNotice exception:" + throwable);
        }
        return SHOW_NOTICE_RESULT_CODE_EXCEPTION;
    }

    private boolean checkIsInGroup(long qchat_gid) {
        return QChatKitAgent.isInGroup(qchat_gid);
    }

    private void showNoticeDo(final int id, final int MsgId_Num,
                              final String msg_id, final String msg_title,
                              final String msg_content, final String Activity_jump_code, final String rightPic) {

        // Built lazily on the main looper; the posted Runnable captures the final parameters and
        // shows the notice later on that thread.
        if (mMainThreadHandler == null) {
            mMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                showNoticeLast(id, MsgId_Num, msg_id, msg_title, msg_content, Activity_jump_code, rightPic);
            }
        });
    }

    private void showNoticeLast(int id, int MsgId_Num,
                                String msg_id, String msg_title,
                                String msg_content, String Activity_jump_code, String rightPic) {

        if (id <= 0)
            return;
        if (TextUtils.isEmpty(msg_title))
            return;
        if (TextUtils.isEmpty(msg_content))
            return;

        // Only repeats get a count prefix: the second push with content "Hi" is shown as "[2条]Hi"
        // under the same id as the first.
        if (MsgId_Num > 1) {
            msg_content = "[" + MsgId_Num + "条]" + msg_content;
        }
        AppCommonHelper.showNotification(id, msg_title, msg_content, rightPic);
    }

    @Override
    public void onSetAlias(PushMessageModel pushMessageModel) {
        Logger.i(TAG, "QPushHandlerServic onSetAlias");
        if (pushMessageModel == null) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias message is null");
            initAliasStatus();
            return;
        }
        Logger.i(TAG, "QPushHandlerServic onSetAlias message, setAlsR:" + pushMessageModel.aliasSuccess
                + ", alsV:" + pushMessageModel.alias + ", cAls:" + mBindingAlias);
        // A failure, an empty alias, no pending request, or a reply that differs from the request
        // all clear both fields, so the next bindAlias asks for the alias again.
        if (!pushMessageModel.aliasSuccess) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias failed");
            initAliasStatus();
            return;
        }
        if (TextUtils.isEmpty(pushMessageModel.alias)) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias alias is empty, maybe unset");
            initAliasStatus();
            return;
        }
        if (mBindingAlias == null) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias mBindingAlias is null");
            initAliasStatus();
            return;
        }
        if (!mBindingAlias.equals(pushMessageModel.alias)) {
            Logger.i(TAG, "QPushHandlerServic onSetAlias alias not same:" + mBindingAlias + "," + pushMessageModel.alias);
            initAliasStatus();
            return;
        }
        // Only a successful reply that matches the pending request marks the alias as bound.
        mBoundAlias = mBindingAlias;
    }

    @Override
    public void onNotificationMessageClicked(PushMessageModel pushMessageModel) {

    }

    @Override
    @Deprecated
    public void onNotificationMessageArrived(PushMessageModel pushMessageModel) {
    }

    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        // Every start, even one without an IntentType, tries to bind the alias first.
        super.onStart(intent, startId);
        ALog.d(TAG, "--QPushHandlerService--onStart--startId-->" + startId);
        bindAlias();
        if (intent == null)
            return;
        // -1 means no type was given; any unknown type also does nothing beyond the bind.
        int type = intent.getIntExtra(IntentType, -1);
        ALog.d(TAG, "--QPushHandlerService--onStart--type-->" + type);
        if (type == IntentType_ForeMark) {
            handleIntentTypeForemark(intent);
        } else if (type == IntentType_CancelMark) {
            handleIntentTypeCancelMark(intent);
        } else if (type == IntentType_ShowNoticeMark) {
            handleIntentTypeShowNoticeMark(intent);
        }
    }

    private void handleIntentTypeCancelMark(Intent intent) {
        int notificationId = intent.getIntExtra(NotifyId, -1);
        ALog.d(TAG, "--QPushHandlerService--IntentType_CancelMark--notificationId-->" + notificationId);
        // The counter is dropped only if cancel succeeded without throwing, so the next push for
        // that id starts again at 1.
        if (clearNotification(notificationId)) {
            if (MsgidNumMap != null) {
                MsgidNumMap.remove(notificationId);
            }
        }
    }

    private boolean clearNotification(int notificationId) {
        // Negative ids, including the -1 default for a missing NotifyId, are never cancelled.
        if (notificationId < 0)
            return false;
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            return true;
        } catch (Throwable throwable) {
            ALog.d(TAG, "--QPushHandlerService--clearNotification--Throwable-->" + throwable);
        }
        return false;
    }

    private void handleIntentTypeForemark(Intent intent) {
        int temp = intent.getIntExtra(ForeTag, -1);
        ALog.d(TAG, "--QPushHandlerService--IntentType_ForeMark--mark-->" + temp);
        // Any value other than 0 or 1, such as -1 for a missing extra, leaves the mark unchanged;
        // switching it on also empties the queue and cancels shown notices.
        if (temp == 0) {
            ForeMark = false;
        } else if (temp == 1) {
            ForeMark = true;
            clearNotify();
        }
    }

    private void handleIntentTypeShowNoticeMark(Intent intent) {
        if (ForeMark)
            return;
        showNoticeFromCacheList();
    }

    private void clearNotify() {
        ALog.d(TAG, "--QPushHandlerService--clearNotify-->");
        if (mPushMsgCacheList != null) {
            synchronized (mPushMsgCacheList) {
                mPushMsgCacheList.clear();
            }
        }
        // Cancels every id that has a counter, then forgets all counts so later pushes start again
        // at 1.
        if (MsgidNumMap == null || MsgidNumMap.size() == 0)
            return;
        int len = MsgidNumMap.size();
        for (int i = 0; i < len; i++) {
            int key = MsgidNumMap.keyAt(i);
            clearNotification(key);
        }
        MsgidNumMap.clear();
    }

    private void showNoticeFromCacheList() {
        // Nothing is shown until the kit reports its cache loaded; queued messages wait for a
        // later receive or show-notice request.
        if (!QChatKitAgent.isLoadCachCompleted()) {
            Logger.i(TAG, "showNoticeFromCacheList cache load not completed");
            return;
        }
        if (mPushMsgCacheList == null)
            return;
        synchronized (mPushMsgCacheList) {
            // messages for groups not yet joined are kept for a later attempt
            LinkedList<String> re = null;
            // Each queued message is tried once per flush; messages that were shown or failed with
            // -1 or -2 are discarded.
            for (String json : mPushMsgCacheList) {
                int r = showNotice(json);
                if (-3 == r) {
                    if (re == null)
                        re = new LinkedList<String>();
                    re.add(json);
                }
            }
            // The list is rebuilt after the loop instead of removing entries during it, since
            // removing from a LinkedList while iterating it throws
            // ConcurrentModificationException.
            mPushMsgCacheList.clear();
            if (re != null)
                mPushMsgCacheList.addAll(re);
        }
    }

    /**
     * Shares one class lock with logout, so the check and update of the alias fields do not
     * interleave. For user 42 with mBoundAlias "42" it returns at once; otherwise it records "42"
     * as pending and asks the SDK, whose reply arrives in onSetAlias.
     */
    private static synchronized void bindAlias() {
        Context context = QChatKitAgent.getAppContext();
        long userId = QChatKitAgent.getUserId();
        if (context != null && userId > 0) {
            String name = String.valueOf(userId);
            if (name.equals(mBoundAlias)) {
                Logger.i(TAG, "QPushHandlerService bindAlias , had bound alias:" + userId);
                return;
            }
            mBindingAlias = name;
            Logger.i(TAG, "QPushHandlerService bindAlias to bind userId:" + userId);
            try {
                PushClientAgent.getInstance().setAlias(context, mBindingAlias);
            } catch (Throwable throwable) {
            }
        } else {
            Logger.i(TAG, "QPushHandlerService bindAlias context is null or userId is invalid");
        }
    }

    private static void initAliasStatus() {
        mBindingAlias = null;
        mBoundAlias = null;
    }

    /**
     * Unsets the alias with the SDK when a context is given, and always clears the local alias
     * state so the next bind requests it again.
     */
    public static synchronized void logout(Context context) {
        Logger.i(TAG, "QPushHandlerService logout , mBindingAlias:" + mBindingAlias + ", mBoundAlias:" + mBoundAlias);
        if (context != null) {
            PushClientAgent.getInstance().unsetAlias(context);
        }
        initAliasStatus();
    }
}
