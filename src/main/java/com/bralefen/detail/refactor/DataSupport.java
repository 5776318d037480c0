/*
 * Sends the live room's HTTP requests for feed info, chat history, wallet pocket, room config,
 * anchor info and tags. Each request reports its result to the listener interface set by the
 * matching setter. Callbacks look up the listener when the reply arrives, so after release clears
 * the listeners, late replies are dropped without effect. Feed, pocket, config, history and author
 * requests keep their HttpTask so that cancelTasks can cancel them. Tag requests are sent without
 * keeping their task. The expected order is setAuthor (or setLiveId), then start, which asks for
 * the room config and chat history of that room id.
 */
package com.bralefen.detail.refactor;

import android.text.TextUtils;

import com.bralefen.bean.KnightBean;
import com.bralefen.bean.chat.ChatHistoryMessagesData;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.bean.RequestTakeTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSupport {
    private OnGetPocketListener pocketListener;
    private OnGetFeedInfoListener feedInfoListener;
    private OnLiveRoomConfigListener roomConfigListener;
    private OnTakeTagListener takeTagListener;
    /**
     * Each HttpTask field holds the latest request of its kind; a new request overwrites it.
     */
    private HttpTask pocketTask;
    private HttpTask feedTask;
    private HttpTask tagTask;
    private HttpTask roomConfigTask;
    private HttpTask historyTask;
    public OnGetHistoryMessagesListener historyListener;
    private HttpTask authorTask;
    private String liveId;
    private String authorUid;

    public DataSupport() {
    }

    // Knight info per message, keyed by the message's index in the "messages" array
    private HashMap<Integer, KnightBean> parseKnightBeans(String data) {
        // The index i counts every array slot, including null or knight-less entries. This keeps
        // keys aligned with positions, which requestHistoryMessages relies on. For example,
        // messages [A, null, B] where only B has a knight give the map {2: B}. The map is never
        // null: malformed data ends in a catch and returns what was collected so far.
        HashMap<Integer, KnightBean> list = new HashMap<>();
        try {
            // Exceptions are logged; the outer catch drops any other Throwable without a log.
            try {
                JSONObject object = new JSONObject(data);
                JSONArray array = object.optJSONArray("messages");
                if (array == null) {
                    return list;
                }
                for (int i = 0, length = array.length(); i < length; i++) {
                    JSONObject messageObject = array.optJSONObject(i);
                    if (messageObject == null) {
                        continue;
                    }
                    JSONObject messageInfo = messageObject.optJSONObject("userinfo");
                    if (messageInfo == null) {
                        continue;
                    }
                    JSONObject knightObject = messageInfo.optJSONObject("knight");
                    if (knightObject == null) {
                        continue;
                    }
                    KnightBean knightBean = new KnightBean();
                    knightBean.clubName = knightObject.optString("clubName", "");
                    knightBean.levelIcon = knightObject.optString("levelIcon", "");
                    knightBean.levelIconColor = knightObject.optString("levelIconColor", "");
                    list.put(i, knightBean);
                }
            } catch (Exception e) {
                LivingLog.logDebug("DataSupport", e.getLocalizedMessage());
            }
        } catch (Throwable t) {
        }
        return list;
    }

    /**
     * Clears the listeners before cancelling, so any callback still in flight finds them null.
     */
    public void release() {
        feedInfoListener = null;
        pocketListener = null;
        roomConfigListener = null;
        takeTagListener = null;
        historyListener = null;
        cancelTasks();
    }

    /**
     * Cancels the previous feed request, so only the reply for the latest relateId can reach the
     * listener. An empty relateId returns before start() is called, so the listener sees neither a
     * start nor a result.
     */
    public void requestFeedInfo(final String relateId, final boolean init) {
        if (TextUtils.isEmpty(relateId)) {
            return;
        }
        if (feedTask != null) {
            feedTask.cancel();
        }
        if (feedInfoListener != null) {
            feedInfoListener.start();
        }
        ModelRequestListener listener = new ModelRequestListener<BaseFocusFeed>() {
            @Override
            public void onAsyncResponse(BaseFocusFeed response) {

            }

            @Override
            public void onResponse(BaseFocusFeed response) {
                // A null parsed feed produces no callback at all, neither loaded nor failed.
                if (response == null) {
                    return;
                }
                if (feedInfoListener != null) {
                    feedInfoListener.onFeedInfoLoaded(response, relateId, init);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseFocusFeed response) {
                if (feedInfoListener != null) {
                    feedInfoListener.onFeedInfoFailed(errno, msg, init);
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("relateid", relateId);
        params.put("privacy", "Y");
        // privacy is always sent as "Y"; the reply is parsed by BaseFocusFeed.FocusFeedParser.
        String url = HttpUtils.buildUrl(HttpConstant.FEED.FEED_INFO, params);
        ModelAdapterRequest<BaseFocusFeed> request = new ModelAdapterRequest<BaseFocusFeed>(url, listener, new BaseFocusFeed.FocusFeedParser());
        feedTask = HttpClient.execute(request);
    }

    public void requestHistoryMessages(final String roomId) {
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<ChatHistoryMessagesData>() {

            @Override
            public void onFailure(HttpError error, int errorno, String msg, ChatHistoryMessagesData response) {
                if (historyListener != null) {
                    historyListener.onHistoryMessagesLoaded(roomId, null);
                }
            }

            @Override
            public void onAsyncResponse(ChatHistoryMessagesData response) {
            }

            @Override
            public void onResponse(ChatHistoryMessagesData response) {
                if (response != null) {
                    List<ChatHistoryMessagesData.ChatHistoryMessage> messages = response.messages;
                    String data = response.data;
                    HashMap<Integer, KnightBean> knightBeans = parseKnightBeans(data);
                    if (messages != null && messages.size() > 0) {
                        List<ChatMsg> list = new ArrayList<>();
                        int index = 0;
                        for (ChatHistoryMessagesData.ChatHistoryMessage properties : messages) {
                            // The index still advances for a null message so it keeps matching the
                            // knight map keys.
                            if (properties == null) {
                                ++index;
                                continue;
                            }
                            ChatMsg m = new ChatMsg();
                            m.type = 9;
                            m.text = properties.content;
                            m.roomId = roomId;
                            m.isHistory = true;
                            m.mAuthorBean = properties.userinfo;
                            m.riddle = properties.riddle;

                            SpanBean bean = new SpanBean();
                            KnightBean knightBean = knightBeans.get(index);
                            if (knightBean != null) {
                                bean.setData(67, knightBean);
                            }
                            m.mBaseSpannableImp = SpanArrayWrapperBuilder.create();
                            if (m.mAuthorBean != null) {
                                bean.setData(66, m.mAuthorBean);
                            }
                            m.mBaseSpannableImp.addSpanBean(bean);
                            list.add(m);
                            index++;
                        }
                        if (historyListener != null) {
                            historyListener.onHistoryMessagesLoaded(roomId, list);
                            return;
                        }
                    }
                }
                // Reports failure as a null list to the same callback used for success.
                this.onFailure(null, -1, "", null);

            }

        };
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", roomId);
        String url = HttpUtils.buildUrl(HttpConstant.Other.HISTORY_MESSAGES, params);
        ModelRequest request = new ModelRequest<>(0, url, listener);
        historyTask = HttpClient.execute(request);
    }



    /**
     * userId is not checked for empty. It and the viewer level go as secured POST parameters, and
     * "f" goes in the query string. A reply is passed on only when it holds a "data" object; a
     * reply without one produces no callback, neither loaded nor failed.
     */
    public void requestPocket(final String userId) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null && response.has("data")) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null && pocketListener != null) {
                        pocketListener.onPocketLoaded(userId, data);
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject response) {
                if (pocketListener != null) {
                    pocketListener.onPocketFailed(errno, msg, userId);
                }
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.POCKET, params);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("userid", userId);
        request.addSecurityPostParameter("guest_level", UserUtilsLite.getLevel());
        pocketTask = HttpClient.execute(request);
    }

    /**
     * Returns with no callback when either id is empty. A successful reply is passed on even when
     * the parsed bean is null.
     */
    public void requestLiveRoomConfig(String relateId, final String author) {
        if (TextUtils.isEmpty(author) || TextUtils.isEmpty(relateId)) {
            return;
        }

        ModelRequestListener listener = new ModelRequestListener<LiveRoomConfigBean>() {

            @Override
            public void onAsyncResponse(LiveRoomConfigBean response) {
            }

            @Override
            public void onResponse(LiveRoomConfigBean response) {
                if (roomConfigListener != null) {
                    roomConfigListener.onLiveRoomConfigLoaded(response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LiveRoomConfigBean response) {
                if (roomConfigListener != null) {
                    roomConfigListener.onLiveRoomConfigFailed();
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("author", author);
        params.put("relateid", relateId);
        String url = HttpUtils.buildUrl(HttpConstant.ACTIVITY.LIVE_ROOM_CONFIG, params);
        ModelRequest request = new ModelRequest<>(0, url, listener);
        roomConfigTask = HttpClient.execute(request);
    }

    /**
     * Cancels every stored task that is not null; the references stay in their fields afterwards.
     */
    public void cancelTasks() {
        if (feedTask != null) {
            feedTask.cancel();
        }
        if (pocketTask != null) {
            pocketTask.cancel();
        }
        if (roomConfigTask != null) {
            roomConfigTask.cancel();
        }
        if (tagTask != null) {
            tagTask.cancel();
        }
        if (historyTask != null) {
            historyTask.cancel();
        }
        if (authorTask != null) {
            authorTask.cancel();
        }
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    /**
     * Must be called before start, which reads both values.
     */
    public void setAuthor(String liveId, String authorUid) {
        this.liveId = liveId;
        this.authorUid = authorUid;
    }

    /** Requests what a newly entered room shows first: its config and its chat history. */
    public void start() {
        // This call is dropped when either id is empty, while history needs only liveId. A room
        // with no author uid therefore loads history without config.
        requestLiveRoomConfig(liveId, authorUid);
        if (!TextUtils.isEmpty(liveId)) {
            requestHistoryMessages(liveId);
        }
    }

    /**
     * Loads the anchor's user info; the reply is posted on the event bus as a type-31 UserBean,
     * as for every other user lookup.
     */
    public void requestAuthorInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        // Cancels the previous lookup so only the latest uid is fetched.
        if (authorTask != null) {
            authorTask.cancel();
        }
        authorTask = UserHttpManager.getInstance().getUserById(uid, false, null);
    }

    /**
     * Same as requestAuthorInfo.
     */
    public void loadAnchorInfo(String uid) {
        requestAuthorInfo(uid);
    }

    /** The anchor's extras shown beside the info: its tags. */
    public void loadAnchorExtra(String uid) {
        requestTakeTag(uid);
    }

    /**
     * The task is not stored, so cancelTasks and release do not cancel it; a late reply still
     * finds a cleared listener and does nothing. A null reply is dropped without calling either
     * callback.
     */
    public void requestTakeTag(final String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<RequestTakeTag>() {

            @Override
            public void onAsyncResponse(RequestTakeTag response) {
            }

            @Override
            public void onResponse(RequestTakeTag response) {
                if (response == null) {
                    return;
                }
                if (takeTagListener != null) {
                    takeTagListener.onTagFetched(uid, response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, RequestTakeTag response) {
                if (takeTagListener != null) {
                    takeTagListener.onTagFetchFailed();
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        String url = HttpUtils.buildUrl(HttpConstant.ACTIVITY.TAKE_TAG, params);
        ModelRequest request = new ModelRequest<>(0, url, listener);
        HttpClient.execute(request);
    }

    /**
     * Same endpoint as requestTakeTag, plus type=1. Results go to the separate onTagTypeFetched
     * and onTagTypeFetchFailed callbacks.
     */
    public void requestTakeTagByType(final String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<RequestTakeTag>() {

            @Override
            public void onAsyncResponse(RequestTakeTag response) {
            }

            @Override
            public void onResponse(RequestTakeTag response) {
                if (response == null) {
                    return;
                }
                if (takeTagListener != null) {
                    takeTagListener.onTagTypeFetched(uid, response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, RequestTakeTag response) {
                if (takeTagListener != null) {
                    takeTagListener.onTagTypeFetchFailed();
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("type", "1");
        String url = HttpUtils.buildUrl(HttpConstant.ACTIVITY.TAKE_TAG, params);
        ModelRequest request = new ModelRequest<>(0, url, listener);
        HttpClient.execute(request);
    }

    public void setOnGetFeedInfoListener(OnGetFeedInfoListener onGetFeedInfoListener) {
        feedInfoListener = onGetFeedInfoListener;
    }

    public void setOnGetHistoryMessagesListener(OnGetHistoryMessagesListener historyListener) {
        this.historyListener = historyListener;
    }

    public void setOnGetPocketListener(OnGetPocketListener pocketListener) {
        this.pocketListener = pocketListener;
    }

    public void setOnLiveRoomConfigListener(OnLiveRoomConfigListener listener) {
        roomConfigListener = listener;
    }

    public void setOnShopOwnerListener(OnShopOwnerListener listener) {

    }

    public interface OnShopOwnerListener {
    }

    public void setOnTakeTagListener(OnTakeTagListener listener) {
        takeTagListener = listener;
    }

    /**
     * Reloads the user together with knight data only when the current user's noble id resolves to
     * a nobility known to NobilityManager.
     */
    public void refreshNobility() {
        if (NobilityManager.getInstance().findNobility(UserUtils.getNobleId()) != null) {
            UserHttpManager uhm = new UserHttpManager();
            uhm.getUserWithKnight(null);
        }
    }

    public interface OnGetPocketListener {
        public void onPocketLoaded(String userId, JSONObject jsonObject);

        public void onPocketFailed(int errno, String msg, String userId);
    }

    /**
     * start() is called just before each feed request is sent, and not when the relateId is empty.
     */
    public interface OnGetFeedInfoListener {
        public void onFeedInfoLoaded(BaseFocusFeed baseFocusFeed, String relateId, boolean init);

        public void start();

        public void onFeedInfoFailed(int errno, String msg, boolean init);
    }

    /**
     * messages is null on failure and non-empty on success.
     */
    public interface OnGetHistoryMessagesListener {
        public void onHistoryMessagesLoaded(String roomId, List<ChatMsg> messages);
    }

    /**
     * onLiveRoomConfigLoaded may receive null when the reply parses to nothing.
     */
    public interface OnLiveRoomConfigListener {
        public void onLiveRoomConfigLoaded(LiveRoomConfigBean roomConfigBean);

        public void onLiveRoomConfigFailed();
    }

    public interface OnTakeTagListener {
        public void onTagFetched(String uid, RequestTakeTag tag);

        public void onTagFetchFailed();

        public void onTagTypeFetched(String uid, RequestTakeTag tag);

        public void onTagTypeFetchFailed();
    }

}
