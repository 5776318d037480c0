/*
 * Provides a static entry point over the chat SDK agent. Init runs first. Login then fills the
 * static manager fields, gets a long-link token, syncs the group list and connects. Other calls
 * either go to those managers or become HTTP requests through AsyncNetHelper. Replies are parsed
 * into QHGroup, QHGroupMember and BizUser objects and written back through the managers. The
 * managers' change listeners then refresh QChatKitGroupCache and UserCache and notify the
 * registered ConversationChangedListeners. Per-day markers of synced group ids are kept in
 * preferences and mirrored in static strings, each guarded by a lock on its own key constant.
 */
package com.qihoo.qchatkit.agent;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.bralefen.network.utils.EncryptBean;
import com.bralefen.detail.comment.DialogPackageInfoBean;
import com.bralefen.detail.comment.DialogUtils;
import com.bralefen.detail.comment.DialolgGrabBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.chat.DeleteMessageListener;
import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.chat.RecallMessageListener;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.conversation.ConversationManager;
import com.qihoo.qchat.group.GroupInfoChangeListener;
import com.qihoo.qchat.group.GroupNoticeChangeListener;
import com.qihoo.qchat.group.QHGroupManager;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QChatConnectErrorCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.user.UserInfoChangeListener;
import com.qihoo.qchat.user.UserManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CallbackUtils;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchat.utils.SPUtils;
import com.qihoo.qchatkit.appintf.common.AppCommonHelper;
import com.qihoo.qchatkit.appintf.net.AsyncNetHelper;
import com.qihoo.qchatkit.appintf.net.NetActionListener;
import com.qihoo.qchatkit.push.ALog;
import com.qihoo.qchatkit.push_360.QPushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one process holds a single login, one set of managers and one listener
 * list. The manager fields stay null until doLogin has run, which is why most methods test them
 * before use.
 */
public class QChatKitAgent {
    static final String TAG = "QChatKitAgent";

    /**
     * Keys of the map that asyncQueryTypedUnReadCount delivers. Key 1 holds the group-notice
     * conversation's unread count, key 2 the sum over not-disturb conversations, and key 3 the sum
     * over all other conversations.
     */
    public static final int UnReadTypedGroupNotice = 1;
    public static final int UnReadTypedNotDisturb = 2;
    public static final int UnReadTypedDisturb = 3;

    /**
     * Manager handles read from QChatAgent in doLogin and read again on each later doLogin. Before
     * the first successful doLogin they are null, and the calls that guard them then do nothing.
     */
    private static ConversationManager mConMgr;
    private static ChatManager mChatMgr;
    private static QHGroupManager mGrpMgr;
    private static UserManager mUserMgr;
    /**
     * Set in login just before doLogin. asyncSendMsg and logout use it, so login must have run
     * first for sending to work.
     */
    private static MsgSender mSender;
    /**
     * Set by the runnable that init posts to the main looper. It holds the helper that reports
     * foreground changes to mForegroundChangedListener.
     */
    private static ActivityLifecycleHelper mActivityHelper;

    /**
     * 加入QChatKit Quit 监听
     */
    private static Object mQuitGroupListenerLock = new Object();
    /**
     * Listeners told by dispatchQuitGroupListener when a quit notice arrives. Every read and write
     * holds mQuitGroupListenerLock, and a listener already present is not added a second time.
     */
    private static List<QuitGroupListener> quitGroupListeners = new ArrayList<>();

    /**
     * Guards mConversationChangedListeners. Dispatch walks the list while holding this lock, so
     * listeners run inside it on the dispatching thread.
     */
    private static Object mConversationChangedListenerLock = new Object();
    private static List<ConversationChangedListener> mConversationChangedListeners = new ArrayList<>();

    /**
     * Preference keys stored per user id. They hold the date of the last full sync, the long-link
     * token and the token's absolute expiry time in milliseconds.
     */
    private final static String SP_KEY_SYNC_ALL_LAST_DATE = "sync_all_last_date";
    private final static String SP_KEY_LONG_LINK_TOKEN = "ll_token";
    private final static String SP_KEY_LONG_LINK_TOKEN_EXPIRED_TIME = "ll_token_expired_time";

    /**
     * Preference key for the marker of groups whose info was synced today. The key constant itself
     * is also the lock object in every method that touches the marker. The marker is a date string
     * followed by one ':gid' item per group, so with a date D and groups 42 and 7 it reads D:42:7.
     */
    private final static String SP_KEY_SYNC_GROUP_INFO = "sync_group_info";
    /**
     * In-memory copy of the group-info marker. It is loaded from preferences the first time a
     * marker method needs it, and written back to preferences on every change.
     */
    private static String mSyncGroupInfoCache;
    /**
     * Member-list marker with the same format and the same locking scheme as the group-info
     * marker; it is mirrored in mSyncGroupMemberCache.
     */
    private final static String SP_KEY_SYNC_GROUP_MEMBER = "sync_group_member";
    private static String mSyncGroupMemberCache;

    /**
     * States of the startup group cache load started by asyncLoadCache. The user-info and
     * group-info change listeners ignore every change until mCacheStatus equals
     * CACHE_STATUS_LOAD_SUCCESS, and isLoadCachCompleted reports the same test.
     */
    private static int CACHE_STATUS_DEFAULT = 0;
    private static int CACHE_STATUS_LOADING = 1;
    private static int CACHE_STATUS_LOAD_SUCCESS = 2;
    private static int CACHE_STATUS_LOAD_GROUP_FAILED = -1;
    private static int mCacheStatus;

    /**
     * Protocol version sent with several requests: message sending, kicking, quitting, accepting
     * join requests, file URLs and the long-link token.
     */
    private static int SDK_VERSION = 1; //客户端协议版本号

    /**
     * Registered with the activity lifecycle helper in init. It receives every switch between
     * foreground and background for the whole process.
     */
    static ActivityLifecycleHelper.ForegroundChangedListener mForegroundChangedListener = new ActivityLifecycleHelper.ForegroundChangedListener() {
        // Returns quietly when the agent has no application context yet, for example before
        // QChatAgent.init has run.
        private void sendForeMarkToService(boolean isForeground) {
            ALog.d(TAG, "--QChatKitAgent--sendForeMarkToService--isForeground-->" + isForeground);
            Context con = getAppContext();
            if (null == con) {
                Logger.i(TAG, "sendForeMarkToService context is null");
                return;
            }

            QPushAgent.sendForeMarkToService(con, isForeground);
        }

        @Override
        public void onChanged(boolean isForeground) {
            // The push service hears every change. The long link is told only when both the init
            // and login flags hold.
            Logger.i(TAG, "ForegroundChangedListener onChanged isForeground:" + isForeground);
            sendForeMarkToService(isForeground);
            if (!checkLogin()) {
                return;
            }
            LongLinkManager.onForeground(isForeground);
        }
    };

