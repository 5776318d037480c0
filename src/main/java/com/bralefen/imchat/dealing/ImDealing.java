/*
 * Sends chat messages and recall requests over HTTP, loads the friend list, and writes each
 * outcome back through ImApi before posting it on the event bus. sendMessage, sendKefuMessage and
 * sendFileMessage clone the caller's MessageBean. Each may post the clone at once as pending, then
 * fills it with the server's verdict in a listener, stores it and posts it again. Heavier response
 * handling is handed to PriorityQueueSource tasks instead of running in the HTTP callback. Shared
 * state is the singleton's friend-loading flag and a single recall listener, both read from
 * network callbacks. In this class status 1 marks a delivered message, 2 a failed one and 3 a
 * recalled one.
 */
package com.bralefen.imchat.dealing;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.ImEventBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.utils.CommonUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor makes getInstance the only way in; the application context is read once,
 * at first use.
 */
public class ImDealing {
    /**
     * Application context from AppEnvLite, used for network checks and toasts; captured when the
     * singleton is created.
     */
    Context context;
    /**
     * True from the moment loadFriends starts a request until the queued response task or the
     * failure callback clears it. It is volatile so that a write from a callback thread is seen by
     * the next loadFriends caller.
     */
    private volatile boolean loadingFriends = false;
    private static ImDealing instance;

    /**
     * Only one listener is kept: a new one replaces the previous one, and null turns recall
     * callbacks off, since every use checks for null.
     */
    private RecallListener recallListener;

    private ImDealing() {
        context = AppEnvLite.getContext();
    }

