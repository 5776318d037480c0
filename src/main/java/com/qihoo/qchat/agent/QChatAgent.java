/*
 * Receives chat data pushed over a long-lived connection and applies it to the local database, the
 * conversation counters and the registered listeners, through one instance shared by the whole
 * process. init() must run first to set up the connection layer. login() then creates the save
 * executor and the chat, conversation, group, user and contacts managers, and connectIM() fetches
 * gateway data and logs in on the long link. Push packets arrive in the inner callback, are parsed
 * there, and are handed to a single-thread executor, which sorts group messages into plain,
 * recall, check and video-check batches and applies each batch in a fixed order. The
 * filtered-conversation set and the mLogoutLock flag are shared by these paths; destroy() sets the
 * flag, tears down the chat, conversation, group and user managers and the save executor, and
 * clears the filter set and the user id.
 */
package com.qihoo.qchat.agent;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.config.GlobalConfig;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchat.conversation.ConversationManager;
import com.qihoo.qchat.group.QHGroupManager;
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.ConversationUpdateInfo;
import com.qihoo.qchat.model.HistoryQHGroup;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.NoticeMessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QChatConnectErrorCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.ReCallMessageBody;
import com.qihoo.qchat.model.VideoCheckMessageBody;
import com.qihoo.qchat.net.longlink.LongLinkManager;
import com.qihoo.qchat.net.longlink.LonglinkCallback;
import com.qihoo.qchat.net.longlink.UserInfo;
import com.qihoo.qchat.proto.nano.Qchat;
import com.qihoo.qchat.saver.SaveExecutor;
import com.qihoo.qchat.user.UserCache;
import com.qihoo.qchat.user.UserManager;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchat.utils.TimerUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QChatAgent {
    
    /**
     * One listener per conversation id, used for messages sent by the current user.
     * checkSelfSendMsg updates the stored message only when onReceivedSelfMsg returns true, and
     * notifyMessageAdapter calls notifyDataChanged.
     */
    public interface OnReceiveSelfMsgListener {
        
        public boolean onReceivedSelfMsg(Message message);
        
        public void notifyDataChanged();
    }
    
    private final String TAG = "QChatAgent";

    /**
     * Set by init() and cleared by destroy(). checkIsInit, login and connectIM all refuse to
     * proceed while it is false.
     */
    private boolean mInited = false;
    /**
     * Stays null until login() sets it and destroy() clears it. While it is null, getUserId()
     * returns the string "null" and isLogined() returns false.
     */
    private String mCurUserId = null;
    /**
     * Preference key under which doUnCheckMessage stores the text of a check message. Each new
     * non-empty text overwrites the previous one.
     */
    public static final String GROUPCHAT_VOICE_UNCHECK = "groupchat_voice_uncheck";
    /**
     * The five manager fields are created together in login() and stay null before it, which is
     * why most call sites test them for null first.
     */
    protected ChatManagerImpl mChatMgr;
    protected ConversationManagerImpl mConversationMgr;
    protected QHGroupManagerImpl mGroupMgr;
    protected UserManagerImpl mUserMgr;
    protected ContactsManagerImpl mContactsMgr;
    /**
     * Database access object, created in login(). The recall, check and read-update paths call it
     * without a null check, so they depend on login() having run.
     */
    protected SaveExecutor mSaveExecutor = null;
    /**
     * Every push batch, fetch request and asyncRun task runs on this one thread. Batches are
     * therefore applied one at a time, in the order they were queued.
     */
    protected ExecutorService mExecutor = ShadowExecutors
            .newOptimizedSingleThreadExecutor("\u200bcom.qihoo.qchat.agent.QChatAgent");
    /**
     * Message ids most recently requested from the server. receiveMsg skips a fetch when the new
     * ids compare equal to these, and a reconnect resets the field to null so the first fetch
     * afterwards is not skipped.
     */
    private Qchat.MsgIds mLastMsgIds;
    /**
     * Created lazily by getInstance(). The managers receive this reference in login().
     */
    private static QChatAgent mInstance;
    /**
     * Set by destroy() and cleared by login(). Tasks test it both when they are queued and when
     * they run, so work queued before destroy() does nothing once destroy() has run.
     */
    private boolean mLogoutLock = false;
    /**
     * Conversations whose incoming group messages go to group-notice listeners instead of being
     * saved and counted. An id is added on a kick or quit aimed at the current user, and removed
     * when the current user joins again.
     */
    private HashSet<Long> mFilterConversationIds = new HashSet<Long>();
    /**
     * Stored by connectIM. The only call on it is for login status action 1.
     */
    private QChatConnectErrorCallback mLoginErrorCallback;
    /**
     * Listeners are held through weak references, keyed by conversation id. Registering a listener
     * for an id replaces the one registered before it.
     */
    private final LongSparseArray<WeakReference<OnReceiveSelfMsgListener>> onReceivedSelfMsgListenerMap = new LongSparseArray<WeakReference<QChatAgent.OnReceiveSelfMsgListener>>();

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static QChatAgent getInstance() {
        if (null == mInstance) {
            mInstance = new QChatAgent();
        }
        return mInstance;
    }

    /**
     * A null id is ignored, and adding an id that is already present changes nothing because the
     * ids are kept in a set.
     */
    protected void addFilterConversationId(Long conversationid) {
        if (conversationid == null) {
            return;
        }
        synchronized (mFilterConversationIds) {
            if (mFilterConversationIds == null) {
                mFilterConversationIds = new HashSet<Long>();
            }
            mFilterConversationIds.add(conversationid);
        }
    }

    /**
     * Replaces any listener already registered for this conversation. The listener can be
     * garbage-collected while still registered.
     */
    public void addOnReceiveSelfMsgListener(long conversationId, OnReceiveSelfMsgListener listener) {
        synchronized (onReceivedSelfMsgListenerMap) {
            onReceivedSelfMsgListenerMap.put(conversationId, new WeakReference<QChatAgent.OnReceiveSelfMsgListener>(listener));
        }
    }

    /**
     * The runnable joins the same serial queue as push handling, so it runs only after every batch
     * queued before it.
     */
    public void asyncRun(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /**
     * Returns true when a group message should go only to group-notice listeners, without being
     * saved or counted. Notice messages can also add their conversation to the filter set or
     * remove it. Example: a KICK notice with isToMe() true adds its conversation, and the notice
     * itself is filtered unless isToMeOrAdmin() returns true.
     */
    private boolean checkFilterNormalConversation(Message data) {
        if (data == null) {
            return false;
        }
        long conversationId = data.getConversationId();
        // Messages with a zero or negative conversation id are never filtered and never touch the
        // set.
        if (conversationId <= 0) {
            return false;
        }
        if (Message.Type.NOTICE == data.getType()) {

            try {
                NoticeMessageBody noticeMessageBody = (NoticeMessageBody) data
                        .getBody();
                QHGroup.Action action = noticeMessageBody.getAction();
                if (QHGroup.Action.JOIN == action) {
                    // The operator id is compared with getUserId(), which is the string "null"
                    // before login. When the current user rejoins, the id leaves the set, so later
                    // messages from that group are saved again.
                    if (getInstance().getUserId().equals(
                            noticeMessageBody.getOperatorId())) {
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds != null) {
                                mFilterConversationIds
                                        .remove(conversationId);
                            }
                        }
                    }
                } else if (QHGroup.Action.NEWER_JOIN_NOTICE == action) {
                    if (getInstance().getUserId().equals(
                            noticeMessageBody.getOperatorId())) {
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds != null) {
                                mFilterConversationIds
                                        .remove(conversationId);
                            }
                        }
                    }
                } else if (QHGroup.Action.KICK == action) { // 被踢出 或者 管理员踢出
                    // Once the id is in the set, the set lookup at the end filters every later
                    // non-notice message from this conversation.
                    if (noticeMessageBody.isToMe()) {
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds == null) {
                                mFilterConversationIds = new HashSet<Long>();
                            }
                            mFilterConversationIds.add(conversationId);
                        }
                    }
                    return !noticeMessageBody.isToMeOrAdmin(conversationId);
                } else if (QHGroup.Action.QUIT == action) {
                    if (noticeMessageBody.isToMe()) {
                        synchronized (mFilterConversationIds) {
                            if (mFilterConversationIds == null) {
                                mFilterConversationIds = new HashSet<Long>();
                            }
                            mFilterConversationIds.add(conversationId);
                        }
                    }
                    // A quit notice is filtered only when it targets the current user and that
                    // user is not the owner. The owner quitting still gets the notice saved and
                    // counted.
                    if (noticeMessageBody.isToMe()
                            && !noticeMessageBody.isOwner()) {
                        return true;
                    }
                    return false;
                } else if (QHGroup.Action.DISSOLVE_GROUP == action) {
                    // When the group is dissolved for the current user, the local conversation is
                    // deleted. The dissolve notice itself is filtered in every case.
                    if (noticeMessageBody.isToMe()) {
                        if (mConversationMgr != null) {
                            mConversationMgr.deleteConversation(
                                    conversationId,
                                    Conversation.ConversationType.Normal, null);
                        }
                    }
                    return true;
                } else if (QHGroup.Action.APPLY_JOIN_GROUP == action) {
                    return true;
                } else if (QHGroup.Action.RENAME == action) {
                    // Rename, owner change, admin grant and revoke, and status-change notices
                    // return false before the set lookup, so they are saved even when their
                    // conversation is filtered.
                    return false;
                } else if (QHGroup.Action.EXCHANGE_OWNER == action) {
                    return false;
                } else if (QHGroup.Action.GRANT_ADMIN == action) {
                    return false;
                } else if (QHGroup.Action.RECOVER_ADMIN == action) {
                    return false;
                } else if (QHGroup.Action.ACTIVE_STATUS_CHANGE == action) {
                    return false;
                }
            } catch (Throwable e) {
            }
        }
        // Reached by non-notice messages, by join notices, by actions not listed above, and by any
        // exception thrown in the notice branch. These messages are filtered only when their
        // conversation is in the set.
        synchronized (mFilterConversationIds) {
            if (mFilterConversationIds != null
                    && !mFilterConversationIds.isEmpty()) {
                if (mFilterConversationIds.contains(conversationId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reports code -999 to the callback, if one is given, when init() has not run.
     */
    private boolean checkIsInit(QChatCallback callback) {
        if (isInited()) {
            return true;
        }
        if (callback != null) {
            callback.onError(-999, "sdk not init");
        }
        Logger.i(TAG, "need init()");
        return false;
    }

    /**
     * Works only on messages whose sender matches UserUtilsLite.getUid(), compared as strings;
     * mCurUserId is not used for this check. It caches the sender's active mark and role for the
     * conversation, then rewrites the stored message if the conversation's listener returns true.
     * Images whose pic_type is local_gif are skipped entirely.
     */
    private void checkSelfSendMsg(Message data) {
        if (data == null) {
            return;
        }
        if (data.getBody() instanceof ImageMessageBody) {
            String type = ((ImageMessageBody) data.getBody()).getPic_type();
            if ("local_gif".equals(type)) {
                return;
            }
        }
        BizUser bizUser = data.getFrom();
        if (bizUser == null) {
            return;
        }
        String userId = String.valueOf(bizUser.getUserId());
        String selfUserId = UserUtilsLite.getUid();
        if (!TextUtils.equals(userId, selfUserId)) {
            return;
        }
        UserCache.setActiveMark(data.getConversationId(),
                data.getActiveMark());
        UserCache.setRole(data.getConversationId(), data.getRole());
        QChatAgent.OnReceiveSelfMsgListener receiver = getOnReceiveSelfMsgListener(
                data.getConversationId());

        if (receiver == null) {
            return;
        }
        if (!receiver.onReceivedSelfMsg(data)) {
            return;
        }
        if (mChatMgr == null) {
            return;
        }
        mChatMgr.updateMessage(data);
    }

    /**
     * Each video-check message names, by server id, an earlier message in the same conversation.
     * That earlier message is marked rubbish, deleted from the database, posted on the event bus
     * and reported to delete listeners, and its unread and at-me counts are taken back. Example:
     * two checks hitting two unread messages in one conversation share one info object, whose
     * unread count is decremented twice.
     */
    private void doCheckVideoMessage(List<Message> messageList) {
        if (messageList == null || messageList.size() == 0) {
            return;
        }
        long selfId = CommonUtils
                .str2long(QChatAgent.getInstance().getUserId());
        Map<Long, ConversationUpdateInfo> infoMap = new HashMap<Long, ConversationUpdateInfo>();
        for (Message message : messageList) {
            long conversationId = message.getConversationId();
            // The cast holds because only messages typed VIDEO_CHECK are put in this list by
            // doGroupMsgResponse.
            long checkVideoMsgId = ((VideoCheckMessageBody) message.getBody())
                    .getMsgSvrId();
            Message oldMessage = null;
            if (mChatMgr != null) {
                oldMessage = mChatMgr.queryMessage(conversationId,
                        checkVideoMsgId);
            }
            if (oldMessage != null) {
                oldMessage.setRubbish(true);
                if (mSaveExecutor != null) {
                    mSaveExecutor.deleteMessage(oldMessage.getMsgId());
                }
                EventBusManager.getInstance().getBus().post(oldMessage);
                if (mChatMgr != null) {
                    mChatMgr.dispatchDeleteMessageListener(oldMessage);
                }
                // Conversation info is created only when the target message was found, so a check
                // that finds nothing leaves its conversation untouched.
                ConversationUpdateInfo info = infoMap.get(conversationId);
                if (info == null) {
                    info = new ConversationUpdateInfo(conversationId);
                    infoMap.put(conversationId, info);
                }
                if (MessageUtils.isUnreadMsg(oldMessage)) {
                    info.decUnReadCount();
                }
                if (MessageUtils.isAtMeMsg(oldMessage, selfId)) {
                    info.decAtMeCount();
                }
            } else {
                LivingLog.logWarning("updateMessageisAvailable",
                        "数据库中没有被撤回消息" + message.toString());
            }
        }
        TimerUtils
                .start("doGroupMsgResponse -- updateNormalConversation");
        Message lastMessage;
        // The last message is read back from the database after the deletes, so the conversation
        // summary no longer points at a removed message.
        for (ConversationUpdateInfo info : infoMap.values()) {
            lastMessage = null;
            if (mSaveExecutor != null) {
                lastMessage = mSaveExecutor.queryLastMsg(info.getConversationId());
            }
            if (lastMessage != null) {
                info.updateLastMsg(lastMessage);
            }
            if (mConversationMgr != null) {
                mConversationMgr.updateNormalConversation(info);
            }
        }
        TimerUtils.stop();
    }
    
    /**
     * Returns false for a null or empty array and true otherwise, however many messages were
     * actually saved. The array is split into batches handled in this order: plain messages, group
     * notices, recalls, check messages, then video checks.
     */
    private boolean doGroupMsgResponse(Qchat.Msg[] groupMsgArr) {
        if (groupMsgArr == null || groupMsgArr.length == 0) {
            return false;
        }
        // Uses the sendTime of the final array element. Math.max keeps lastMsgTime from moving
        // backwards when an older batch arrives.
        GlobalConfig.lastMsgTime = Math.max(GlobalConfig.lastMsgTime,
                groupMsgArr[groupMsgArr.length - 1].sendTime);
        long selfId = CommonUtils.str2long(getInstance().getUserId());
        List<Message> saveGroupMsgList = new ArrayList<Message>();
        List<Message> recallMessageList = new ArrayList<Message>();
        List<Message> checkVideoMessageList = new ArrayList<Message>();
        List<Message> groupNoticeList = new ArrayList<Message>();
        Map<Long, BizUser> bizUserMap = new HashMap<Long, BizUser>();
        Map<Long, ConversationUpdateInfo> infoMap = new HashMap<Long, ConversationUpdateInfo>();

        List<Qchat.Msg> uncheckMessageList = new ArrayList<Qchat.Msg>();
        LivingLog.logDebug("updateMessageisAvailable", "收到消息列表---Qchat.Msg[]大小---size==" + groupMsgArr.length);
        for (Qchat.Msg groupMsg : groupMsgArr) {
            if (groupMsg == null) {
                continue;
            }

            LivingLog.logDebug("updateMessageisAvailable", "type===" + groupMsg.msgType
                    + "   groupMsgId==" + groupMsg.groupMsgId + "      m===" +
                    groupMsg.content);
            // Check packets stay in their raw form and are handled by doUnCheckMessage only after
            // the rest of the batch has been saved.
            if (groupMsg.msgType == Message.Type.CHECK.getValue()) {
                uncheckMessageList.add(groupMsg);
                continue;
            }

            Message message = MessageUtils.getMessage(groupMsg,
                    Message.ChatType.GroupChat);
            if (message == null) {
                continue;
            }
            message.isNewMsg = true;

            LivingLog.logDebug("updateMessageisAvailable", "message===" + message.toString());
            //针对自己发的群图片消息
            checkSelfSendMsg(message);
            long conversationId = message.getConversationId();
            // Recall and video-check messages are taken out before the filter check, so they are
            // processed even in filtered conversations.
            if (isRecallMessageType(message)){
                recallMessageList.add(message);
                continue;
            }

            if (Message.Type.VIDEO_CHECK == message.getType()) {
                checkVideoMessageList.add(message);
                continue;
            }
            if (checkFilterNormalConversation(message)) {
                groupNoticeList.add(message);
                continue;
            }
            // Info is created for every unfiltered conversation, including those whose messages
            // cannot be saved, so updateNormalConversation still runs for them.
            ConversationUpdateInfo info = infoMap.get(conversationId);
            if (info == null) {
                info = new ConversationUpdateInfo(conversationId);
                infoMap.put(conversationId, info);
            }
            // A notice is recorded in the info and queued for group listeners here, and can also
            // be saved below if canSaveDBMsg accepts it.
            if (Message.Type.NOTICE == message.getType()) {
                info.addNotice(message);
                groupNoticeList.add(message);
            }

            if (MessageUtils.canSaveDBMsg(message)) {
                BizUser bizUser = message.getFrom();
                if (bizUser != null) {
                    // Only senders with a non-empty nickname are passed to the user manager. A
                    // later message from the same id overwrites the earlier entry.
                    if (!TextUtils.isEmpty(bizUser.getNickname())) {
                        bizUserMap.put(bizUser.getId(), bizUser);
                    }
                }
            	
            	// While a screen is listening to this conversation, the message is marked read
            	// before it is saved and before the unread check below.
            	if (mChatMgr != null && mChatMgr.isListeningNewMsg(conversationId)) {
                	message.setReadType(Message.ReadType.READ);
                }
                saveGroupMsgList.add(message);
                info.updateLastMsg(message);
                if (MessageUtils.isUnreadMsg(message)) {
                    info.incUnreadCount();
                }
                if (MessageUtils.isAtMeMsg(message, selfId)) {
                    info.incAtMeCount();
                }
            }
        }
        // Users are updated first, then messages are saved, then conversations are updated, then
        // listeners are notified. Because recalls and checks are handled after the save, a recall
        // can find a target that arrived earlier in the same batch.
        TimerUtils
                .start("doGroupMsgResponse -- updateBizUser");
        if (mUserMgr != null) {
            mUserMgr.updateBizUser(infoMap.keySet(), bizUserMap.values());
        }
        TimerUtils.stop();
        TimerUtils
                .start("doGroupMsgResponse -- saveMessageList");
        if (mChatMgr != null) {
            // New-message listeners receive the list that saveMessageList returns, not the list
            // that was built above.
            saveGroupMsgList = mChatMgr
                    .saveMessageList(saveGroupMsgList);
        }
        TimerUtils.stop();
        TimerUtils
                .start("doGroupMsgResponse -- updateNormalConversation");
        if (mConversationMgr != null) {
            for (ConversationUpdateInfo info : infoMap.values()) {
                mConversationMgr.updateNormalConversation(info);
            }
        }
        TimerUtils.stop();
        if (mChatMgr != null) {
            mChatMgr.dispatchNewMessageListener(
                    NewMessageListener.FilterType.Group, saveGroupMsgList);
        }
        if (mGroupMgr != null) {
            for (Message m : groupNoticeList) {
                // 在这个地方 通知被踢出群 或者 退出群
                mGroupMgr.dispatchGroupNoticeChangeListener(m);
            }
        }

        doRecallMessage(recallMessageList);

        doUnCheckMessage(uncheckMessageList);

        doCheckVideoMessage(checkVideoMessageList);

        return true;
    }

    /**
     * Configures the gateway addresses, using the fallback gateway when no usable server config
     * exists and the build is not in debug mode, and then logs in. The fallback is the server that
     * the kuaiya.server setting names; with the setting unset there is none and the long link
     * connects nowhere. mGroupMgr must be set (login() called), because it is used here without a
     * null check.
     */
    private void doLoginLongLink(String token, JSONObject data) {
        Logger.i(TAG, " doLoginLongLink token : ***");
        if (!setLongLinkConfig(data)) {
            if (!GlobalConfig.isDebug) {
                Logger.i(TAG, " doLoginLongLink security ip : ***");
                android.net.Uri server = android.net.Uri.parse(String.valueOf(System.getProperty(com.bralefen.network.HttpConstant.SERVER_PROPERTY, "")));
                boolean set = !TextUtils.isEmpty(server.getHost());
                String[] longLinklocalIps = set ? new String[]{server.getHost()} : new String[0];
                String[] longLinkZonePrefixIps = new String[0];
                int[] longLinkPorts = set ? new int[]{server.getPort() > 0 ? server.getPort() : 80} : new int[0];
                LongLinkManager.config(longLinklocalIps, longLinkZonePrefixIps,
                        longLinkPorts);
            }
        }
        InitConfig config = GlobalConfig.getInitConfig();
        if (config == null) {
            Logger.i(TAG, "doLoginLongLink initConfig is null");
            return;
        }
        Logger.i(TAG,
                "LongLink login, app_id:" + config.appID + ", dev_id:"
                        + config.deviceID + ", user_id:" + getUserId() + ", token:***");
        UserInfo userInfo = new UserInfo();
        userInfo.app_id = config.appID;
        userInfo.dev_id = config.deviceID;
        userInfo.user_id = getUserId();
        userInfo.token = token;
        userInfo.dev_type = GlobalConfig.longLinkDevType;
        userInfo.sdk_ver = GlobalConfig.longLinkSDKVersion;
        LongLinkManager.onActive(mGroupMgr.getAllNormalGroupCount() > 0);
        LongLinkManager.doLogin(userInfo);
    }

    /**
     * Handles the private, group and system parts in that order. Conversation-list listeners are
     * notified once if any of the three parts was non-empty.
     */
    private void doMsgResponse(Qchat.PushMsg pushMsg) {
        if (pushMsg == null) {
            return;
        }
        // For private messages only the presence of entries is reported; the entries themselves
        // are not processed here.
        boolean privateSaved = doPrivateMsgResponse(pushMsg.privateMsg);
        Logger.i(TAG, "msg doMsgResponse privateSaved : " + privateSaved);
        LivingLog.logDebug("receivergroup", "收到群聊消息");
        TimerUtils.start("doGroupMsgResponse");
        boolean groupSaved = doGroupMsgResponse(pushMsg.groupMsg);
        TimerUtils.stop();
        Logger.i(TAG, "msg doMsgResponse groupSaved:" + groupSaved);
        boolean systemSaved = doSystemMsgResponse(pushMsg.systemMsg);
        Logger.i(TAG, "msg doMsgResponse systemSaved:" + systemSaved);
        if (privateSaved || groupSaved || systemSaved) {
            notifyConversationListChanged();
        }
    }

    /**
     * Returns true when the array has at least one entry. The entries are not read, but a true
     * result still triggers the conversation-list notification.
     */
    private boolean doPrivateMsgResponse(Qchat.Msg[] privateMsgArr) {
        if (privateMsgArr == null || privateMsgArr.length == 0) {
            return false;
        }
        return true;
    }

    /**
     * Pairs each recall notice with the stored message it names. The original is deleted and the
     * notice saved in its place, and the unread and at-me counts move from the original to the
     * notice. Example: if the original was unread and mentioned the current user, and the notice
     * is unread without a mention, unread goes -1 then +1 for a net 0, and at-me goes -1.
     */
    private void doRecallMessage(List<Message> recallMessageList) {

        long selfId = CommonUtils.str2long(QChatAgent.getInstance().getUserId());
        Map<Message, Message> recallMap = new HashMap<Message, Message>();
        Map<Long, BizUser> bizUserMap = new HashMap<Long, BizUser>();
        Map<Long, ConversationUpdateInfo> infoMap = new HashMap<Long, ConversationUpdateInfo>();
        for (Message message : recallMessageList) {

            long conversationId = message.getConversationId();

            BizUser bizUser = message.getFrom();
            if (bizUser != null) {
                if (!TextUtils.isEmpty(bizUser.getNickname())) {
                    bizUserMap.put(bizUser.getId(), bizUser);
                }
            }

            // Recalls whose target is not in the database are only logged. They change no counts
            // and are not saved.
            Message oldMessage = getRecalledMessagebyDB(message);
            if (oldMessage != null) {
            	
                if (mChatMgr != null && mChatMgr.isListeningNewMsg(conversationId)) {
                	message.setReadType(Message.ReadType.READ);
                }
                
                // 换时间
                message.setMsgTime(oldMessage.getMsgTime());
                //新消息转成撤回通知
                updateRecallMessageBody(message, oldMessage);

                recallMap.put(message, oldMessage);
                ConversationUpdateInfo info = infoMap.get(conversationId);
                if (info == null) {
                    info = new ConversationUpdateInfo(conversationId);
                    // The first recall seen in a conversation seeds its info with the stored last
                    // message before the notice is applied to it.
                    Message lastMessage = mSaveExecutor
                            .queryLastMsg(conversationId);
                    if (lastMessage != null) {
                        info.updateLastMsg(lastMessage);
                    }
                    infoMap.put(conversationId, info);
                }
                //判断新消息 撤回的通知 判断未读信息 删除消息自然不用判断
                info.updateLastMsg(message);
                if (MessageUtils.isUnreadMsg(oldMessage)) {
                    info.decUnReadCount();
                }
                if (MessageUtils.isUnreadMsg(message)) {
                    info.incUnreadCount();
                }
                if (MessageUtils.isAtMeMsg(oldMessage, selfId)) {
                    info.decAtMeCount();
                }
                if (MessageUtils.isAtMeMsg(message, selfId)) {
                    info.incAtMeCount();
                }
            } else {
                LivingLog.logWarning("updateMessageisAvailable",
                        "数据库中没有被撤回消息" + message.toString());
            }
        }
        TimerUtils
                .start("doGroupMsgResponse -- updateBizUser");
        if (mUserMgr != null) {
            mUserMgr.updateBizUser(infoMap.keySet(), bizUserMap.values());
        }
        TimerUtils.stop();
        // Iteration follows HashMap order rather than arrival order, so within one batch the
        // deletes, saves and listener calls can happen in any order.
        for (Map.Entry<Message, Message> entry : recallMap.entrySet()) {
            Message msgRecall = entry.getKey();
            Message msgOld = entry.getValue();
            if (mSaveExecutor != null) {
                // 删除原始消息
                mSaveExecutor.deleteMessage(msgOld.getMsgId());
                // 存储撤回通知
                mSaveExecutor.saveMessage(msgRecall);
            }
            // The event bus receives the original message, while recall listeners receive the
            // notice.
            EventBusManager.getInstance().getBus().post(msgOld);
            if (mChatMgr != null) {
                mChatMgr.dispatchRecallMessageListener(msgRecall);
            }
        }
        TimerUtils
                .start("doGroupMsgResponse -- updateNormalConversation");
        for (ConversationUpdateInfo info : infoMap.values()) {
            if (mConversationMgr != null) {
                mConversationMgr.updateNormalConversation(info);
            }
        }
        TimerUtils.stop();
    }

    /**
     * Like the private part, reports only whether any system entries arrived and does not read
     * them.
     */
    private boolean doSystemMsgResponse(Qchat.Msg[] systemMsgArr) {
        if (systemMsgArr == null || systemMsgArr.length <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Each check packet's content is JSON whose "content" object carries "msg_id" and an optional
     * "txt". The text is stored under GROUPCHAT_VOICE_UNCHECK, and the message is updated through
     * the save executor. A JSON or other exception skips only that item.
     */
    private void doUnCheckMessage(List<Qchat.Msg> messageList) {
        if (messageList == null || messageList.size() == 0) {
            return;
        }

        // Advances lastMsgTime with the final entry's sendTime, never lowering it.
        GlobalConfig.lastMsgTime = Math.max(GlobalConfig.lastMsgTime, messageList.get(messageList.size() - 1).sendTime);

        List<Message> checkedMessageList = new ArrayList<Message>();
        Map<Long, ConversationUpdateInfo> infoMap = new HashMap<Long, ConversationUpdateInfo>();
        for (int i = 0; i < messageList.size(); i++) {

            Qchat.Msg item = messageList.get(i);
            if (item == null) {
                continue;
            }

            if (item.msgType == Message.Type.CHECK.getValue()) {

                try {
                    JSONObject signalJSONObject = new JSONObject(item.content);
                    // Stays 0 when the "content" object is missing, and optLong also yields 0 when
                    // "msg_id" is absent.
                    long msgId = 0;
                    JSONObject object = signalJSONObject.optJSONObject("content");

                    if (object != null) {
                        msgId = object.optLong("msg_id");
                        String text = object.optString("txt");
                        LivingLog.logDebug("updateMessageisAvailable", "text==" + text);
                        if (!TextUtils.isEmpty(text)) {
                            //将uncheck的文本消息存入缓存
                            PreferenceManagerLite.putString(QChatAgent.GROUPCHAT_VOICE_UNCHECK, text);
                        }
                    }

                    LivingLog.logDebug("updateMessageisAvailable", "msg_id==" + msgId);

                    // isRead holds the result of isUnReadMessage, taken before updateMessage runs.
                    // When it is true, the conversation's unread count is decremented below.
                    boolean isRead = mSaveExecutor.isUnReadMessage(msgId);
                    LivingLog.logDebug("updateMessageisAvailable", "isRead===" + isRead);
                    // 根据数据库里面的数据
                    Message message = mSaveExecutor.updateMessage(msgId);

                    // A null result means no stored message matched msg_id, so the item changes no
                    // counts and is not dispatched.
                    if (message == null) {
                        LivingLog.logDebug("updateMessageisAvailable", "message===null");
                        continue;
                    }
                    LivingLog.logDebug("updateMessageisAvailable", "updateMessage----isRead===" + message.getReadType());

                    long conversationId = message.getConversationId();
                    ConversationUpdateInfo info = infoMap.get(conversationId);
                    if (info == null) {
                        info = new ConversationUpdateInfo(conversationId);
                        Message lastMessage = mSaveExecutor
                                .queryLastMsg(conversationId);
                        if (lastMessage != null) {
                            info.updateLastMsg(lastMessage);
                        }
                        infoMap.put(conversationId, info);
                    }

                    checkedMessageList.add(message);

                    info.updateLastMsg(message);
                    if (isRead) {
                        info.decUnReadCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        TimerUtils
                .start("doUnCheckMessage -- updateNormalConversation");
        for (ConversationUpdateInfo info : infoMap.values()) {
            if (mConversationMgr != null) {
                mConversationMgr.updateNormalConversation(info);
            }
        }
        TimerUtils.stop();
        // Updated messages are sent to listeners as new group messages, even when the list is
        // empty.
        if (mChatMgr != null) {
            mChatMgr.dispatchNewMessageListener(
                    NewMessageListener.FilterType.Group, checkedMessageList);
        }

    }

    public void exportDB() {
        if (mSaveExecutor != null) {
            mSaveExecutor.exportDB();
        }
    }

    public Context getAppContext() {
        return GlobalConfig.appContext;
    }

    public ChatManager getChatManager() {
        return mChatMgr;
    }

    public ConversationManager getConversationManager() {
        return mConversationMgr;
    }

    /**
     * Returns null before login(), when there is no group manager.
     */
    public QHGroup getGroupInfo(long groupID) {
        if (mGroupMgr != null) {
            return mGroupMgr.getGroupInfo(groupID);
        }
        return null;
    }

    /**
     * Returns null before login(), when there is no conversation manager.
     */
    public List<HistoryQHGroup> getLimitList(int limit) {
        if (mConversationMgr != null) {
            return mConversationMgr.getLimitList(limit);
        }
        return null;
    }

    public String getLogFilename() {
        return LongLinkManager.getLogFilename();
    }

    public QHGroupManager getQHGroupManager() {
        return mGroupMgr;
    }

    public SaveExecutor getSaveExecutor() {
        return mSaveExecutor;
    }

    /**
     * Returns null when no listener was registered for the id, or when the registered listener has
     * been garbage-collected.
     */
    public OnReceiveSelfMsgListener getOnReceiveSelfMsgListener(long conversationId) {
        WeakReference<OnReceiveSelfMsgListener> reference;
        synchronized (onReceivedSelfMsgListenerMap) {
            reference = onReceivedSelfMsgListenerMap.get(conversationId);
        }
        if (reference == null) {
            return null;
        }
        return reference.get();
    }

    /**
     * Returns the four-character string "null" when nobody is logged in, so the equals comparisons
     * in the notice checks never run on a null reference.
     */
    public synchronized String getUserId() {
        if (mCurUserId == null) {
            return "null";
        }
        return mCurUserId;
    }

    public UserManager getUserManager() {
        return mUserMgr;
    }
    
    /**
     * Null arguments are ignored and leave mInited unchanged. Only the first call sets up the
     * connection layer, with empty address lists; the real addresses are configured later in
     * doLoginLongLink. Later calls only set mInited to true again.
     */
    public synchronized void init(Context appContext, InitConfig initConfig) {
        if (appContext == null || initConfig == null) {
            return;
        }
        if (!mInited) {
            GlobalConfig.appContext = appContext.getApplicationContext();
            LongLinkManager.doInit(GlobalConfig.appContext,
                    initConfig.logDirPath, new MarsLonglinkCallback());
            LongLinkManager.config(new String[]{}, new String[]{},
                    new int[]{});
            LongLinkManager.enableConsoleLog(GlobalConfig.isLog);
            GlobalConfig.setInitConfig(initConfig);
        }
        mInited = true;
    }

    /**
     * Saves one message and makes it the last message of its conversation. Unread and at-me counts
     * are not changed, and no new-message listener is called.
     */
    public void insertCardMessage(Message message) {
        if (message == null) {
            return;
        }
        List<Message> list = new ArrayList<Message>();
        Map<Long, ConversationUpdateInfo> infoMap = new HashMap<Long, ConversationUpdateInfo>();
        long conversationId = message.getConversationId();
        ConversationUpdateInfo info = infoMap.get(conversationId);
        if (info == null) {
            info = new ConversationUpdateInfo(conversationId);
            infoMap.put(conversationId, info);
        }

        info.updateLastMsg(message);
        list.add(message);
        if (mChatMgr != null) {
            mChatMgr.saveMessageList(list);
        }

        for (ConversationUpdateInfo info2 : infoMap.values()) {
            if (mConversationMgr != null) {
                mConversationMgr.updateNormalConversation(info2);
            }
        }
    }

    public synchronized boolean isInited() {
        return mInited;
    }

    /**
     * Treats an empty or null id, or the configured default id, as invalid.
     */
    public boolean isInvalidUserId(String userId) {
        return GlobalConfig.DEFAULT_USER_ID.equals(userId)
                || TextUtils.isEmpty(userId);
    }

    private boolean isRecallMessageType(Message message) {
        if (message != null &&
                Message.Type.RECALL == message
                        .getType()) {
            return true;
        }
        return false;
    }

    /**
     * Compares the stored read type of the message with UNREAD; the message must exist in the chat
     * manager.
     */
    private boolean isUnRead(long conversationId, long msgSvrId) {
        return mChatMgr.queryMessage(conversationId, msgSvrId).getReadType() == Message.ReadType.UNREAD;
    }

    /**
     * Looks up the stored message by the server id carried in the recall body. Returns null for
     * non-recall messages, when there is no chat manager, or when the message is not found.
     */
    private Message getRecalledMessagebyDB(Message message) {
        if (message != null && Message.Type.RECALL == message.getType()) {
            ReCallMessageBody recallMessageBody = (ReCallMessageBody) message.getBody();
            long conversationId = message.getConversationId();
            long recallMsgSvrId = recallMessageBody.getRecallMsgSvrId();
            if (mChatMgr != null) {
                return mChatMgr.queryMessage(conversationId, recallMsgSvrId);
            }
        }
        return null;
    }

    public synchronized boolean isLogined() {
        return !TextUtils.isEmpty(mCurUserId);
    }
    
    /**
     * Requires init() and a non-empty id. A second login before destroy() is ignored. The login
     * event is posted, then a fresh set of managers is built, each given the shared instance.
     */
    public synchronized void login(String userId) {
        Logger.i(TAG, "login start");
        if (!isInited() || TextUtils.isEmpty(userId)) {
            return;
        }
        if (isLogined()) {
            return;
        }
        mLogoutLock = false;
        Logger.i(TAG, "login mLogoutLock:" + mLogoutLock);
        mCurUserId = userId;
        QChatLoginBean qChatLoginBean = new QChatLoginBean();
        EventBusManager.getInstance().getBus().post(qChatLoginBean);
        mSaveExecutor = new SaveExecutor();
        mUserMgr = new UserManagerImpl(mInstance);
        mChatMgr = new ChatManagerImpl(mInstance);
        mGroupMgr = new QHGroupManagerImpl(mInstance);
        mContactsMgr = new ContactsManagerImpl(mInstance);
        mConversationMgr = new ConversationManagerImpl(mInstance);
    }

    /**
     * Passes null as the argument, so listeners are told that the conversation list changed
     * without naming any single conversation.
     */
    protected void notifyConversationListChanged() {
        if (mConversationMgr != null) {
            mConversationMgr.dispatchConversationChangedListener(null);
        }
    }

    /**
     * Does nothing when no listener is registered for the conversation, or when its listener has
     * been garbage-collected.
     */
    public void notifyMessageAdapter(long conversationId) {
        OnReceiveSelfMsgListener receiver = getOnReceiveSelfMsgListener(conversationId);
        if (receiver == null) {
            return;
        }
        receiver.notifyDataChanged();
    }

    public void onForeground(boolean isForeground) {
        Logger.i(TAG, "onForeground, isForeground:" + isForeground);
        LongLinkManager.onForeground(isForeground);
    }

    /**
     * Wraps the request in a packet whose type is set to 19, serializes it with the nano protobuf
     * runtime, and hands the bytes to the long link.
     */
    private void getMsg(Qchat.GetMsgReq getMsgReq) {
        Qchat.Packet packet = new Qchat.Packet();
        packet.msgType = 19;
        packet.req = new Qchat.Request();
        packet.req.getMsgReq = getMsgReq;
        LongLinkManager.getMsg(MessageNano.toByteArray(packet));
    }

    /**
     * Skips the fetch when MessageUtils.compare reports these ids as matching the last ones
     * requested, which ends the fetch loop driven by the push callback. A null argument is
     * recorded as the last ids and sent as an empty MsgIds.
     */
    private void receiveMsg(Qchat.MsgIds msgIds) {
        synchronized (QChatAgent.this) {
            Logger.i(TAG, "receiveMsg  compare start mLastMsgIds:"
                    + mLastMsgIds + ", lastMsgIds:" + msgIds);
            if (MessageUtils.compare(mLastMsgIds, msgIds)) {
                return;
            }
            Logger.i(TAG, "receiveMsg  compare end");
            mLastMsgIds = msgIds;
            Qchat.GetMsgReq getMsgReq = new Qchat.GetMsgReq();
            if (msgIds == null) {
                getMsgReq.msgIds = new Qchat.MsgIds();
            } else {
                getMsgReq.msgIds = msgIds;
            }
            Logger.i(TAG, "receiveMsg msgIds, group:"
                    + getMsgReq.msgIds.group + ", private:"
                    + getMsgReq.msgIds.private_ + ", system:"
                    + getMsgReq.msgIds.system);
            getMsg(getMsgReq);
        }
    }

    /**
     * A null id is ignored, and removing an id that is not in the set has no effect.
     */
    protected void removeFileterConversationId(Long conversationid) {
        if (conversationid == null) {
            return;
        }
        synchronized (mFilterConversationIds) {
            if (mFilterConversationIds == null) {
                mFilterConversationIds = new HashSet<Long>();
            }
            mFilterConversationIds.remove(conversationid);
        }
    }

    /**
     * Console logging is enabled when either the isLog setting or debug mode is on. Debug mode
     * also disables the fallback gateway and the login after a dispatcher error.
     */
    public void setDebugMode(boolean isDebug) {
        Log.d(TAG, "setDebugMode, isDebug:" + isDebug);
        GlobalConfig.isDebug = isDebug;
        LongLinkManager.enableConsoleLog(GlobalConfig.isLog || isDebug);
    }

    /**
     * Acts only when the recalled original was an AT message. It builds an "atusers" JSON array
     * from the original's comma-separated ids and adds it to the recall body, which must parse as
     * a JSON object. Example: "0,123,all" with user 123 known gives an "everyone" entry plus one
     * for 123, and "all" is skipped. Unknown users are left out, and a JSON error leaves the body
     * unchanged.
     */
    private void updateRecallMessageBody(Message newMessage, Message oldMessage) {
        if (newMessage == null || !Message.Type.RECALL.equals(newMessage.getType())) {
            return;
        }
        ReCallMessageBody recallMessageBody = (ReCallMessageBody) newMessage.getBody();
        if (oldMessage != null && Message.Type.AT.equals(oldMessage.getType())) {
            AtMessageBody atMessageBody = (AtMessageBody) oldMessage.getBody();
            if (atMessageBody != null) {
                String atusers = atMessageBody.getAtUserIds();
                if (!TextUtils.isEmpty(atusers)) {
                    String[] userIds = atusers.split(",");
                    if (userIds != null && userIds.length > 0) {
                        try {
                            JSONObject object = new JSONObject(recallMessageBody.getMessage());
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObj;
                            for (String userId : userIds) {
                                jsonObj = new JSONObject();
                                if (TextUtils.equals("all", userId)) {
                                    continue;
                                } else if (TextUtils.equals("0", userId)) {
                                    jsonObj.put("userId", 0);
                                    jsonObj.put("nickname", "所有人");
                                    jsonObj.put("avatarUrl", "");
                                    jsonArray.put(jsonObj);
                                } else {
                                    BizUser bizUser = null;
                                    if (mUserMgr != null) {
                                        bizUser = mUserMgr.doQueryBizUser(CommonUtils.str2long(userId));
                                    }
                                    if (bizUser != null) {
                                        jsonObj.put("userId", bizUser.getUserId());
                                        jsonObj.put("nickname", bizUser.getNickname());
                                        jsonObj.put("avatarUrl", bizUser.getAvatarUrl());
                                        jsonArray.put(jsonObj);
                                    }
                                }
                            }
                            object.put("atusers", jsonArray);
                            newMessage.addBody(new ReCallMessageBody(object.toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 本地更新消息已读（异步）
     */
    public void updateMessageRead(final long msgId,
                                  final boolean isLastMsg) {
        // The logout flag is checked when the task runs, so a read update queued just before
        // destroy() is dropped.
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (mLogoutLock) {
                    return;
                }
                mSaveExecutor.updateMessageRead(msgId,
                        isLastMsg);
            }
        });
    }

    /**
     * 本地更新消息已读（异步）
     */
    public void updateMessageRead(final Message message) {
        mExecutor.execute(new Runnable() {

            @Override
            public void run() {
                if (mLogoutLock) {
                    return;
                }
                mSaveExecutor.updateMessageRead(message);
            }
        });
    }

    /**
     * 本地更新normal会话
     */
    public void updateNormalConversation(Message message) {
        if (message != null) {
            ConversationUpdateInfo info = new ConversationUpdateInfo(
                    message.getConversationId());
            info.updateLastMsg(message);
            if (mConversationMgr != null)
                mConversationMgr.updateNormalConversation(info);
            if (mGroupMgr != null) {
                mGroupMgr.dispatchGroupNoticeChangeListener(message);
            }
            LivingLog.logDebug("ConversationChangedListener", "shuxin333333");
        }
    }

    /**
     * Returns true only when all three arrays exist, even if they are empty. Example: master
     * ["a"], slave [] and ports [] configure one address and no ports. Ports that are not numbers
     * become 0. Any exception returns false, which makes doLoginLongLink use its fallback.
     */
    private boolean setLongLinkConfig(JSONObject data) {
        if (data == null) {
            return false;
        }
        try {
            Logger.i(TAG, " setLongLinkConfig data:" + data.toString());
            JSONArray gateway_master_ips = data
                    .optJSONArray("gateway_master_ips");
            JSONArray gateway_slave_ips = data
                    .optJSONArray("gateway_slave_ips");
            JSONArray gateway_ports = data.optJSONArray("gateway_ports");
            if (gateway_master_ips == null || gateway_slave_ips == null
                    || gateway_ports == null) {
                return false;
            }
            String[] longLinklocalIps = new String[gateway_master_ips.length()];
            for (int index = 0; index < gateway_master_ips.length(); index++) {
                longLinklocalIps[index] = gateway_master_ips.optString(index);
            }
            String[] longLinkZonePrefixIps = new String[gateway_slave_ips
                    .length()];
            for (int index = 0; index < gateway_slave_ips.length(); index++) {
                longLinkZonePrefixIps[index] = gateway_slave_ips.optString(index);
            }
            int[] longLinkPorts = new int[gateway_ports.length()];
            for (int index = 0; index < gateway_ports.length(); index++) {
                longLinkPorts[index] = gateway_ports.optInt(index);
            }
            LongLinkManager.config(longLinklocalIps, longLinkZonePrefixIps,
                    longLinkPorts);
        } catch (Throwable e) {
            return false;
        }
        return true;
    }

    /**
     * The logout flag is set first so that queued tasks bail out. After this, mInited is false, so
     * init() and login() must be called again before connectIM can proceed.
     */
    public synchronized void destroy() {
        mLogoutLock = true;
        Logger.i(TAG, "destroy mLogoutLock :" + mLogoutLock);
        LongLinkManager.doLogout();
        if (mChatMgr != null) {
            mChatMgr.destroy();
        }
        if (mConversationMgr != null) {
            mConversationMgr.destroy();
        }
        if (mGroupMgr != null) {
            mGroupMgr.destroy();
        }
        if (mUserMgr != null) {
            mUserMgr.destroy();
        }
        if (mSaveExecutor != null) {
            mSaveExecutor.destroy();
        }
        GlobalConfig.destroy();
        synchronized (mFilterConversationIds) {
            mFilterConversationIds.clear();
        }
        mCurUserId = null;
        mInited = false;
    }

    /**
     * Bridges long-link events to this agent. Only command 20 is handled: the packet is parsed on
     * the callback thread and processed on the executor, and an unparsable packet is printed and
     * dropped. After each push is applied, the push's last ids are sent to receiveMsg to request
     * what follows them.
     */
    class MarsLonglinkCallback implements LonglinkCallback {

        @Override
        public void onLonglinkGetMsg(int cmd, final byte[] data) {
            Logger.i(TAG, "onLonglinkGetMsg cmd " + cmd);
            switch (cmd) {
                case 20:
                    if (mLogoutLock) {
                        Logger.i(TAG, "onLonglinkGetMsg mLogoutLock :" + mLogoutLock);
                        return;
                    }
                    try {
                        final Qchat.Packet msg = Qchat.Packet.parseFrom(data);
                        Logger.i(TAG, msg.resp.pushMsg.toString());
                        mExecutor.execute(new Runnable() {

                            @Override
                            public void run() {
                                if (mLogoutLock) {
                                    return;
                                }
                                doMsgResponse(msg.resp.pushMsg);
                                receiveMsg(msg.resp.pushMsg.lastMsgIds);
                            }
                        });
                    } catch (InvalidProtocolBufferNanoException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onLonglinkLoginStatus(int action, int st, int err,
                                          int closeSt, String err_msg) {
            Logger.i(TAG, "onLonglinkLoginStatus, st:" + st + ", action:"
                    + action + ", errType:" + err + ", errMsg:" + err_msg);
            // Action 1 is only reported to the stored callback as "need reinit"; the login status
            // itself is not examined.
            if (action == 1) {
                Logger.i(TAG, "onLonglinkLoginStatus action:" + action);
                if (mLoginErrorCallback != null) {
                    mLoginErrorCallback.onError(action, "need reinit");
                }
                return;
            }
            // On status 4, mLastMsgIds is cleared so the next fetch cannot be skipped as a repeat.
            // That fetch starts from the ids returned by MessageUtils.getLastMsgIds().
            if (st == 4) {
                if (mLogoutLock) {
                    return;
                }
                mLastMsgIds = null;
                mExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        if (mLogoutLock) {
                            return;
                        }
                        Qchat.MsgIds msgIds = MessageUtils.getLastMsgIds();
                        receiveMsg(msgIds);
                    }
                });
            }
        }
    }

    /**
     * Requires init() and must not run after destroy() until login() runs again. The callback is
     * stored before the token check, so an empty token still replaces it. If the dispatcher
     * succeeds, its data configures the link; if it fails, the login proceeds with null data, and
     * so with the fallback, only outside debug mode.
     */
    public void connectIM(final String token, boolean autoLogin,
                          QChatConnectErrorCallback queryCallback) {
        if (!checkIsInit(queryCallback)) {
            return;
        }
        if (mLogoutLock) {
            return;
        }
        InitConfig config = GlobalConfig.getInitConfig();
        if (config == null) {
            Logger.i(TAG, "connectIM initConfig is null");
            return;
        }
        mLoginErrorCallback = queryCallback;
        if (TextUtils.isEmpty(token)) {
            return;
        }
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.getData(autoLogin, config.appID, config.deviceID,
                new DispatcherDataCallback() {

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Logger.i(TAG, "login Dispatcher error:" + errCode
                                + ", errmsg:" + errMsg);
                        if (!GlobalConfig.isDebug) {
                            doLoginLongLink(token, null);
                        }
                    }

                    @Override
                    public void onSuccess(JSONObject longLink) {
                        doLoginLongLink(token, longLink);
                    }
                });
    }
}