    /**
     * Sends the accept request and hands the raw response string to the callback. Both ids must be
     * positive, otherwise -9901 is reported and no request is made.
     */
    public static void asyncAcceptJoinRequest(final long gid, final long requestId, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (gid <= 0 || requestId <= 0) {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
        // Each request gets a fresh trace id from CommonUtils, sent together with the protocol
        // version.
        final String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.acceptJoinRequest(gid, requestId, SDK_VERSION, traceId, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                CallbackUtils.onSuccess(callback, response);
            }
        });
    }

    /**
     * A limitTime of 0 selects the manager overload without a time bound. Any other value is
     * passed to the time-bounded delete. Nothing happens when the conversation manager is still
     * null.
     */
    public static void asyncDeleteConverstaion(final long gid, Conversation.ConversationType conversationType, long limitTime, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        LivingLog.logWarning("kza", "---asyncDeleteConverstaion--- limitTime=" + limitTime);
        if (limitTime == 0) {
            if (null != mConMgr) {
                mConMgr.deleteConversation(gid, conversationType, callback);
            }
        } else {
            if (null != mConMgr) {
                mConMgr.deleteConversation(gid, conversationType, limitTime, callback);
            }
        }
    }

    /**
     * Only gid is validated here; requestId goes to the server unchecked.
     */
    public static void asyncDeleteJoinRequest(final long gid, final long requestId, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (gid <= 0) {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
        final String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.deleteJoinRequest(gid, requestId, traceId, new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                CallbackUtils.onSuccess(callback, response);
            }
        });
    }

    /**
     * Member fetch that ignores the per-day sync marker. Online it always loads the first page of
     * 400 members from the server; offline it falls back to the local database. doGetGroupInfo
     * uses it so that a freshly fetched group also gets fresh members.
     */
    private static void asyncForceGetGroupMembers(final long gid, long updateTime, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        // Connectivity is checked with the kit's own CommonUtils, not the SDK class of the same
        // name imported at the top.
        if (!com.qihoo.qchatkit.utils.CommonUtils.isNetWorkConnected(QChatKitAgent.getAppContext())) {
            Logger.i(TAG, "asyncForceGetGroupMembers network no connected, get from db");
            if (null != mGrpMgr) {
                mGrpMgr.asyncGetGroupMembers(gid, callback);
            }
            return;
        }
        Logger.i(TAG, "asyncForceGetGroupMembers do");
        // Page 1 with size 400 becomes offset 0 and limit 400 in the private overload.
        asyncGetGroupMembers(gid, updateTime, 1, 400, callback);
    }

    public static void asyncGetAllConversations(final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (null != mConMgr) {
            mConMgr.asyncGetAllConversations(callback);
        }
    }

    public static void asyncGetConversation(
            final long mGroupId, final int chatType, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (null != mConMgr) {
            mConMgr.asyncGetConversation(mGroupId, chatType, callback);
        }
    }

    /**
     * Reads the group only from the local database through the group manager. It checks neither
     * login nor connectivity, and updateTime is not used.
     */
    public static void asyncGetDBGroupInfo(final long gid, long updateTime, final QChatCallback callback) {
        Logger.i(TAG, "asyncGetDBGroupInfo network no connected, get from db");
        if (null != mGrpMgr) {
            mGrpMgr.asyncGetGroupInfo(gid, callback);
        }
    }

    /**
     * Passes only the response's 'url' field to the callback; optString turns a missing field into
     * an empty string. owner and fileType must be positive.
     */
    static void asyncGetDownloadUrl(final int fileType, final long owner, final int fileId, final String extName, final QChatCallback callback) {
        if (owner <= 0 || fileType <= 0) {
            if (null != callback) {
                callback.onError(-9901, "invalid params");
            }
            return;
        }
        final String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.getDownloadUrl(fileType, owner, fileId, extName, SDK_VERSION, traceId, new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "asyncGetDownloadUrl onResponse data:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    // A malformed response throws here and is rerouted to onFailure with -9002 and
                    // the exception text.
                    callback.onSuccess(jobj.optString("url"));
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }
        });
    }


    /**
     * Requests with the fixed arguments 0 and 4 and passes the whole parsed JSON object to the
     * callback. A non-positive group id fails with -9901 before any request.
     */
    public static void asyncGetFeedsEnterInGroup(final long groupId, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (groupId <= 0) {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
        AsyncNetHelper.getFeedsEnterInGroup(groupId, 0, 4, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "asyncGetFeedsEnterInGroup onResponse data:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (null != callback) {
                        callback.onSuccess(jobj);
                    }
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }
        });
    }

    /**
     * Same flow as asyncGetFeedsEnterInGroup without the extra arguments. A null callback is
     * skipped, while a parse failure still goes through onFailure.
     */
    public static void asyncGetFeedsListInGroup(final long groupId, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (groupId <= 0) {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
        AsyncNetHelper.getFeedsListInGroup(groupId, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "getFeedsListInGroup onResponse data:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (null != callback) {
                        callback.onSuccess(jobj);
                    }
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }
        });
    }

    /**
     * Group lookup with three outcomes. Offline, it reads the database. When no sync is needed, it
     * uses the database copy only if its member list is complete. In every other case it calls
     * doGetGroupInfo.
     */
    public static void asyncGetGroupInfo(final long gid, long updateTime, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (gid <= 0) {
            CallbackUtils.onError(callback, -9901, "groupId is invalid");
            return;
        }
        if (!com.qihoo.qchatkit.utils.CommonUtils.isNetWorkConnected(QChatKitAgent.getAppContext())) {
            Logger.i(TAG, "asyncGetGroupInfo network no connected, get from db");
            if (null != mGrpMgr) {
                mGrpMgr.asyncGetGroupInfo(gid, callback);
            }
            return;
        }
        if (!getNeedSyncGroupInfo(QChatKitAgent.getAppContext(), gid)) {
            Logger.i(TAG, "asyncGetGroupInfo no need sync, get from db");
            if (null != mGrpMgr) {
                mGrpMgr.asyncGetGroupInfo(gid, new QChatCallback<QHGroup>() {
                    @Override
                    public void onError(int errno, String errmsg) {
                        // A database error is not reported; the network fetch is tried instead,
                        // and its result reaches the caller.
                        doGetGroupInfo(gid, updateTime, callback);
                    }

                    @Override
                    public void onSuccess(QHGroup data) {

                        // Completeness rule: a stored group whose memberTotal is 12 but which
                        // holds only 10 members fails the check and is refetched. A missing group
                        // or an empty member list is refetched too.
                        if (null == data || null == data.getMembers() || data.getMembers().isEmpty() || data.getMembers().size() != data.getMemberTotal()) {
                            doGetGroupInfo(gid, updateTime, callback);
                            return;
                        }
                        CallbackUtils.onSuccess(callback, data);
                    }
                });
            }
            return;
        }
        doGetGroupInfo(gid, updateTime, callback);
    }

    /**
     * 调服务器接口获取群列表，并与本地信息合并
     */
    private static void asyncGetGroupList(long userId, QChatCallback callback) {
        // Parses created and joined groups from the server and merges them into the local store.
        // It then refreshes each group's members. The caller gets the group list only after every
        // member fetch has succeeded.
        AsyncNetHelper.getGroupList(0, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                Logger.i(TAG, "asyncGetGroupList getGroupList onFailure errno :" + errno + ", msg:" + msg);
                CallbackUtils.onError(callback, errno, msg);
            }

            private void mergeLocalGroupInfos(final List<QHGroup> groupList) {
                Logger.i(TAG, "asyncGetGroupList mergeLocalGroupInfos groupList :" + groupList);
                // A null or empty list skips both merging and member sync and is reported as
                // success at once.
                if (null == groupList || groupList.isEmpty()) {
                    callback.onSuccess(groupList);
                    return;
                }
                if (null != mGrpMgr) {
                    mGrpMgr.asyncMergeGroupInfos(userId, groupList, new QChatCallback() {
                        @Override
                        public void onError(int errno, String errmsg) {
                            CallbackUtils.onError(callback, errno, errmsg);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            syncMembers(groupList);
                        }
                    });
                }
            }

            private void syncMembers(final List<QHGroup> newGroupList) {
                // The group ids are gathered first. gids.size() is the count that success must
                // reach before the callback fires.
                final List<Long> gids = new ArrayList<>();
                for (QHGroup grp : newGroupList) {
                    gids.add(grp.getId());
                }
                final List<Long> updatedGroupIds = new ArrayList<>();
                final AtomicBoolean errorReported = new AtomicBoolean(false);
                // Uses the public member lookup with updateTime 0, so each group follows that
                // method's offline and sync-marker rules.
                for (final Long groupId : gids) {
                    // Member fetches run in parallel. Success is reported only after every group
                    // has succeeded. Only the first failing group reports an error, so the callback
                    // gets at most one error.
                    asyncGetGroupMembers(groupId, 0, new QChatCallback() {
                        @Override
                        public void onError(int errno, String errmsg) {
                            if (errorReported.compareAndSet(false, true)) {
                                CallbackUtils.onError(callback, errno, errmsg);
                            }
                        }

                        @Override
                        public void onSuccess(Object data) {
                            // Example with groups 1, 2 and 3: the list of updated ids grows to
                            // one, two and then three entries, and only the third success delivers
                            // the whole group list. After any failure the count can no longer
                            // reach the total, so no success follows an error.
                            updatedGroupIds.add(groupId);
                            if (updatedGroupIds.size() == gids.size()) {
                                callback.onSuccess(newGroupList);
                            }
                        }
                    });
                }
            }

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "asyncGetGroupList getGroupList onResponse data:" + response);
                try {
                    // Created groups come before joined ones. Both kinds get status NORMAL before
                    // merging, so every group the server lists is stored with that status.
                    List<QHGroup> newGroupList = new ArrayList<>();
                    JSONObject jobj = new JSONObject(response);
                    JSONArray jarrCrate = jobj.optJSONArray("created");
                    if (null != jarrCrate && jarrCrate.length() > 0) {
                        for (int i = 0; i < jarrCrate.length(); i++) {
                            JSONObject jobjGrp = jarrCrate.getJSONObject(i);
                            QHGroup grp = genQHGroup(jobjGrp);
                            grp.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                            newGroupList.add(grp);
                        }
                    }
                    JSONArray jarrJoin = jobj.optJSONArray("joined");
                    if (null != jarrJoin && jarrJoin.length() > 0) {
                        for (int i = 0; i < jarrJoin.length(); i++) {
                            JSONObject jobjGrp = jarrJoin.getJSONObject(i);
                            QHGroup grp = genQHGroup(jobjGrp);
                            grp.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                            newGroupList.add(grp);
                        }
                    }
                    mergeLocalGroupInfos(newGroupList);
                } catch (Throwable e) {
                    String msg = "exception:" + e.getMessage();
                    onFailure(e, -9002, msg, null);
                    Logger.i(TAG, "asyncGetGroupList getGroupList Throwable:" + msg);
                }
            }
        });
    }

    /**
     * Offline, members come from the database only. When getNeedSyncGroupMember is false, the
     * database copy is used unless it is null or empty, in which case the first 400 are fetched.
     * Otherwise the server is asked directly.
     */
    public static void asyncGetGroupMembers(
            final long mGroupId, final long updateTime,
            final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (!com.qihoo.qchatkit.utils.CommonUtils.isNetWorkConnected(QChatKitAgent.getAppContext())) {
            Logger.i(TAG, "asyncGetGroupMembers network no connected, get from db");
            if (null != mGrpMgr) {
                mGrpMgr.asyncGetGroupMembers(mGroupId, callback);
            }
            return;
        }
        if (!getNeedSyncGroupMember(QChatKitAgent.getAppContext(), mGroupId)) {
            Logger.i(TAG, "asyncGetGroupMembers no need sync, get from db");
            if (null != mGrpMgr) {
                mGrpMgr.asyncGetGroupMembers(mGroupId, new QChatCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        List<QHGroupMember> memberList = (List<QHGroupMember>) data;
                        if (null == memberList) {
                            Logger.i(TAG, "asyncGetGroupMembers get from db data is null");
                            asyncGetGroupMembers(mGroupId, updateTime, 1, 400, callback);
                            return;
                        }
                        if (!memberList.isEmpty()) {
                            CallbackUtils.onSuccess(callback, memberList);
                            return;
                        }
                        Logger.i(TAG, "asyncGetGroupMembers get from db memberList is null or empty");
                        asyncGetGroupMembers(mGroupId, updateTime, 1, 400, callback);
                    }

                    @Override
                    public void onError(int maxVersion, String data) {
                        CallbackUtils.onError(callback, maxVersion, data);
                    }
                });
            }
            return;
        }
        asyncGetGroupMembers(mGroupId, updateTime, 1, 400, callback);
    }

    /**
     * lastId and count go to the server unchecked, and the raw response string is passed on.
     */
    public static void asyncGetJoinRequestList(long groupId, long lastId, int count, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (groupId <= 0) {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
        final String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.getJoinRequestList(groupId, lastId, count, traceId, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                CallbackUtils.onSuccess(callback, response);
            }
        });

    }


    /**
     * Unlike the download variant, hands the whole parsed JSON object to the callback. owner and
     * fileType must be positive, otherwise -9901 is reported without a request.
     */
    static void asyncGetUploadUrl(final int fileType, final long owner,
                                  final long fileSize, final int width, final int height,
                                  final String extName, final QChatCallback callback) {
        if (owner <= 0 || fileType <= 0) {
            if (null != callback) {
                callback.onError(-9901, "invalid params");
            }
            return;
        }
        final String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.getUploadUrl(fileType, owner, fileSize, width, height, extName, SDK_VERSION, traceId, new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "asyncGetUploadUrl onResponse data:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    callback.onSuccess(jobj);
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }
        });
    }

    /**
     * A null or empty id list is rejected with -9901; the lookup itself is left to the user
     * manager.
     */
    public static void asyncGetUserInfos(
            final List<Long> userId,
            final QChatCallback callback) {

        if (!checkLogin(callback)) {
            return;
        }

        if (null == userId || userId.isEmpty()) {
            CallbackUtils.onError(callback, -9901, "userIds is null or empty");
            return;
        }

        if (null != mUserMgr) {
            mUserMgr.getUserInfoList(userId, callback);
        }
    }

    /**
     * Removes users from the group on the server. It then passes the group returned by the server,
     * together with the removed ids, to asyncKickAndUpdateGroup, whose result reaches the
     * callback. The ids go out as one comma-joined string, so [5, 9] is sent as 5,9.
     */
    public static void asyncKickGroup(
            final long mGroupId,
            final List<Long> userIds,
            final String reason,
            final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (mGroupId <= 0 || null == userIds || userIds.isEmpty()) {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
        final String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.kickGroup(mGroupId,
                CommonUtils.join(userIds, ','),
                reason,
                SDK_VERSION,
                traceId, new NetActionListener() {
                    @Override
                    public void onFailure(Throwable e, int errno, String msg, Object extra) {
                        CallbackUtils.onError(callback, errno, msg);
                    }

                    @Override
                    public void onResponse(String response) {
                        Logger.i(TAG, "kickGroup onResponse data:" + response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            // Parsing errors in the response are reported to the callback.
                            QHGroup grp = genQHGroup(jobj);
                            if (null != mGrpMgr) {
                                mGrpMgr.asyncKickAndUpdateGroup(grp, userIds, callback);
                            }
                        } catch (Throwable t) {
                            onFailure(t, -9002, "exception:" + t.getMessage(), null);
                        }
                    }
                });
    }

    /**
     * Startup load started from doLogin. It triggers a count of normal groups and a
     * last-message-time update, then loads every stored group into QChatKitGroupCache and seeds
     * UserCache with each group's members.
     */
    static void asyncLoadCache() {
        if (null != mGrpMgr) {
            mGrpMgr.asyncGetAllNormalGroupCount(null);
        }
        if (null != mChatMgr) {
            mChatMgr.asyncUpdateLastMessageTime();
        }
        // The status becomes LOADING before the asynchronous load starts, so the change listeners
        // ignore updates until the cache is complete.
        mCacheStatus = CACHE_STATUS_LOADING;
        if (null != mGrpMgr) {
            mGrpMgr.asyncGetAllGroup(new QChatCallback() {
                @Override
                public void onError(int errno, String errmsg) {
                    mCacheStatus = CACHE_STATUS_LOAD_GROUP_FAILED;
                }

                @Override
                public void onSuccess(Object data) {
                    List<QHGroup> list = (List<QHGroup>) data;
                    // A null list leaves the status at LOADING, so the change listeners keep
                    // ignoring updates.
                    if (null == list) {
                        return;
                    }
                    QChatKitGroupCache.set(list);
                    for (QHGroup grp : list) {
                        UserCache.init(grp.getMembers());
                    }
                    // The status changes only after both caches are filled, which opens the user
                    // and group change listeners. After that, QPushAgent.showNotice is called.
                    mCacheStatus = CACHE_STATUS_LOAD_SUCCESS;
                    Logger.i(TAG, "asyncLoadCache AllGroup onSuccess");
                    QPushAgent.showNotice(QChatKitAgent.getAppContext());
                }
            });
        }
    }

    public static void asyncModifyGroupApplySet(long groupId, String groupName, boolean needCheck, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        asyncModifyGroupInfo(groupId, "join_check", groupName, needCheck, callback);
    }

    /**
     * Shared path for name, notice and join_check changes. It validates the group id and field,
     * posts the change, and parses the group from the reply to store it locally. The callback
     * receives the local update's result, not the raw response.
     */
    private static void asyncModifyGroupInfo(
            final long mGroupId, final String field, final String value, boolean resetValue,
            final QChatCallback callback) {
        if (mGroupId <= 0 || TextUtils.isEmpty(field)) {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
        AsyncNetHelper.modifyGroupInfo(mGroupId, field, value, resetValue, new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                Logger.i(TAG, "asyncModifyGroupInfo onFailure errno:" + errno + ",msg:" + msg);
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "asyncModifyGroupInfo onResponse data:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    QHGroup grp = genQHGroup(jobj);
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncUpdateGroupInfo(grp, callback);
                    }
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }
        });
    }

    public static void asyncModifyGroupName(long groupId, String groupName, boolean needRecode, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        asyncModifyGroupInfo(groupId, "name", groupName, needRecode, callback);
    }

    public static void asyncModifyGroupNotice(long mGroupId, String GroupNotice, boolean needRecord, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        asyncModifyGroupInfo(mGroupId, "notice", GroupNotice, needRecord, callback);
    }

    public static void asyncQueryAllUnReadCount(QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (null != mConMgr) {
            mConMgr.asyncQueryAllUnReadCount(callback);
        }
    }

    public static void asyncQueryDisturbUnReadCount(QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (null != mConMgr) {
            mConMgr.asyncQueryDisturbUnReadCount(callback);
        }
    }

    /**
     * Splits unread counts by conversation type from the full conversation list, not from the
     * manager's totals. Nothing is reported when the conversation manager is null.
     */
    public static void asyncQueryTypedUnReadCount(final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (null == mConMgr) {
            return;
        }
        QChatCallback cb = new QChatCallback() {
            @Override
            public void onError(int errno, String errmsg) {
                CallbackUtils.onError(callback, errno, errmsg);
            }

            @Override
            public void onSuccess(Object data) {
                List<Conversation> conlist = (List<Conversation>) data;
                // No conversations at all yields success with null rather than an empty map.
                if (null == conlist || conlist.isEmpty()) {
                    CallbackUtils.onSuccess(callback, null);
                    return;
                }
                int count;
                Map<Integer,Integer> map = new HashMap<>();
                int unReadNotDisturbCount = 0;
                int unReadDisturbCount = 0;
                // When the group notice conversation is met, its count is stored and it is left
                // out of the two sums.
                for(Conversation con : conlist) {
                    if(Conversation.ConversationType.GroupNotice == con.getConversationType()) {
                        count = con.getUnreadMessageCount();
                        map.put(UnReadTypedGroupNotice, count);
                        continue;
                    }
                    if(con.isNotDisturb()) {
                        count = con.getUnreadMessageCount();
                        unReadNotDisturbCount += count;
                    }else {
                        count = con.getUnreadMessageCount();
                        unReadDisturbCount += count;
                    }
                }
                // Example: a group-notice conversation with 3 unread, not-disturb ones with 2 and
                // 4, and a normal one with 5 give {1=3, 2=6, 3=5}. Without a group-notice
                // conversation, key 1 is absent while keys 2 and 3 are always present.
                map.put(UnReadTypedNotDisturb, unReadNotDisturbCount);
                map.put(UnReadTypedDisturb, unReadDisturbCount);
                CallbackUtils.onSuccess(callback, map);
            }
        };
        mConMgr.asyncGetAllConversations(cb);
    }

    /**
     * After the server accepts, the group is exited locally and both per-day markers drop this
     * group. The callback is answered through asyncExitGroup.
     */
    public static void asyncQuitGroup(final long groupId, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (groupId <= 0) {
            CallbackUtils.onError(callback, -9901, "groupId is invalid");
            return;
        }
        final String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.quitGroup(groupId, SDK_VERSION, traceId, new NetActionListener() {

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "quitGroup onResponse data:" + response);
                if (null != mGrpMgr) {
                    mGrpMgr.asyncExitGroup(groupId, callback);
                }
                // Both markers are cleared even when the group manager is null; the markers live
                // apart from the manager.
                clearSyncedGroupInfo(QChatKitAgent.getAppContext(), groupId);
                clearSyncedGroupMember(QChatKitAgent.getAppContext(), groupId);
            }

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                Logger.i(TAG, "quitGroup onFailure errno:" + errno + ", msg:" + msg);
                CallbackUtils.onError(callback, errno, msg);
            }
        });
    }

    public static void asyncRequestJoinGroup(long groupId, long extendStatus, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (groupId <= 0 && extendStatus <= 0) {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
        final String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.requestJoinGroup(groupId, extendStatus, traceId, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                CallbackUtils.onSuccess(callback, response);
            }
        });
    }

    /**
     * When not logged in, nothing is reported, because checkLogin gets no callback here. Otherwise
     * the message goes to the MsgSender that login obtained.
     */
    public static void asyncSendMsg(final Message msg, final MsgStatusCallback callback) {
        if (!checkLogin(null)) {
            return;
        }
        mSender.send(msg, callback);
    }

    public static void asyncSetAllMsgRead() {
        if (!checkLogin(null)) {
            return;
        }
        if (null != mConMgr) {
            mConMgr.asyncSetAllMsgRead();
        }
    }

    /**
     * The flag is sent through bool2int as the 'no_distub' profile field, the same key genQHGroup
     * reads back from the group's settings.
     */
    public static void asyncSetGroupNotDisturb(long mGroupId, boolean notDisturb, final QChatCallback callback) {
        asyncSetGroupProfile(mGroupId, "no_distub", String.valueOf(CommonUtils.bool2int(notDisturb)), callback);
    }

    /**
     * Shared by the top and not-disturb setters. field and value must be non-empty. The group the
     * server returns is stored locally, and the callback receives the store's result.
     */
    private static void asyncSetGroupProfile(long groupId, String field, final String value, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (groupId <= 0 || TextUtils.isEmpty(field) || TextUtils.isEmpty(value)) {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
        AsyncNetHelper.setGroupProfile(groupId, field, value, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "setGroupProfile onResponse data:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    QHGroup grp = genQHGroup(jobj);
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncUpdateGroupInfo(grp, callback);
                    }
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }
        });
    }

    public static void asyncSetGroupTop(long mGroupId, boolean isTop, final QChatCallback callback) {
        asyncSetGroupProfile(mGroupId, "top", String.valueOf(CommonUtils.bool2int(isTop)), callback);
    }

    public static void asyncUpdateMessage(final Message msg, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (null != mChatMgr) {
            mChatMgr.updateMessage(msg, callback);
        }
    }

    private static boolean checkIsInit() {
        return QChatAgent.getInstance().isInited();
    }

    /**
     * Requires both the SDK init flag and its login flag. Guards that have a callback use the
     * private overload, which also reports -9998.
     */
    public static boolean checkLogin() {
        boolean isInit = checkIsInit();
        boolean isLogin = QChatAgent.getInstance().isLogined();
        return isInit && isLogin;
    }

    /**
     * Removes one group from today's info marker. A marker from another day is left as it is,
     * because the next setSyncedGroupInfo replaces it.
     */
    static void clearSyncedGroupInfo(Context appCon, long groupId) {
        final String SYN_MARK = SP_KEY_SYNC_GROUP_INFO;
        // Locks on the key constant, the same object that setSyncedGroupInfo locks on, so the
        // read-modify-write of the field and the preference cannot interleave.
        synchronized (SYN_MARK) {
            if (null == mSyncGroupInfoCache) {
                mSyncGroupInfoCache = SPUtils.getString(appCon, SP_KEY_SYNC_GROUP_INFO, "");
            }
            String todayDate = CommonUtils.convDate(System.currentTimeMillis());
            if (isTodayCache(mSyncGroupInfoCache, todayDate)) {
                String newCache = removeItem(mSyncGroupInfoCache, groupId);
                mSyncGroupInfoCache = newCache;
                SPUtils.setString(appCon, SP_KEY_SYNC_GROUP_INFO, newCache);
            }
        }
    }

    static void clearSyncedGroupMember(Context appCon, long groupId) {
        final String SYN_MARK = SP_KEY_SYNC_GROUP_MEMBER;
        synchronized (SYN_MARK) {
            if (null == mSyncGroupMemberCache) {
                mSyncGroupMemberCache = SPUtils.getString(appCon, SP_KEY_SYNC_GROUP_MEMBER, "");
            }
            String todayDate = CommonUtils.convDate(System.currentTimeMillis());
            if (isTodayCache(mSyncGroupMemberCache, todayDate)) {
                String newCache = removeItem(mSyncGroupMemberCache, groupId);
                mSyncGroupMemberCache = newCache;
                SPUtils.setString(appCon, SP_KEY_SYNC_GROUP_MEMBER, newCache);
            }
        }
    }

    /**
     * Connects the long link with the given token. On any error except SDK_NOT_INIT, the agent is
     * rebuilt for the same user and a new token is requested, which leads back here through
     * syncAllAndConnect.
     */
    private static void connect(final String token) {
        QChatAgent.getInstance().connectIM(token, false, new QChatConnectErrorCallback() {
            private String lastUserId;
            private InitConfig lastConfig;

            // True only when the config captured in onError was not null and the agent still
            // accepts the saved user id after the rebuild.
            public boolean checkLastUserLogon() {
                if (null == lastConfig) {
                    return false;
                }
                return !QChatAgent.getInstance().isInvalidUserId(lastUserId);
            }

            @Override
            public void onError(int errno, String errmsg) {
                Logger.i(TAG, "connect onError :" + errno);
                if (Errors.QChatNo.SDK_NOT_INIT == errno) {
                    return;
                }
                lastUserId = QChatAgent.getInstance().getUserId();
                lastConfig = GlobalConfig.getInitConfig();
                Context appCon = QChatKitAgent.getAppContext();
                // Destroy, token reset, init and relogin run under the class monitor, the same one
                // held by the synchronized init and login, so they cannot interleave with those
                // calls.
                synchronized (QChatKitAgent.class) {
                    QChatAgent.getInstance().destroy();
                    if (null != appCon) {
                        // Storing a null token with expire -1 sets the expiry one second in the
                        // past. getLonkLinkToken then returns null, so a later login asks the
                        // server again.
                        QChatKitAgent.setLongLinkToken(appCon, lastUserId, null, -1);
                        QChatAgent.getInstance().init(appCon, lastConfig);
                        QChatAgent.getInstance().setDebugMode(AppCommonHelper.getAppIsDebug());
                        doLogin(lastUserId);
                    }
                }
                // The new token is requested outside the lock and only for a user the agent still
                // accepts.
                if (checkLastUserLogon()) {
                    Logger.i(TAG, "connect onError updateLongLinkToken :" + lastUserId);
                    updateLongLinkToken(lastUserId);
                }
            }
        });
    }

    /**
     * Returns null when not logged in or when doLogin has not yet set the conversation manager.
     */
    public static Conversation createGroupConversation(long groupId) {
        if (!checkLogin(null)) {
            return null;
        }
        Conversation result = null;
        if (null != mConMgr) {
            result = mConMgr.createConversation(groupId, Conversation.ChatType.Group);
        }
        return result;
    }

    /**
     * Hands the change to every registered listener on the calling thread, skipping null entries.
     */
    public static void dispatchConversationChangedListener(Long mCacheKey) {
        Logger.i(TAG, "dispatchConversationChangedListener conversationId :" + mCacheKey);
        synchronized (mConversationChangedListenerLock) {
            for (ConversationChangedListener listener : mConversationChangedListeners) {
                if (null == listener) {
                    continue;
                }
                listener.onChanged(mCacheKey);
            }
        }
    }

    /**
     * Any exception from a listener ends the loop and is swallowed, so the listeners after it miss
     * that notice.
     */
    private static void dispatchQuitGroupListener(String UserId) {
        try {
            synchronized (mQuitGroupListenerLock) {
                for (QuitGroupListener listener : quitGroupListeners) {
                    if (null == listener) {
                        continue;
                    }
                    listener.onQuit(UserId);
                }
            }
        } catch (Throwable t) {
            return;
        }
    }

    /**
     * Network path for group info: fetch the group, store it, force a member fetch, mark today's
     * info marker, and return the group with its members attached. Each failing step reports its
     * error to the callback and stops the chain.
     */
    private static void doGetGroupInfo(final long gid, long updateTime, final QChatCallback callback) {
        if (gid <= 0) {
            CallbackUtils.onError(callback, -9901, "groupId is invalid");
            return;
        }
        Logger.i(TAG, "doGetGroupInfo from net");
        AsyncNetHelper.getGroupInfo(gid, updateTime, new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            private void updateGroupInfo(JSONObject data) {
                final QHGroup grp = genQHGroup(data);
                if (null != mGrpMgr) {
                    mGrpMgr.asyncUpdateGroupInfo(grp, new QChatCallback() {
                        @Override
                        public void onError(int errno, String errmsg) {
                            CallbackUtils.onError(callback, errno, errmsg);
                        }

                        @Override
                        public void onSuccess(Object data) {
                            getMembers(grp);
                        }
                    });
                }
            }

            private void getMembers(final QHGroup groupInfo) {
                // The group's member version becomes the updateTime of the member request.
                asyncForceGetGroupMembers(groupInfo.getId(), groupInfo.getMemberVersion(), new QChatCallback() {
                    @Override
                    public void onError(int errno, String errmsg) {
                        CallbackUtils.onError(callback, errno, errmsg);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The info marker is written only after the members arrive, so a group
                        // whose member fetch failed is not recorded as synced today.
                        setSyncedGroupInfo(QChatKitAgent.getAppContext(), gid);
                        List<QHGroupMember> membersInfo = (List<QHGroupMember>) data;
                        // A null member list leaves the members unset, because genQHGroup does not
                        // fill them.
                        if (null != membersInfo) {
                            groupInfo.setMembers(membersInfo);
                        }
                        Logger.i(TAG, "asyncGetGroupInfo onResponse memberList size:" + (null != membersInfo ? membersInfo.size() : 0));
                        CallbackUtils.onSuccess(callback, groupInfo);
                    }
                });
            }

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "asyncGetGroupInfo onResponse data:" + response);
                try {
                    JSONObject data = new JSONObject(response);
                    updateGroupInfo(data);
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }
        });
    }

    /**
     * 登录到SDK
     */
    private static void doLogin(String userId) {
        // An id the agent rejects returns before login, so the manager fields keep their previous
        // values. After login the managers are read, the cache load starts and the listeners are
        // attached. The listeners read mCacheStatus, which asyncLoadCache has already set to
        // LOADING.
        Logger.i(TAG, "doLogin start userId:" + userId);
        if (QChatAgent.getInstance().isInvalidUserId(userId)) {
            return;
        }
        QChatAgent.getInstance().login(userId);
        // Read on each doLogin, so after a relogin every call uses the managers of the current
        // user.
        mConMgr = QChatAgent.getInstance().getConversationManager();
        mGrpMgr = QChatAgent.getInstance().getQHGroupManager();
        mChatMgr = QChatAgent.getInstance().getChatManager();
        mUserMgr = QChatAgent.getInstance().getUserManager();
        asyncLoadCache();
        if (null != mUserMgr) {
            mUserMgr.registerUserInfoChangeListener(new UserInfoChangeListener() {
                @Override
                public void onChange(HashMap<Long, BizUser> cacheMap) {
                    if (!checkLogin(null)) {
                        return;
                    }
                    Logger.i(TAG, ":UserInfoChangeListener onChange:" + cacheMap.size() + ", mCacheStatus:" + mCacheStatus);
                    // User info changes that arrive before the group cache finishes loading are
                    // dropped. UserCache is seeded by asyncLoadCache instead.
                    if (CACHE_STATUS_LOAD_SUCCESS != mCacheStatus) {
                        return;
                    }
                    UserCache.set(cacheMap);
                }
            });
        }
        if (null != mGrpMgr) {
            mGrpMgr.registGroupNoticeChangeListener(new GroupNoticeChangeListener() {

                /**
                 * 群组信息发生了更新
                 *
                 * @param _message push消息
                 */
                @Override
                public void onChange(QHGroup.Action action, Message _message) {
                    if (!checkLogin(null)) {
                        return;
                    }
                    // A notice body carries JSON data with the group id. Most actions also carry
                    // an 'extends' object that their handler parses into a QHGroup.
                    NoticeMessageBody body = (NoticeMessageBody) _message.getBody();
                    if (null == body) {
                        return;
                    }
                    JSONObject data = body.getData();
                    String uid = body.getOperatorId();
                    Logger.i(TAG, ":onGroupNoticeChange Action:" + action + ",data:" + data);
                    // getLong and getJSONObject throw JSONException when a key is missing. The
                    // catch below logs the notice and drops the rest of its handling.
                    try {
                        long gid = data.getLong("gid");
                        if (QHGroup.Action.JOIN == action) {
                            handleJoinAction(gid, data);
                        } else if (QHGroup.Action.KICK == action) {
                            handleKickAction(gid, body);
                        } else if (QHGroup.Action.QUIT == action) {
                            handleQuitAction(gid, _message.getMsgTime(), _message.getMsgSvrId(), data, uid);
                        } else if (QHGroup.Action.RENAME == action) {
                            handleRenameAction(gid, data);
                        } else if (QHGroup.Action.MODIFY_NOTICE == action ||
                                QHGroup.Action.SET_PROFILE == action ||
                                QHGroup.Action.UPDATE_GROUP_AVATAR == action) {
                            // Notice, profile and avatar changes all carry the full group in
                            // 'extends', so they share one store path.
                            QHGroup grp = genQHGroup(data.getJSONObject("extends"));
                            if (null != mGrpMgr) {
                                mGrpMgr.asyncUpdateGroupInfo(grp, null);
                            }
                        } else if (QHGroup.Action.APPLY_JOIN_GROUP == action) {
                            handleApplyJoinGroupAction(gid, _message);
                        } else if (QHGroup.Action.RECOVER_ADMIN == action) {
                            handleRecoverAdminAction(gid, data);
                        } else if (QHGroup.Action.GRANT_ADMIN == action) {
                            handleGrantAdminAction(gid, data);
                        } else if (QHGroup.Action.EXCHANGE_OWNER == action) {
                            handleExchangeOwnerAction(gid, data);
                        } else if (QHGroup.Action.ACTIVE_STATUS_CHANGE == action) {
                            handleActiveStatusChangeAction(gid, data);
                        }
                    } catch (Throwable t) {
                        Logger.i(TAG, ":onGroupChange Throwable " + t.getMessage());
                        LogManagerLite.getInstance().i(TAG, "onGroupNoticeChange Action:" + action + ",data:" + data + ",throwable:" + t.getMessage());
                    }
                }

                // The group parsed from 'extends' gets its owner replaced by the 'new_owner' value
                // before it is stored.
                private void handleExchangeOwnerAction(long gid, JSONObject data) throws JSONException {

                    JSONObject res = data.getJSONObject("extends");
                    long newOwner = CommonUtils.str2long(res.optString("new_owner"));
                    QHGroup grp = genQHGroup(res);
                    grp.setOwnerId(newOwner);
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncUpdateGroupInfo(grp, null);
                    }
                }

                private void handleActiveStatusChangeAction(long gid,  JSONObject data)  {

                }

                // The granted member's row is written with role 2. When that member is the app's
                // current user, UserCache's role for this group changes too. The group itself is
                // stored last.
                private void handleGrantAdminAction(long gid, JSONObject data) throws JSONException {
                    JSONObject res = data.getJSONObject("extends");
                    QHGroup grp = genQHGroup(res);
                    JSONObject grantedAdminObj = res.optJSONObject("granted_admin");
                    if (null != grantedAdminObj) {
                        Long uid = grantedAdminObj.optLong("uid");
                        QHGroupMember mb = new QHGroupMember();
                        mb.setGroupId(gid);
                        mb.setUserId(uid);
                        mb.setRole(2);
                        if (TextUtils.equals(UserUtilsLite.getUid(), String.valueOf(uid))) {
                            UserCache.setRole(gid, 2);
                        }
                        if (null != mGrpMgr) {
                            mGrpMgr.asyncUpdateGroupMember(mb, null);
                        }
                    }
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncUpdateGroupInfo(grp, null);
                    }
                }

                // Mirror of the grant path: the removed member's role becomes 0 in the store and,
                // for the current user, in UserCache.
                private void handleRecoverAdminAction(long gid, JSONObject data) throws JSONException {
                    JSONObject res = data.getJSONObject("extends");
                    QHGroup grp = genQHGroup(res);
                    JSONObject removedAdminObj = res.optJSONObject("removed_admin");
                    if (null != removedAdminObj) {
                        Long uid = removedAdminObj.optLong("uid");
                        QHGroupMember mb = new QHGroupMember();
                        mb.setGroupId(gid);
                        mb.setUserId(uid);
                        mb.setRole(0);
                        if (TextUtils.equals(UserUtilsLite.getUid(), String.valueOf(uid))) {
                            UserCache.setRole(gid, 0);
                        }
                        if (null != mGrpMgr) {
                            mGrpMgr.asyncUpdateGroupMember(mb, null);
                        }
                    }
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncUpdateGroupInfo(grp, null);
                    }
                }

                // Creates a local group owned by the current user if none exists, then saves the
                // notice conversation and tells the conversation listeners. Errors in either step
                // are ignored.
                private void handleApplyJoinGroupAction(final long gid, final Message message) {
                    final QHGroup grp = new QHGroup();
                    grp.setId(gid);
                    grp.setOwnerId(QChatKitAgent.getUserId());
                    grp.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncCreateSelfGroupIfNotExist(grp, new QChatCallback() {
                            @Override
                            public void onError(int errno, String errmsg) {
                            }

                            @Override
                            public void onSuccess(Object data) {
                                mConMgr.saveGroupNoticeConversation(message, new QChatCallback() {
                                    @Override
                                    public void onError(int errno, String errmsg) {
                                    }

                                    @Override
                                    public void onSuccess(Object data) {
                                        dispatchConversationChangedListener(gid);
                                    }
                                });

                            }
                        });
                    }
                }

                private void handleRenameAction(long gid, JSONObject data) throws JSONException {
                    JSONObject res = data.getJSONObject("extends");
                    QHGroup grp = genQHGroup(res);
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncUpdateGroupInfo(grp, null);
                    }
                }

                // Quit listeners hear the operator id before anything else. If the operator is the
                // current user, the conversation up to this notice's time and server id is
                // deleted, the group is exited and it is removed from QChatKitGroupCache.
                // Otherwise that user leaves the member list and the group is refreshed. A uid
                // that parses to 0 or less changes nothing locally.
                private void handleQuitAction(long gid, long msgTime, long msgSvrId, JSONObject data, String uid) throws JSONException {
                    dispatchQuitGroupListener(uid);

                    JSONObject res = data.getJSONObject("extends");
                    QHGroup grp = genQHGroup(res);
                    if (QChatAgent.getInstance().getUserId().equals(uid)) {
                        if (null != mConMgr) {
                            mConMgr.deleteConversation(gid, msgTime, msgSvrId, Conversation.ConversationType.Normal, null);
                        }
                        if (null != mGrpMgr) {
                            mGrpMgr.asyncExitGroup(gid, null);
                        }
                        QChatKitGroupCache.delete(gid);
                    } else {
                        long kickedUid = CommonUtils.str2long(uid);
                        if (kickedUid > 0) {
                            List<Long> uids = new ArrayList<>();
                            uids.add(kickedUid);
                            if (null != mGrpMgr) {
                                mGrpMgr.asyncKickGroup(gid, uids, null);
                                mGrpMgr.asyncUpdateGroupInfo(grp, null);
                            }
                        }
                    }
                }

                private void handleKickAction(long gid, NoticeMessageBody body) throws JSONException {
                    JSONObject data = body.getData();
                    JSONObject res = data.getJSONObject("extends");
                    QHGroup grp = genQHGroup(res);
                    // A kick aimed at the current user only marks the group KICKED. Otherwise each
                    // target id that parses positive is removed from the members. Either way the
                    // group from 'extends' is stored, carrying any new status.
                    if (body.isToMe()) {
                        grp.setGroupStatus(QHGroup.GroupStatus.KICKED);
                    } else {
                        List<Long> uids = new ArrayList<>();
                        for (String uidStr : body.getTargetUserIds()) {
                            long kickedUid = CommonUtils.str2long(uidStr);
                            if (kickedUid > 0) {
                                uids.add(kickedUid);
                            }
                        }
                        if (!uids.isEmpty()) {
                            if (null != mGrpMgr) {
                                mGrpMgr.asyncKickGroup(gid, uids, null);
                            }
                        }
                    }
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncUpdateGroupInfo(grp, null);
                    }
                }


                // New members and their profiles are parsed from 'new_members' and stored. If the
                // current user is among them, the group status becomes NORMAL before the group is
                // saved. QPushAgent.showNotice is called last.
                private void handleJoinAction(long gid, JSONObject data) throws JSONException {
                    JSONObject res = data.getJSONObject("extends");
                    List<QHGroupMember> mbs = new ArrayList<>();
                    QHGroup grp = genQHGroup(res);
                    List<BizUser> bizUsers = new ArrayList<>();
                    JSONArray jarr = res.getJSONArray("new_members");
                    boolean hasJoinedGroup = false;
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject mbObj = jarr.getJSONObject(i);
                        QHGroupMember mb = genQHGroupMember(gid, mbObj);
                        if (null != mb) {
                            mbs.add(mb);
                            // The comparison uses the agent's user id converted by str2long, the
                            // same conversion that the member's uid went through.
                            if (mb.getUserId() == QChatKitAgent.getUserId()) {
                                hasJoinedGroup = true;
                            }
                        }
                        BizUser user = genBizUser(mbObj);
                        if (null != user) {
                            bizUsers.add(user);
                        } else {
                            LogManagerLite.getInstance().i(TAG, "handleJoinAction-data:" + data);
                        }
                    }
                    if (null != mUserMgr) {
                        mUserMgr.updateUserInfos(bizUsers, null);
                    }
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncSaveGroupMembers(mbs, null);
                    }
                    if (hasJoinedGroup) {
                        grp.setGroupStatus(QHGroup.GroupStatus.NORMAL);
                    }
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncUpdateGroupInfo(grp, null);
                    }
                    QPushAgent.showNotice(QChatKitAgent.getAppContext());
                }
            });
            // Mirrors store changes into QChatKitGroupCache once the startup load has succeeded. A
            // null value removes the group, any other value replaces it, and each key is then
            // dispatched to the conversation listeners.
            mGrpMgr.registGroupInfoChangeListener(new GroupInfoChangeListener() {
                @Override
                public void onChange(HashMap<Long, QHGroup> changes) {
                    if (!checkLogin(null)) {
                        return;
                    }
                    if (CACHE_STATUS_LOAD_SUCCESS != mCacheStatus) {
                        return;
                    }
                    if (null == changes || changes.isEmpty()) {
                        return;
                    }
                    for (Map.Entry<Long, QHGroup> entry : changes.entrySet()) {
                        long cacheKey = entry.getKey();
                        QHGroup value = entry.getValue();
                        if (value == null) {
                            QChatKitGroupCache.delete(cacheKey);
                        } else {
                            QChatKitGroupCache.set(value);
                        }
                        dispatchConversationChangedListener(cacheKey);
                    }
                }
            });
        }
        if (null != mConMgr) {
            // Conversation changes from the SDK are relayed to the kit's own listener list, but
            // only while logged in.
            mConMgr.registConversationChangedListener(new ConversationChangedListener() {
                @Override
                public void onChanged(Long conversationId) {
                    if (!checkLogin(null)) {
                        return;
                    }
                    dispatchConversationChangedListener(conversationId);
                }
            });
        }

    }

    /**
     * Like grantAdmin, recoverAdmin and recall, this posts without a login check and returns the
     * raw response string.
     */
    public static void exchangeOwner(final long groupId, long targetUid, final QChatCallback callback) {
        AsyncNetHelper.exchangeOwner(groupId, targetUid, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                CallbackUtils.onSuccess(callback, response);
            }
        });
    }

    /**
     * Reads 'uid', 'avatar' and 'nickname'. The 'extends' value is kept as raw JSON text, and only
     * when it is non-empty.
     */
    private static BizUser genBizUser(JSONObject data) {
        if (null == data) {
            return null;
        }
        BizUser user = new BizUser();
        user.setUserId(CommonUtils.str2long(data.optString("uid")));
        user.setAvatarUrl(data.optString("avatar"));
        user.setNickname(data.optString("nickname"));
        String extStr = data.optString("extends");
        if (!TextUtils.isEmpty(extStr)) {
            BizUserExtInfo ext = new BizUserExtInfo();
            ext.setOriginJsonStr(extStr);
            user.setUserExtInfo(ext);
        }
        return user;
    }

    /**
     * Message payloads use 'user_id' and 'name' instead of the member keys and carry no extension
     * info.
     */
    private static BizUser genMessageBizUser(JSONObject data) {
        if (null == data) {
            return null;
        }
        BizUser user = new BizUser();
        user.setUserId(CommonUtils.str2long(data.optString("user_id")));
        user.setAvatarUrl(data.optString("avatar"));
        user.setNickname(data.optString("name"));
        return user;
    }

    /**
     * 从JSONObject生成QHGroup实例
     */
    private static QHGroup genQHGroup(JSONObject grpObj) {
        // Missing numbers fall back to the defaults of optInt and optLong, which are 0. Settings
        // are applied only when present, so otherwise the top and not-disturb fields keep
        // QHGroup's defaults. 'total' becomes memberTotal, which asyncGetGroupInfo compares with
        // the stored member count.
        QHGroup grp = new QHGroup();
        grp.setId(CommonUtils.str2long(grpObj.optString("gid")));
        grp.setGroupName(grpObj.optString("gname"));
        grp.setJoinCheck(grpObj.optInt("join_check"));
        grp.setType(grpObj.optInt("type"));
        grp.setOwnerId(CommonUtils.str2long(grpObj.optString("owner")));
        grp.setGroupNotice(grpObj.optString("notice"));
        grp.setAvatar(grpObj.optString("avatar"));
        grp.setLastModifiedTime(grpObj.optLong("modtime"));
        grp.setMemberVersion(grpObj.optLong("version"));
        grp.setMemberTotal(grpObj.optInt("total"));
        JSONObject noticeModifyInfo = grpObj.optJSONObject("notice_modify_info");
        if (null != noticeModifyInfo) {
            grp.parseNoticeModifyInfo(noticeModifyInfo);
        }
        JSONObject settings = grpObj.optJSONObject("settings");
        if (null != settings) {
            grp.setTopTime(settings.optLong("top_time"));
            grp.setIsTop(CommonUtils.int2bool(settings.optInt("top")));
            grp.setIsNotDisturb(CommonUtils.int2bool(settings.optInt("no_distub")));
        }
        return grp;
    }

    /**
     * 构造群成员实例
     */
    private static QHGroupMember genQHGroupMember(long gid, JSONObject mbObj) {
        // Builds a member without a user profile. 'extends' is read twice: once as an object for
        // the active mark and once as raw text for extInfo.
        if (null == mbObj) {
            return null;
        }
        QHGroupMember mb = new QHGroupMember();
        mb.setGroupId(gid);
        mb.setJoinTime(mbObj.optLong("jointime"));
        mb.setRole(mbObj.optInt("role"));
        JSONObject ext = mbObj.optJSONObject("extends");
        if (null != ext) {
            mb.setActiveMark(ext.optString("active_mark"));
        }
        mb.setUserId(CommonUtils.str2long(mbObj.optString("uid")));
        mb.setExtInfo(mbObj.optString("extends"));
        return mb;
    }

    /**
     * Profile-backed variant used for member lists. It returns null when either the JSON or the
     * user is null, and unlike the other variant it leaves extInfo unset.
     */
    private static QHGroupMember genQHGroupMember(long gid, BizUser user, JSONObject mbObj) {
        if (null == mbObj || null == user) {
            return null;
        }
        long joinTime = mbObj.optLong("jointime");
        QHGroupMember mb = new QHGroupMember(user, gid, joinTime);
        mb.setRole(mbObj.optInt("role"));
        JSONObject ext = mbObj.optJSONObject("extends");
        if (null != ext) {
            mb.setActiveMark(ext.optString("active_mark"));
        }
        return mb;
    }

    /**
     * Item format of the sync markers: group 42 becomes ':42'.
     */
    private static String genSearchItem(long groupId) {
        return ":" + groupId;
    }

    public static Context getAppContext() {
        return QChatAgent.getInstance().getAppContext();
    }

    public static BizUser getBizUser(final long userId) {
        return UserCache.getUser(userId);
    }

    public static String getLogFilename() {
        return QChatAgent.getInstance().getLogFilename();
    }

    /**
     * Returns the stored token only while the user's stored expiry is still ahead. A missing
     * expiry reads as 0 and so counts as expired.
     */
    static String getLonkLinkToken(Context appCon, String userID) {
        long ll_token_expired_time = SPUtils.getLong(appCon, userID, SP_KEY_LONG_LINK_TOKEN_EXPIRED_TIME, 0l);
        long _cur = System.currentTimeMillis();
        if (_cur > ll_token_expired_time) {
            return null;
        }
        return SPUtils.getString(appCon, userID, SP_KEY_LONG_LINK_TOKEN, null);
    }

    /**
     * Returns true for every user, so syncAllAndConnect always fetches the group list before
     * connecting.
     */
    static boolean getNeedSyncAll(Context appCon, String UserID) {
        String lastGetDate = SPUtils.getString(appCon, UserID, SP_KEY_SYNC_ALL_LAST_DATE, "");
        String todayDate = CommonUtils.convDate(System.currentTimeMillis());
        return true;
    }

    /**
     * Returns true for every group, so whenever the network is up, asyncGetGroupInfo calls
     * doGetGroupInfo.
     */
    static boolean getNeedSyncGroupInfo(Context appCon, long groupId) {

        return true;
    }

    /**
     * Loads the member marker into memory on first use and returns true for every group.
     */
    static boolean getNeedSyncGroupMember(Context appCon, long groupId) {
        final String SYN_MARK = SP_KEY_SYNC_GROUP_MEMBER;
        synchronized (SYN_MARK) {
            if (null == mSyncGroupMemberCache) {
                mSyncGroupMemberCache = SPUtils.getString(appCon, SP_KEY_SYNC_GROUP_MEMBER, "");
            }
        }
        return true;
    }

    public static QHGroup getQHGroup(long groupId) {
        return QChatKitGroupCache.getGroup(groupId);
    }

    /**
     * Parses a successful reply into a DialogPackageInfoBean. A null reply goes to onFailure with
     * -1 and no message, and a null callback ends the call quietly.
     */
    public static void getRedBagDetail(int fromIcon, String redBagId, final QChatCallback callback) {

        AsyncNetHelper.getRedBagDetail(fromIcon, redBagId, new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                LivingLog.logWarning("redbag","--checkRedBagTip--errno:"+ errno +",msg:"+ msg);
                CallbackUtils.onError(callback, errno, msg);
            }

            /**
             * 网络请求成功回调
             *
             * @param response 回调消息结果
             */
            @Override
            public void onResponse(String response) {
                LivingLog.logWarning("redbag","--getRedBagDetail--res:" + response);
                if(null == callback) {
                    return;
                }
                if(null != response) {
                    DialogPackageInfoBean bean = DialogUtils.parsePackageInfo(response,false);
                    callback.onSuccess(bean);
                }else {
                    onFailure(null, -1,null,null);
                }
            }
        });
    }

    /**
     * Same request-and-parse flow as getRedBagDetail, sent to the status endpoint.
     */
    public static void getRedBagStatus(int fromIcon, String redBagId, final QChatCallback callback) {

        AsyncNetHelper.getRedBagStatus(fromIcon, redBagId, new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                LivingLog.logWarning("redbag","--checkRedBag--errno:"+ errno +",msg:"+ msg);
                CallbackUtils.onError(callback, errno, msg);
            }

            /**
             * 网络请求成功回调
             *
             * @param response 回调消息结果
             */
            @Override
            public void onResponse(String response) {
                LivingLog.logWarning("redbag","--checkRedBag--res:" + response);
                if(null == callback) {
                    return;
                }
                if(null != response) {
                    DialogPackageInfoBean bean = DialogUtils.parsePackageInfo(response,false);
                    callback.onSuccess(bean);
                }else {
                    onFailure(null, -1,null,null);
                }
            }
        });
    }

    /**
     * The agent's string id converted with str2long. The notice handlers compare member ids
     * against it and use it as the owner of self-created groups.
     */
    public static long getUserId() {
        String userId = QChatAgent.getInstance().getUserId();
        return CommonUtils.str2long(userId);
    }

    public static void grantAdmin(long groupId, String uid, final QChatCallback callback) {
        AsyncNetHelper.grantAdmin(groupId, uid, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                CallbackUtils.onSuccess(callback, response);
            }
        });
    }

    /**
     * Synchronized on the class, like login and the recovery block in connect. A null application
     * makes it return at once.
     */
    public synchronized static void init(final Application app, final InitConfig config) {
        if (null == app) {
            return;
        }
        QChatAgent.getInstance().init(app, config);
        final Handler handler = new Handler(Looper.getMainLooper());
        // Registration is posted to the main looper, so it runs on the UI thread whatever thread
        // calls init.
        handler.post(new Runnable() {
            public void run() {
                mActivityHelper = ActivityLifecycleHelper.getInstance(app);
                mActivityHelper.registerForegroundChangedListener(mForegroundChangedListener);
            }
        });
    }

    /**
     * Starts push only when the SDK is logged in and has an application context.
     */
    private static void initPush() {
        if (!checkLogin()) {
            return;
        }
        Context appCon = getAppContext();
        if (null == appCon) {
            return;
        }
        QPushAgent.initPush(appCon);
    }

    /**
     * Membership is judged by QChatKitGroupCache alone, so it reads false until asyncLoadCache or
     * a group change has put the group there.
     */
    public static boolean isInGroup(long groupId) {
        return QChatKitGroupCache.isCached(groupId);
    }

    public static boolean isLoadCachCompleted() {
        return CACHE_STATUS_LOAD_SUCCESS == mCacheStatus;
    }

    /**
     * True when the marker starts with today's date and has at least one character after it. A
     * marker equal to the bare date, or an empty one, counts as stale.
     */
    private static boolean isTodayCache(String cache, String todayDate) {
        int todaySize = todayDate.length();
        if (cache.length() <= todaySize) {
            return false;
        }
        try {
            String cacheDate = cache.substring(0, todaySize);
            return todayDate.equals(cacheDate);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Rejects an empty id and an uninitialized SDK. Calling again with the current user returns
     * true without doing anything else. For a new user it logs in and starts push. It then
     * connects with a cached token if one is still valid, or fetches a new token first.
     */
    public synchronized static boolean login(final String userID) {
        Logger.i(TAG, "login start userId:" + userID);
        if (TextUtils.isEmpty(userID)) {
            return false;
        }
        if (!checkIsInit()) {
            Logger.i(TAG, "when login , sdk not init");
            return false;
        }
        String currentUser = QChatAgent.getInstance().getUserId();
        if (userID.equals(currentUser)) {
            Logger.i(TAG, "login same userId:" + userID);
            return true;
        }
        // The sender is obtained before doLogin, so asyncSendMsg can use it once login returns.
        mSender = MsgSender.getInstance();
        QChatAgent.getInstance().setDebugMode(AppCommonHelper.getAppIsDebug());
        doLogin(userID);
        initPush();
        Context appCon = QChatKitAgent.getAppContext();
        String token = QChatKitAgent.getLonkLinkToken(appCon, userID);
        if (!TextUtils.isEmpty(token)) {
            syncAllAndConnect(token, userID);
        } else {
            updateLongLinkToken(userID);
        }
        return true;
    }

    /**
     * Tears down push, the SDK agent and the sender in that order. The manager fields and the
     * cache status keep their values until the next doLogin replaces them.
     */
    public static void logout() {
        QPushAgent.logout(getAppContext());
        QChatAgent.getInstance().destroy();
        if (null != mSender) {
            mSender.destroy();
        }
    }

    public static void recall(long gid, final long msgTime, final String msgId, int chatType, final QChatCallback callback) {

        final String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.recall(gid, traceId, msgTime, msgId, chatType, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                CallbackUtils.onSuccess(callback, response);
            }
        });
    }

    public static void recoverAdmin(long groupId, long uid, final QChatCallback callback) {
        AsyncNetHelper.recoverAdmin(groupId, uid, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                CallbackUtils.onSuccess(callback, response);
            }
        });
    }

    /**
     * Returns false only for null. A listener that is already registered is kept once and still
     * yields true.
     */
    public static boolean registConversationChangedListener(ConversationChangedListener listener) {
        Logger.i(TAG, "registConversationChangedListener start listener :" + listener);
        if (null == listener) {
            return false;
        }
        synchronized (mConversationChangedListenerLock) {
            if (mConversationChangedListeners.contains(listener)) {
                return true;
            }
            mConversationChangedListeners.add(listener);
        }
        return true;
    }

    /**
     * Uses mChatMgr directly, relying on the login check to mean that doLogin has set it.
     */
    public static void registDeleteMessageListener(
            Long conversationId, DeleteMessageListener listener) {
        if (!checkLogin(null)) {
            return;
        }
        if (null == listener) {
            return;
        }
        mChatMgr.registDeleteMessageListener(conversationId, listener);
    }

    public static void registGroupInfoChangeListener(GroupInfoChangeListener listener) {
        if (null != mGrpMgr) {
            mGrpMgr.registGroupInfoChangeListener(listener);
        }
    }

    public static void registNewMessageListener(
            Long conversationId, NewMessageListener.FilterType filterType, NewMessageListener listener) {
        if (!checkLogin(null)) {
            return;
        }
        if (null == listener) {
            return;
        }
        if (null != mChatMgr) {
            mChatMgr.registNewMessageListener(
                    conversationId, NewMessageListener.FilterType.Any, listener);
        }
    }

    /**
     * A listener already present is not added again. Null is not rejected here, but dispatch skips
     * it.
     */
    public static void registQuitGroupListeners(QuitGroupListener listener) {
        synchronized (mQuitGroupListenerLock) {
            if (quitGroupListeners.contains(listener)) {
                return;
            }
            quitGroupListeners.add(listener);
        }
    }

    public static void registRecallMessageListener(
            Long conversationId, RecallMessageListener listener) {
        if (!checkLogin(null)) {
            return;
        }
        if (null == listener) {
            return;
        }
        if (null != mChatMgr) {
            mChatMgr.registRecallMessageListener(conversationId, listener);
        }
    }

    /**
     * Cuts the first ':gid' item out of a marker. With D:42:7 and group 42, the item starts right
     * after D and ends three characters later, leaving D:7.
     */
    private static String removeItem(String cache, long groupId) {
        String item = genSearchItem(groupId);
        int startIndex = cache.indexOf(item);
        int endIndex = startIndex + item.length();
        int length = cache.length();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(cache.substring(0, startIndex));
            // When the item ends the string, nothing follows it to append. When the item is
            // absent, indexOf gives -1, substring throws, and the catch returns an empty string.
            if (endIndex < length) {
                sb.append(cache.substring(endIndex, length));
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * Parses the grab result from the raw reply without decryption. Null replies and null
     * callbacks are handled as in the other red bag calls.
     */
    public static void robRedBag(String redBagId, int redBagType, int offset, String from, final QChatCallback callback) {
        AsyncNetHelper.robRedBag(redBagId, redBagType, offset, from, new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                LivingLog.logWarning("redbag","--robRedBag--errno:"+ errno +",msg:"+ msg);
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                LivingLog.logWarning("redbag","--robRedBag--res:"+response);
                if(null == callback) {
                    return;
                }
                if(null != response) {
                    EncryptBean<DialolgGrabBean> bean = new EncryptBean<>();
                    DialolgGrabBean pbean = bean.parseStringNoDecrypt(response, DialolgGrabBean.class);
                    callback.onSuccess(pbean);
                }else {
                    onFailure(null, -1,null,null);
                }
            }
        });
    }

    /**
     * A match at index 0 is not counted. The markers written by the set methods always begin with
     * a date, so a real item starts later.
     */
    private static boolean search(String cache, long groupId) {
        String item = genSearchItem(groupId);
        int startIndex = cache.indexOf(item);
        if (startIndex > 0) {
            return true;
        }
        return false;
    }

    /**
     * Only group chats are sent. AT messages add their at-user ids, and text or AT bodies supply
     * their iceBreak value; any other body sends 0.
     */
    static void sendMsgToServer(Message msg, QChatCallback callback) {
        Logger.i(TAG, "dbgmsg asyncSendMsg start traceId: " + msg.getTraceId());
        String content = MessageUtils.getMessageContentToSend(msg.getType(), msg.getBody());
        String contentBin = MessageUtils.getMessageContentBinToSend(msg.getType(), msg.getBody());
        if (Message.ChatType.GroupChat == msg.getChatType()) {
            String atUserIds = "";
            if (Message.Type.AT == msg.getType()) {
                atUserIds = ((AtMessageBody) msg.getBody()).getAtUserIds();
            }
            int iceBreak = 0;
            if(msg.getBody() instanceof TextMessageBody) {
                iceBreak = ((TextMessageBody)msg.getBody()).iceBreak;
            }else if(msg.getBody() instanceof AtMessageBody) {
                iceBreak = ((AtMessageBody)msg.getBody()).iceBreak;
            }
            sendMsgToServer(msg.getTo().getId(), msg.getTraceId(),
                    msg.getType().getValue(), content, contentBin, atUserIds, iceBreak, callback);
        }
    }

    /**
     * expire is in seconds and is stored as an absolute time in milliseconds. With expire 7200,
     * the token counts as valid until now plus 7,200,000 ms.
     */
    static void setLongLinkToken(Context appCon, String userID, String token, int expire) {
        SPUtils.setString(appCon, userID, SP_KEY_LONG_LINK_TOKEN, token);
        long _cur = System.currentTimeMillis();
        long expireTime = _cur + expire * 1000;
        SPUtils.setLong(appCon, userID, SP_KEY_LONG_LINK_TOKEN_EXPIRED_TIME, expireTime);
    }

    /**
     * Records today's date for the user under the last-full-sync key.
     */
    static void setSyncAllLastDate(Context appCon, String UserID) {
        String todayDate = CommonUtils.convDate(System.currentTimeMillis());
        SPUtils.setString(appCon, UserID, SP_KEY_SYNC_ALL_LAST_DATE, todayDate);
    }

    /**
     * Appends ':gid' to today's marker, or starts a new marker for today when the stored one is
     * from another day or empty. With date D and an empty marker, group 42 gives D:42, and adding
     * 7 then gives D:42:7. A group added twice appears twice.
     */
    static void setSyncedGroupInfo(Context appCon, long groupId) {
        final String SYN_MARK = SP_KEY_SYNC_GROUP_INFO;
        synchronized (SYN_MARK) {
            if (null == mSyncGroupInfoCache) {
                mSyncGroupInfoCache = SPUtils.getString(appCon, SP_KEY_SYNC_GROUP_INFO, "");
            }
            String todayDate = CommonUtils.convDate(System.currentTimeMillis());
            if (!isTodayCache(mSyncGroupInfoCache, todayDate)) {
                mSyncGroupInfoCache = todayDate + genSearchItem(groupId);
            } else {
                mSyncGroupInfoCache = mSyncGroupInfoCache + genSearchItem(groupId);
            }
            SPUtils.setString(appCon, SP_KEY_SYNC_GROUP_INFO, mSyncGroupInfoCache);
        }
    }

    /**
     * Same scheme as setSyncedGroupInfo, for member lists. The private member fetch calls it on
     * every server reply.
     */
    static void setSyncedGroupMember(Context appCon, long groupId) {
        final String SYN_MARK = SP_KEY_SYNC_GROUP_MEMBER;
        synchronized (SYN_MARK) {
            if (null == mSyncGroupMemberCache) {
                mSyncGroupMemberCache = SPUtils.getString(appCon, SP_KEY_SYNC_GROUP_MEMBER, "");
            }
            String todayDate = CommonUtils.convDate(System.currentTimeMillis());
            if (!isTodayCache(mSyncGroupMemberCache, todayDate)) {
                mSyncGroupMemberCache = todayDate + genSearchItem(groupId);
            } else {
                mSyncGroupMemberCache = mSyncGroupMemberCache + genSearchItem(groupId);
            }
            SPUtils.setString(appCon, SP_KEY_SYNC_GROUP_MEMBER, mSyncGroupMemberCache);
        }
    }

    /**
     * connect runs after the group list sync whether that sync succeeds or fails. Only success
     * records the sync date.
     */
    private static void syncAllAndConnect(final String llToken, final String userID) {
        if (getNeedSyncAll(QChatKitAgent.getAppContext(), userID)) {
            asyncGetGroupList(CommonUtils.str2long(userID), new QChatCallback() {
                @Override
                public void onError(int errno, String errmsg) {
                    doNext();
                }

                @Override
                public void onSuccess(Object data) {
                    setSyncAllLastDate(QChatKitAgent.getAppContext(), userID);
                    doNext();
                }

                private void doNext() {
                    connect(llToken);
                }
            });
        } else {
            connect(llToken);
        }
    }

    /**
     * Offline, it returns every stored group. Online, it parses created and joined groups, starts
     * a merge without waiting for it, and returns the parsed list at once. Unlike
     * asyncGetGroupList, it neither sets NORMAL status nor syncs members.
     */
    public static void testAsyncGetGroupList(long userId, final QChatCallback callback) {
        if (!checkLogin(callback)) {
            return;
        }
        if (!com.qihoo.qchatkit.utils.CommonUtils.isNetWorkConnected(QChatKitAgent.getAppContext())) {
            if (null != mGrpMgr) {
                mGrpMgr.asyncGetAllGroup(callback);
            }
            return;
        }
        AsyncNetHelper.getGroupList(0, new NetActionListener() {

            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "getGroupList onResponse data:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    List<QHGroup> allGroup = new ArrayList<>();
                    JSONArray jarrCrate = jobj.optJSONArray("created");
                    if (null != jarrCrate && jarrCrate.length() > 0) {
                        for (int i = 0; i < jarrCrate.length(); i++) {
                            JSONObject jobjGrp = jarrCrate.getJSONObject(i);
                            allGroup.add(genQHGroup(jobjGrp));
                        }
                    }
                    JSONArray jarrJoin = jobj.optJSONArray("joined");
                    if (null != jarrJoin && jarrJoin.length() > 0) {
                        for (int i = 0; i < jarrJoin.length(); i++) {
                            JSONObject jobjGrp = jarrJoin.getJSONObject(i);
                            allGroup.add(genQHGroup(jobjGrp));
                        }
                    }
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncMergeGroupInfos(userId, allGroup, null);
                    }
                    callback.onSuccess(allGroup);
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }
        });
    }

    /**
     * Returns false only for null, and true whether or not the listener was registered.
     */
    public static boolean unregistConversationChangedListener(ConversationChangedListener listener) {
        Logger.i(TAG, "unregistConversationChangedListener start listener :" + listener);
        if (null == listener) {
            return false;
        }
        synchronized (mConversationChangedListenerLock) {
            if (!mConversationChangedListeners.contains(listener)) {
                return true;
            }
            mConversationChangedListeners.remove(listener);
        }
        return true;
    }

    public static void unregistDeleteMessageListener(
            Long conversationId, DeleteMessageListener listener) {
        if (!checkLogin(null)) {
            return;
        }
        if (null == listener) {
            return;
        }
        mChatMgr.unregistDeleteMessageListener(conversationId, listener);
    }

    public static void unregistGroupInfoChangeListener(GroupInfoChangeListener listener) {
        if (null != mGrpMgr) {
            mGrpMgr.unregistGroupInfoChangeListener(listener);
        }
    }

    public static void unregistNewMessageListener(
            Long conversationId, NewMessageListener.FilterType filterType, NewMessageListener listener) {
        if (!checkLogin(null)) {
            return;
        }
        if (null == listener) {
            return;
        }
        if (null != mChatMgr) {
            mChatMgr.unregistNewMessageListener(
                    conversationId, NewMessageListener.FilterType.Any, listener);
        }
    }

    public static void unregistQuitGroupListeners(QuitGroupListener listener) {
        synchronized (mQuitGroupListenerLock) {
            if (!quitGroupListeners.contains(listener)) {
                return;
            }
            quitGroupListeners.remove(listener);
        }
    }

    public static void unregistRecallMessageListener(
            Long conversationId, RecallMessageListener listener) {
        if (!checkLogin(null)) {
            return;
        }
        if (null == listener) {
            return;
        }
        if (null != mChatMgr) {
            mChatMgr.unregistRecallMessageListener(conversationId, listener);
        }
    }

    /**
     * Asks the server for a token. A non-empty one is saved with its expiry and followed by a sync
     * and connect. On failure, connect is called with an empty token. An empty token in a
     * successful reply ends the chain without connecting.
     */
    private static void updateLongLinkToken(final String userID) {
        String traceId = CommonUtils.genTraceId();
        AsyncNetHelper.getLongLinkToken(SDK_VERSION, traceId, new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                Logger.i(TAG, "getLongLinkToken onFailure errno:" + errno + ", msg:" + msg);
                QChatKitAgent.connect("");
            }

            @Override
            public void onResponse(String response) {
                // the response carries the long link token, so it is not logged
                Logger.i(TAG, "getLongLinkToken onResponse");
                try {
                    JSONObject jobj = new JSONObject(response);
                    String token = jobj.optString("token");
                    int expire = jobj.optInt("expire");
                    if (TextUtils.isEmpty(token)) {
                        return;
                    }
                    QChatKitAgent.setLongLinkToken(QChatKitAgent.getAppContext(), userID, token, expire);
                    QChatKitAgent.syncAllAndConnect(token, userID);
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }
        });
    }

    /**
     * Reports -9998 with 'sdk not login' through CallbackUtils when the SDK is not both
     * initialized and logged in.
     */
    private static boolean checkLogin(final QChatCallback callback) {
        boolean loginFlag = checkLogin();
        if (loginFlag) {
            return true;
        } else {
            CallbackUtils.onError(callback, -9998, "sdk not login");
        }
        return false;
    }

    /**
     * Page and size become an offset: page 1 of 400 is offset 0, and page 2 would be 400. Members
     * and profiles are parsed and the profiles stored. The current user's active mark and role are
     * copied into UserCache, and the member list is saved. The callback gets the save's result.
     */
    private static void asyncGetGroupMembers(final long groupId, long updateTime, int page, int pageSize, final QChatCallback callback) {
        if (groupId <= 0 || page <= 0 || pageSize <= 0) {
            CallbackUtils.onError(callback, -9901, "invalid params");
            return;
        }
        Logger.i(TAG, "asyncGetGroupMembers from net");
        AsyncNetHelper.getGroupMembers(groupId, updateTime, (page - 1) * pageSize, pageSize, "", new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                // The member marker is written as soon as a reply arrives, before the body is
                // parsed.
                setSyncedGroupMember(QChatKitAgent.getAppContext(), groupId);
                Logger.i(TAG, "asyncGetGroupMembers onResponse data:" + response);
                try {
                    JSONObject jobj = new JSONObject(response);
                    String selfUid = UserUtilsLite.getUid();
                    JSONArray jarr = jobj.optJSONArray("members");
                    List<BizUser> bizUsers = new ArrayList<>();
                    List<QHGroupMember> memberList = new ArrayList<>();
                    // A reply without a 'members' array fails on jarr.length() and is reported as
                    // -9002 by the catch below.
                    for (int i = 0; i < jarr.length(); i++) {
                        JSONObject mbObj = jarr.optJSONObject(i);
                        BizUser user = genBizUser(mbObj);
                        if (null != user) {
                            bizUsers.add(user);
                        }
                        // A null JSON entry makes both the user and the member null, so that slot
                        // adds nothing to the member list.
                        QHGroupMember mb = genQHGroupMember(groupId, user, mbObj);
                        if (null != mb) {
                            // The current user is matched by the app's uid string against the
                            // member id's decimal form.
                            if (TextUtils.equals(selfUid, String.valueOf(mb.getUserId()))) {
                                UserCache.setActiveMark(groupId, mb.getActiveMarkInfo());
                                UserCache.setRole(groupId, mb.getRole());
                            }
                            memberList.add(mb);
                        }
                    }
                    Logger.i(TAG, "asyncGetGroupMembers onResponse memberList is :" + memberList.size());
                    if (null != mUserMgr) {
                        mUserMgr.updateUserInfos(bizUsers, null);
                    }
                    if (null != mGrpMgr) {
                        mGrpMgr.asyncUpdateGroupMembers(memberList, callback);
                    }
                } catch (Throwable t) {
                    onFailure(t, -9002, "exception:" + t.getMessage(), null);
                }
            }
        });
    }

    private static void sendMsgToServer(long gid, String traceId, int msgType, String content, String contentBin,
                                        String atUserIds, int iceBreak, final QChatCallback callback) {
        Logger.i(TAG, "dbgmsg asyncSendGroupMsg start traceId: " + traceId + ",gid:" + gid + ", msgType:" + msgType + " , content:" + content);
        // A non-positive group id or message type, or an empty trace id or content, is rejected
        // with -9901 before any request is made.
        if (gid <= 0 || TextUtils.isEmpty(traceId) || msgType <= 0 || TextUtils.isEmpty(content)) {
            if (null != callback) {
                callback.onError(-9901, "invalid params");
            }
            return;
        }
        AsyncNetHelper.sendMsg(gid, traceId, msgType, content, contentBin, atUserIds, SDK_VERSION, iceBreak, new NetActionListener() {
            @Override
            public void onFailure(Throwable e, int errno, String msg, Object extra) {
                CallbackUtils.onError(callback, errno, msg);
            }

            @Override
            public void onResponse(String response) {
                Logger.i(TAG, "asyncSendMsg onResponse data:" + response);
                callback.onSuccess(response);
            }
        });
    }

    //回调接口:消息状态发生变化
    public interface MsgStatusCallback {
        /**
         * Given to MsgSender through asyncSendMsg and called with the message whose status
         * changed.
         */
        void onMsgStatusChanged(Message msg);
    }

    /**
     * Receives the operator id of each quit notice, before the local group data changes.
     */
    public interface QuitGroupListener {
        void onQuit(String UserId);
    }
}