    /**
     * Builds ContactBeans for the friend list. Each entry is parsed inside its own try, so an
     * entry missing any required key (getString, getInt and getBoolean throw JSONException) is
     * dropped and the rest still load. A null array gives an empty list.
     */
    private List<ContactBean> parseContacts(JSONArray array) {
        List<ContactBean> result = new LinkedList<ContactBean>();
        if (array == null) {
            return result;
        }
        for (int i = 0; i < array.length(); i++) {
            try {
                ContactBean contact = new ContactBean();
                JSONObject object = array.getJSONObject(i);
                contact.setUserid(object.getString(new String("uid")));
                String nickname = object.getString("nickname");
                contact.setNickname(nickname);
                contact.setAvatar(object.getString("avatar"));
                contact.setVerified(object.getBoolean("verified"));
                // Every entry must carry a verifiedinfo object; its type is read twice, into both
                // type and verifiedType.
                JSONObject verifiedinfo = object.getJSONObject("verifiedinfo");
                contact.setType(verifiedinfo.getInt("type"));
                contact.setStatus(verifiedinfo.getInt("status"));
                contact.setError(verifiedinfo.getString("error"));
                contact.setOfficial(verifiedinfo.getBoolean("official"));
                contact.setCredentials(verifiedinfo.getString("credentials"));
                contact.setVerifiedType(verifiedinfo.getInt("type"));
                String realname = verifiedinfo.getString("realname");
                // An empty realname falls back to the nickname; for example realname "" with
                // nickname "abc" stores "abc".
                if (TextUtils.isEmpty(realname)) {
                    realname = nickname;
                }
                contact.setRealname(realname);
                contact.setExp(object.getInt("exp"));
                contact.setLevel(object.getInt("level"));
                // Everything from this endpoint is stored as followed and as a friend, and is
                // tagged with the logged-in user's id as owner.
                contact.setFollowed(true);
                contact.setIsFriend(true);
                contact.setOwner(UserUtilsLite.getUserId());
                result.add(contact);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reports one ChatEvent per sent message, with a label taken from the type: 1 text, 2 voice, 3
     * picture or hotexpression, 8 emoji.
     */
    private void reportChatEvent(MessageBean bean) {
        if (bean == null) {
            return;
        }
        final HashMap<String, String> map = new HashMap<>();
        int msgType = bean.getType();
        String strMessageType = "";
        switch (msgType) {
            case 1:
                strMessageType = "text";
                break;

            case 2:
                strMessageType = "voice";
                break;

            case 3:
                if (bean.isHotEmoji()) {
                    strMessageType = "hotexpression";
                } else {
                    strMessageType = "picture";
                }
                break;

            case 8:
                strMessageType = "emoji";
                break;

            // Any other type is still reported, with an empty messagetype.
            default:
                break;
        }
        map.put("messagetype", strMessageType);
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ChatEvent", map);
    }

    /**
     * A recall is reported under the same ChatEvent name with its own messagetype, so recalls and
     * sends share one event.
     */
    private void reportRecallEvent() {
        final HashMap<String, String> map = new HashMap<>();
        map.put("messagetype", "recall");
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "ChatEvent", map);
    }


    /**
     * Locks on the class for every call, so two threads cannot both create an instance; the lock
     * covers only the null check and the creation.
     */
    public static ImDealing getInstance() {
        synchronized (ImDealing.class) {
            if (instance == null) {
                instance = new ImDealing();
            }
        }
        return instance;
    }

    /**
     * Reads the whole file into memory and Base64-encodes it with DEFAULT flags, which insert line
     * breaks. Any failure, including a missing file, is printed and yields an empty string rather
     * than null.
     */
    public static String encodeFileToBase64(String file_path) {
        byte[] fileData;
        String base64Image = "";

        try {
            fileData = CommonUtils.getFileBytes(file_path);
            // Converting the file bytes into a Base64 String
            base64Image = Base64.encodeToString(fileData, Base64.DEFAULT);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return base64Image;
    }

    // -1: nothing to send, 0: all sent, 1: none sent, 2: partly sent
    final int getShareState(JSONArray successList, int num) {
        // Starts as none sent, which remains when the list is null or empty while num > 0. Worked
        // cases: num 3 with 3 uids gives 0, with 1 uid gives 2, with none gives 1; num 0 gives -1
        // whatever the list holds. A list longer than num also gives 2.
        int result = 1;
        if (num > 0) {
            if (successList!= null) {
                if (num == successList.length()) {
                    result = 0;
                } else if (successList.length() != 0) {
                    result = 2;
                }
            }
        } else {
            result = -1;
        }


        return result;
    }


    /**
     * Requests one page of friends with GET offset and num. Success is parsed in a priority-queue
     * task, stored through ImApi and announced with a completed event. Any failure, HTTP or
     * parsing, posts the error event, and both paths clear loadingFriends.
     */
    private void loadFriendsFromCloud(final int offset, final int num) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(final JSONObject response) {
                // The response work, including the database insert, runs as a queued task at
                // priority 253 instead of in the callback.
                PriorityQueueSource.submit(new MsgUnCallbackTask(253) {
                    @Override
                    public void asyncInvoke() {
                        // Cleared before parsing, so a throw below still leaves future loads
                        // unblocked.
                        loadingFriends = false;
                        try {
                            JSONObject data = response.getJSONObject("data");
                            data.getInt("offset");
                            data.getBoolean("more");

                            List<ContactBean> contacts = parseContacts(data.getJSONArray("users"));
                            // Inserting before the completed event means the contacts are already
                            // stored when subscribers react.
                            ImApi.getInstance().insertContacts(contacts);
                            // The share friend list waits for this to read the friends back.
                            EventBusManager.getInstance().getBus().post(new ImEventBean(ImEventBean.Event_Load_Friends_From_Cloud_Completed));
                            // Wall-clock time of the last successful load, saved only after the
                            // insert and the post have succeeded.
                            PreferenceManagerLite.setLong("key_latest_time_load_friends_from_cloud", System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                            postLoadFriendsError();
                        }
                    }
                });
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                // Cleared directly on the callback, unlike the success path, which clears it
                // inside the queued task.
                loadingFriends = false;
                LivingLog.logDebug("zhannei", "加载好友失败");
                postLoadFriendsError();
            }
        };
        LivingLog.logDebug("zhannei", "加载好友");
        HttpRequest<JSONObject> req = new JsonRequest(HttpConstant.USER.FRIENDS_LIST, listener);
        req.addGetParameter("offset", String.valueOf(offset));
        req.addGetParameter("num", String.valueOf(num));
        HttpClient.send(req);
    }

    /**
     * Returns true unconditionally, so loadFriends starts a request whenever no load is running,
     * whether or not force is set.
     */
    private boolean shouldLoadFriends() {
        return true;
    }

    /**
     * Serialises the message body into the JSON string sent as content. org.json's put removes a
     * key whose value is null, so absent content or urls are left out. If put throws, the partly
     * built object is still returned.
     */
    private String makeMessageJson(MessageBean message) {
        LivingLog.logInfo("imchat", "ImDealing makeJson");
        // 生成 json 数据

        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("text", message.getContent());
            jsonData.put("type", message.getType());
            jsonData.put("url1", message.getUrl1());
            jsonData.put("url2", message.getUrl2());
            LivingLog.logInfo("imchat", "makeJsonContent success \njson:" + jsonData.toString());
        } catch (JSONException e) {
            LivingLog.logInfo("imchat", "makeJsonContent fail\n" + Log.getStackTraceString(e));
        }
        return jsonData.toString();
    }


    /**
     * The error and loading events carry nothing but their event type, which is how subscribers
     * tell them apart.
     */
    private void postLoadFriendsError() {
        ImEventBean imevent = new ImEventBean(ImEventBean.Event_Load_Friends_From_Cloud_Error);
        EventBusManager.getInstance().getBus().post(imevent);
    }

    private void postLoadFriendsLoading() {
        ImEventBean evt = new ImEventBean(ImEventBean.Event_Load_Friends_From_Cloud_Loading);
        EventBusManager.getInstance().getBus().post(evt);
    }

    public void setRecallListener(RecallListener listener) {
        this.recallListener = listener;
    }

    /**
     * Sends the message to the secret-ack endpoint and posts the list of receiver uids the server
     * accepted. With no network, the caller's own message, not a clone, is marked failed and
     * posted, and no request is made.
     */
    public void sendSecretAckMessage(final MessageBean message) {
        if (!HttpUtilsLite.isNetworkAvailable(context)) {
            message.setStatus(2);
            EventBusManager.getInstance().getBus().post(message);
            return;
        }
        // Monotonic start time, used only for the elapsed time in the failure log.
        final long startTime = SystemClock.elapsedRealtime();

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                boolean success = false;
                List<String> uidsReplied = new LinkedList<String>();
                try {
                    // A non-zero errno, a missing data object (json.has then throws) or a parse
                    // error all fall through with success false, and an empty list is still
                    // posted.
                    if (response.optInt("errno") == 0) {
                        JSONObject json = response.optJSONObject("data");

                        if (json.has("sended")) {
                            JSONArray array = json.optJSONArray("sended");

                            for (int i = 0; array != null && i < array.length(); i++) {
                                uidsReplied.add(array.getString(i));
                            }
                            LivingLog.logInfo("imchat", "uidsReplied " + uidsReplied);
                            success = true;
                        } else if (json.has("errmsg")) {
                            String err = json.optString("errmsg");
                            ToastUtils.showToast(AppEnvLite.getContext(), err);
                            return;
                        }
                    }
                } catch (Exception e) {
                }

                // Uids are marked only when the response had a sended key, even if that array was
                // empty or null.
                if (success) {
                    ImApi.getInstance().markSecretAckReplied(uidsReplied);
                }

                // The bus carries a bare List<String>; subscribers must accept that type, and they
                // receive an empty list on failure.
                EventBusManager.getInstance().getBus().post(uidsReplied);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                LivingLog.logInfo("imchat", "batchSendSecretAckMessage onFailure costs " + (SystemClock.elapsedRealtime() - startTime) + " ms, msg:" + msg + ",errno:" + errno);
                EventBusManager.getInstance().getBus().post(new LinkedList<String>());
            }
        };

        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.FEED.SECRET_ACK_SEND, listener);
        // receivers takes the message's single uid.
        request.addPostParameter("receivers", message.getUid());
        request.addPostParameter("content", makeMessageJson(message));
        request.addPostParameter("seqid", message.getSeqid());

        HttpClient.send(request);
    }

    /**
     * Persists status and desc, plus url1 and url2 for type 2, then posts a clone. Called from the
     * queued failure tasks of sendMessage and sendFileMessage.
     */
    public void postMessageUpdate(MessageBean message) {
        if (message.getType() == 2) {
            ImApi.getInstance().updateMessage(message, "status", "desc", "url1", "url2");
        } else {
            ImApi.getInstance().updateMessage(message, "status", "desc");
        }
        // A clone is posted, so subscribers and the send listener never share one object.
        EventBusManager.getInstance().getBus().post(message.clone());
    }

    /**
     * Applies a send response to the clone. Errno 0 marks it delivered with the success text,
     * takes the server messageid and, when both flags are present, updates the receiver's follow
     * and friend relation. Any other errno leaves status and desc as they were. Runs in a queued
     * task from sendMessage and sendFileMessage.
     */
    public void handleSendResponse(MessageBean message, JSONObject response) {
        try {
            int succ = response.getInt("errno");
            // getString throws if errmsg is missing, so such a response goes to the catch before
            // the errno check and the status is not changed.
            LivingLog.logInfo("imchat", "sendMessage onSuccess errno:" + succ + ", errmsg:" + response.getString("errmsg"));
            if (succ == 0) {
                message.setStatus(1);
                message.setDesc(StringUtilsLite.getString(R.string.im_send_success));
                if (response.has("data")) {
                    JSONObject json = response.getJSONObject("data");
                    if (json != null) {
                        if (json.has("messageid")) {
                            message.setMessageid(json.getString("messageid"));
                        }

                        String userid = message.getUid();
                        // The relation is updated only when both flags are present; either one
                        // alone is ignored.
                        if (json.has("followed") && json.has("isfriends")) {
                            boolean followed = json.getBoolean("followed");
                            boolean isfriends = json.getBoolean("isfriends");
                            ImApi.getInstance().updateRelation(userid, followed, isfriends);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A parse error is only logged; the message is still persisted and posted below with
            // whatever fields were set before the throw.
            LogManagerLite.getInstance().writeLog("send msg error! " + e.getMessage());
        }

        // The error code is reset to 0 whether or not the send succeeded.
        message.setErrorcode(0);

        // Type 2 messages also persist their url fields, as in postMessageUpdate; every message
        // persists messageid and errorcode along with status and desc.
        if (message.getType() == 2) {
            ImApi.getInstance().updateMessage(message, "status", "desc", "messageid", "errorcode", "url1", "url2");
        } else {
            ImApi.getInstance().updateMessage(message, "status", "desc", "messageid", "errorcode");
        }
        EventBusManager.getInstance().getBus().post(message.clone());
    }

    /**
     * Reads the volatile flag, which can stay true for a short time after a response arrives,
     * until the queued task runs.
     */
    public boolean isLoadingFriends() {
        return loadingFriends;
    }

    /**
     * Does nothing when logged out. While a load is running, it posts a loading event instead of
     * starting another request.
     */
    public void loadFriends(boolean force) {
        if (!UserUtilsLite.isLogin()) {
            LivingLog.logDebug("imchat", "Not login");
            return;
        }

        if (loadingFriends) {
            postLoadFriendsLoading();
            return;
        }

        if (force || shouldLoadFriends()) {
            loadingFriends = true;
            // A single page: offset 0 and up to 3000 friends. No further pages are requested.
            loadFriendsFromCloud(0, 3000);
        }
    }

    /**
     * Asks the server to recall a sent message by its server messageid. Results reach the caller
     * through recallListener; only a success also updates storage and the event bus. Without
     * network, the listener gets the generic failure text and no request is made.
     */
    public void recallMessage(final MessageBean message) {
        LivingLog.logInfo("imchat", "ImDealing recallMessage " + message);
        if (!HttpUtilsLite.isNetworkAvailable(context)) {
            String failMsg = StringUtilsLite.getString(R.string.im_recall_failed);
            if (recallListener != null) {
                recallListener.onRecallFailed(message, failMsg);
            }
            return;
        }

        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int errno = response.getInt("errno");
                    String errmsg = response.getString("errmsg");
                    LivingLog.logInfo("imchat", "recallMessage onSuccess errno:" + errno + ", errmsg:" + errmsg);

                    // On errno 0 the caller's message itself, not a clone, becomes status 3 with
                    // the recalled text. It is then stored, passed to the listener and posted as a
                    // clone.
                    if (errno == 0) {
                        message.setStatus(3);
                        String recalDesc =  StringUtilsLite.getString(R.string.im_message_recalled);
                        message.setDesc(recalDesc);
                        ImApi.getInstance().updateMessage(message, "status", "desc");

                        if (recallListener != null) {
                            recallListener.onRecallSuccess(message);
                        }
                        EventBusManager.getInstance().getBus().post(message.clone());
                    } else {
                        if (recallListener != null) {
                            recallListener.onRecallFailed(message, errmsg);
                        }
                    }

                } catch (Exception e) {
                    String failMsg = StringUtilsLite.getString(R.string.im_recall_failed);
                    if (recallListener != null) {
                        recallListener.onRecallFailed(message, failMsg);
                    }

                    LivingLog.logInfo("imchat", "recallMessage onSuccess " + e.getMessage());
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                LivingLog.logInfo("imchat", "recallMessage onFailure msg:" + msg + ",errno:" + errno);
                String failMsg = StringUtilsLite.getString(R.string.im_recall_failed);
                // An empty server msg is replaced by the generic failure text before it reaches
                // the listener.
                if (TextUtils.isEmpty(msg)) {
                    msg = failMsg;
                }
                if (recallListener != null) {
                    recallListener.onRecallFailed(message, msg);
                }
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(HttpConstant.FEED.MESSAGE_RECALL, listener);
        request.addGetParameter("messageId", message.getMessageid());

        HttpClient.send(request);

        // Reported right after the request is sent, before any response, so failed recalls are
        // counted as well.
        reportRecallEvent();
    }

    /**
     * Send path for the account that sendMessage routes here. It uses the same clone-and-post
     * flow, but errnos 1105 and 1616 get their own failure tips. There is no blacklist check and
     * no seqid is sent, and the response is handled in the HTTP callback rather than in a queued
     * task.
     */
    protected void sendKefuMessage(final MessageBean message) {
        if (TextUtils.isEmpty(message.getUid())) {
            return;
        }

        LivingLog.logInfo("imchat", "sendKefuMessage " + message);

        // The clone is what gets updated and posted; the caller's message is left untouched.
        final MessageBean copy = message.clone();
        if (!HttpUtilsLite.isNetworkAvailable(context)) {
            copy.setStatus(2);
            String failReason = ImConst.NETWORK_UNAVAILABLE_TIP;
            copy.setDesc(failReason);

            ToastUtils.showToast(context, failReason);

            ImApi.getInstance().updateMessage(copy, "status", "desc");
            EventBusManager.getInstance().getBus().post(copy.clone());
            return;
        }
        // Posted before the request, so subscribers see the outgoing message before any result.
        EventBusManager.getInstance().getBus().post(copy.clone());


        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                boolean succ = false;
                boolean found = false;
                try {
                    int errno = response.getInt("errno");
                    LivingLog.logInfo("imchat", "sendKefuMessage onSuccess errno:" + errno + ", errmsg:" + response.getString("errmsg"));

                    // found marks an errno with its own handling. Any other errno, or a parse
                    // failure, leaves both flags false and falls to the generic tip below.
                    switch (errno) {
                        case 0:
                            succ = true;
                            found = true;
                            copy.setStatus(1);
                            copy.setDesc(StringUtilsLite.getString(R.string.im_send_success));
                            if (response.has("data")) {
                                JSONObject json = response.getJSONObject("data");
                                if (json != null && json.has("messageid")) {
                                    copy.setMessageid(json.getString("messageid"));
                                }
                            }
                            break;
                        case 1105:
                            found = true;
                            String reason = ImConst.KEFU_RECALL_TIP;
                            copy.setStatus(2);
                            copy.setDesc(reason);

                            ToastUtils.showToast(context, reason);
                            break;
                        case 1616:
                            found = true;
                            String reason1 = ImConst.KEFU_TIEFU_TIP;
                            copy.setStatus(2);
                            copy.setDesc(reason1);

                            ToastUtils.showToast(context, reason1);
                            break;
                    }
                } catch (Exception e) {
                }

                // Generic failure: status 2, the send-failed tip and a toast.
                if (!succ && !found) {
                    String failReason = ImConst.SEND_FAILED_TIP;
                    copy.setStatus(2);
                    copy.setDesc(failReason);

                    ToastUtils.showToast(context, failReason);
                }

                // messageid is persisted with status and desc on every response; after a failure
                // it keeps whatever the clone already held.
                ImApi.getInstance().updateMessage(copy, "status", "desc", "messageid");
                EventBusManager.getInstance().getBus().post(copy.clone());
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                LivingLog.logInfo("imchat", "sendKefuMessage onFailure msg:" + msg + ",errno:" + errno);
                // errorcode is set on the clone but is not among the fields persisted below,
                // unlike in handleSendResponse.
                copy.setStatus(2);
                copy.setErrorcode(errno);
                if (TextUtils.isEmpty(msg)) {
                    // Errno 1639 with no message stores a fixed notice and shows no toast. With a
                    // message, 1639 stores it silently, while other errnos also toast the generic
                    // tip.
                    if (errno == 1639) {
                        copy.setDesc("该消息已屏蔽，请注意社交礼仪");
                    } else {
                        String reason = "私信发送失败";
                        ToastUtils.showToast(context, reason);
                        String desc = StringUtilsLite.getString(R.string.im_send_failed);
                        copy.setDesc(desc);
                    }
                } else {
                    if (errno != 1639) {
                        String error1 = StringUtilsLite.getString(R.string.im_send_failed_tip);
                        ToastUtils.showToast(context, error1);
                    }
                    copy.setDesc(msg);
                }

                ImApi.getInstance().updateMessage(copy, "status", "desc");
                EventBusManager.getInstance().getBus().post(copy.clone());
            }
        };
        // receiver takes a single uid.
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.FEED.KEFU_MESSAGE_SEND, listener);

        request.addPostParameter("receiver", copy.getUid());
        request.addPostParameter("content", makeMessageJson(copy));

        HttpClient.send(request);
    }

    /**
     * Entry point for sending a message to one user. An empty uid returns silently, and the uid
     * checked below goes to sendKefuMessage. Otherwise a clone is checked for network and
     * blacklist, posted and sent. Success is applied by handleSendResponse in a queued task,
     * failure by postMessageUpdate.
     */
    public void sendMessage(final MessageBean message) {
        if (TextUtils.isEmpty(message.getUid())) {
            return;
        }

        // messages to the customer service account go through the kefu endpoint
        if ("26398756".equals(message.getUid())) {
            sendKefuMessage(message);
            return;
        }

        LivingLog.logInfo("imchat", "ImDealing sendMessage " + message);

        final MessageBean copy = message.clone();
        // Offline: the clone is stored as failed with the network tip and posted; no request is
        // sent and no chat event is reported.
        if (!HttpUtilsLite.isNetworkAvailable(context)) {
            copy.setStatus(2);
            String failReason = ImConst.NETWORK_UNAVAILABLE_TIP;
            copy.setDesc(failReason);

            ToastUtils.showToast(context, failReason);
            LogManagerLite.getInstance().writeLog("send msg fail! net unavailable");

            if (copy.getType() == 2) {
                ImApi.getInstance().updateMessage(copy, "status", "desc", "url1", "url2");
            } else {
                ImApi.getInstance().updateMessage(copy, "status", "desc");
            }

            EventBusManager.getInstance().getBus().post(copy.clone());
            return;
        }

        // Only non-type-3 messages are posted at this point; a type 3 message is next posted
        // together with its outcome.
        if (message.getType() != 3) {
            EventBusManager.getInstance().getBus().post(copy.clone());
        }
        // A blocked receiver fails locally after the early post, so subscribers receive the
        // pending clone followed by a failed one, and no request is made.
        if (BlackManager.getInstance().isBlocked(copy.getUid())) {
            final String reason = ImConst.BLACKLISTED_TIP;
            copy.setStatus(2);
            copy.setDesc(reason);

            // The toast is scheduled on the UI thread here, whereas the offline path above shows
            // it directly.
            JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

                @Override
                public void onComplete(Object result) {
                    ToastUtils.showToast(context, reason);
                }
            });
            LogManagerLite.getInstance().writeLog("send msg fail! black peer");


            if (copy.getType() == 2) {
                ImApi.getInstance().updateMessage(copy, "status", "desc", "url1", "url2");
            } else {
                ImApi.getInstance().updateMessage(copy, "status", "desc");
            }

            EventBusManager.getInstance().getBus().post(copy.clone());

            return;
        }


        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {
            @Override
            public void onAsyncJsonResponse(final JSONObject response) {
                // A null parsed response is dropped with no update and no event, so the message
                // stays in the state it was last posted in.
                if (response == null) {
                    return;
                }

                // Response handling, which writes to storage, runs as a queued task at default
                // priority.
                PriorityQueueSource.submit(new MsgUnCallbackTask() {

                    @Override
                    public void asyncInvoke() {
                        handleSendResponse(copy, response);
                    }
                });
            }

            @Override
            public void onFailure(final HttpError error, final int errno, final String msg, final JSONObject response) {
                LogManagerLite.getInstance().writeLog("send msg fail! " + errno + ":" + msg);
                copy.setStatus(2);
                copy.setErrorcode(errno);

                // Error text is chosen as in sendKefuMessage, except that for errors other than
                // 1639 the server's message is itself the toast.
                if (TextUtils.isEmpty(msg)) {
                    if (errno == 1639) {
                        copy.setDesc("该消息已屏蔽，请注意社交礼仪");
                    } else {
                        String error1 = StringUtilsLite.getString(R.string.im_send_failed_tip);
                        ToastUtils.showToast(context, error1);
                        String desc = StringUtilsLite.getString(R.string.im_send_failed);
                        copy.setDesc(desc);
                    }
                } else {
                    if (errno != 1639) {
                        ToastUtils.showToast(context, msg);
                    }
                    copy.setDesc(msg);
                }
                // The clone is fully updated before the task is queued, so the task only persists
                // and posts it.
                PriorityQueueSource.submit(new MsgUnCallbackTask() {
                    @Override
                    public void asyncInvoke() {
                        postMessageUpdate(copy);
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {
            }
        };
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.FEED.MESSAGE_SEND, listener);

        request.addPostParameter("receiver", copy.getUid());
        request.addPostParameter("content", makeMessageJson(copy));
        request.addPostParameter("seqid", copy.getSeqid());

        HttpClient.send(request);
        // Reported for the original message once the request is issued, whatever the outcome;
        // offline and blocked sends return earlier and are not reported.
        reportChatEvent(message);
    }

    /**
     * Shares one file together with a message body to lists of IM receivers and groups in a single
     * request, with the file Base64-encoded into the body. Offline handling and the early post
     * match sendMessage, but there is no empty-uid or blacklist check.
     */
    public void sendFileMessage(final MessageBean message, String filePath) {
        LivingLog.logInfo("imchat", "ImDealing sendMessage " + message);

        final MessageBean copy = message.clone();
        if (!HttpUtilsLite.isNetworkAvailable(context)) {
            copy.setStatus(2);
            String failReason = ImConst.NETWORK_UNAVAILABLE_TIP;
            copy.setDesc(failReason);

            ToastUtils.showToast(context, failReason);
            LogManagerLite.getInstance().writeLog("send msg fail! net unavailable");

            if (copy.getType() == 2) {
                ImApi.getInstance().updateMessage(copy, "status", "desc", "url1", "url2");
            } else {
                ImApi.getInstance().updateMessage(copy, "status", "desc");
            }

            EventBusManager.getInstance().getBus().post(copy.clone());
            return;
        }

        if (message.getType() != 3) {
            EventBusManager.getInstance().getBus().post(copy.clone());
        }

        // Implements both onAsyncJsonResponse, which updates the clone through handleSendResponse,
        // and onResponse, which shows the share toasts.
        JsonAsyncRequestListener listener = new JsonAsyncRequestListener() {
            @Override
            public void onAsyncJsonResponse(final JSONObject response) {
                if (response == null) {
                    return;
                }

                PriorityQueueSource.submit(new MsgUnCallbackTask() {

                    @Override
                    public void asyncInvoke() {
                        handleSendResponse(copy, response);
                    }
                });
            }

            @Override
            public void onFailure(final HttpError error, final int errno, final String msg, final JSONObject response) {
                LogManagerLite.getInstance().writeLog("send msg fail! " + errno + ":" + msg);
                copy.setStatus(2);
                copy.setErrorcode(errno);

                // Unlike sendMessage, failures here show no toast.
                if (TextUtils.isEmpty(msg)) {
                    if (errno == 1639) {
                        copy.setDesc("该消息已屏蔽，请注意社交礼仪");
                    } else {
                        String desc = StringUtilsLite.getString(R.string.im_send_failed);
                        copy.setDesc(desc);
                    }
                } else {
                    copy.setDesc(msg);
                }
                PriorityQueueSource.submit(new MsgUnCallbackTask() {
                    @Override
                    public void asyncInvoke() {
                        postMessageUpdate(copy);
                    }
                });
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    LivingLog.logDebug("imshare", "response==" + response.toString());
                    try {
                        if (response.optInt("errno") == 0) {
                            JSONObject data = response.getJSONObject("data");
                            if (data != null) {
                                JSONArray imList = data.optJSONArray("successList");
                                JSONArray qhList = data.optJSONArray("groupSuccessList");
                                // A from value of 27 adds a toast ahead of the summary toast
                                // below.
                                if (message.getFrom() == 27) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "分享成功");
                                }

                                // Each channel's state comes from getShareState, then one toast is
                                // chosen. For example, imNum 2 with 2 successes gives 0 and qhNum
                                // 0 gives -1, so the full-success toast shows. imNum 3 with 1
                                // success gives 2, so the partial toast shows. im 1 with qh -1
                                // shows the failure toast, and a mix of 0 and 1 also falls to the
                                // partial toast.
                                int imSuccess = getShareState(imList, copy.getImNum());
                                int qhSuccess = getShareState(qhList, copy.getQhNum());
                                if ((imSuccess == 0 && qhSuccess == 0) ||
                                        (imSuccess == -1 && qhSuccess == 0) ||
                                        (imSuccess == 0 && qhSuccess == -1)) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "已分享成功");
                                } else if ((imSuccess == 1 && qhSuccess == 1) ||
                                        (imSuccess == -1 && qhSuccess == 1) ||
                                        (imSuccess == 1 && qhSuccess == -1)) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "分享失败");
                                } else {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "部分分享成功");
                                }
                                LogManagerLite.getInstance().writeTaggedLog("imgshare", "imSucc= "+imSuccess + "qhSucc="+ qhSuccess);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.FEED.FILE_MESSAGE_SEND, listener);
        // Receiver and group ids are sent as the bean's prepared strings, in whatever format
        // getImRecevierID and getQhRecevierID return.
        request.addPostParameter("receiverIdListStr", copy.getImRecevierID());
        request.addPostParameter("groupIdListStr", copy.getQhRecevierID());
        request.addPostParameter("content", makeMessageJson(copy));
        // The message's seqid is sent under the subtype key here.
        request.addPostParameter("subtype", copy.getSeqid());
        // The file is encoded on the calling thread and read fully into memory; an unreadable file
        // sends an empty contentBin.
        request.addPostParameter("contentBin", encodeFileToBase64(filePath));

        HttpClient.send(request);
        reportChatEvent(message);
    }

}
