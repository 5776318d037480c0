package com.bralefen.main.message.chatlist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.collection.ArrayMap;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.StyleBean;
import com.bralefen.bean.event.Go2ChatDetailEvent;
import com.bralefen.bean.event.HasSelectedMsgChangedBean;
import com.bralefen.contacts.ui.ContactsActivity;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.ui.OfficalMsgActivity;
import com.bralefen.lashou.LaShouBorderMedalAuchorBeanHelper;
import com.bralefen.lashou.NobleIdGlobalState;
import com.bralefen.main.message.UnFollowedMessageActivity;
import com.bralefen.main.message.kefu.KefuBean;
import com.bralefen.main.message.kefu.KefuUtils;
import com.bralefen.main.message.sayhello.PushSayHelloManager;
import com.bralefen.main.message.secretary.SecretaryActivity;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.newimchat.main.ImChatActivity;
import com.bralefen.priorityqueue.task.MsgWeakReCallBackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.profile.me.MeFragmentListener;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.ChangeUserBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NetworkDetector;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TextViewWithBlodFont;
import com.bralefen.views.common.ViewItemLoading;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;
import com.qihoo.qchat.conversation.ConversationChangedListener;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.RedBagTipMessageBody;
import com.qihoo.qchat.util.Logger;
import com.qihoo.qchatkit.activity.JoinGroupControlActivity;
import com.qihoo.qchatkit.activity.PepperGroupChatActivity;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.bean.DraftInfo;
import com.qihoo.qchatkit.dialog.BottomListOptDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Message list page: merges sessions loaded through ImApi with group conversations from
 * QChatKitAgent, sorts them, and refreshes on a polling handler that reloads only once some event
 * has raised pendingRefreshCount.
 */
public class TrendMessageFragment extends BaseFragment implements WeakHandler.IHandler,
        View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, RefreshAbsListView.OnRefreshListener, MeFragmentListener,
        NobleIdGlobalState.NobleIdStateListener {

    private RefreshListView listView;
    private ViewItemLoading loadingView = null;
    private View emptyView = null;

    private EntranceAdapter entranceAdapter;

    private TrendMessageListAdapter listAdapter = null;
    private ImageView topLeftButton, topRightButton;
    public volatile boolean hasMore;

    private List<MessageContactBean> contactList = null;

    private static final int MSG_TYPE_REFRESH = 1;
    private static final int MSG_TYPE_FOOT = 2;
    private static final int MSG_TYPE_NEW = 3;
    private final WeakHandler handler = new WeakHandler(this);
    private static final int MSG_DELAY_REFRESH = 100;
    private int pendingRefreshCount = 0;
    public static final String TAG = TrendMessageFragment.class.getSimpleName();

    private List<MessageContactBean> allContacts = new ArrayList<>();
    private List<MessageContactBean> specialContacts = new ArrayList<>();
    private List<MessageContactBean> conversationContacts = new ArrayList<>();
    private RelativeLayout actionBarLayout;
    private ImageView actionBarBackground;
    private ImageView backButton;

    private ConversationChangedListener conversationChangedListener = new ConversationChangedListener() {
        @Override
        public void onChanged(Long conversationId) {
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    LivingLog.logDebug("ConversationChangedListener", "shuxin55555");
                    loadConversations();
                }
            });
        }
    };

    public TrendMessageFragment() {
    }

    /**
     * Clears the list first so the old account's contacts are not shown while the IM state is
     * reset and the new account's data loads.
     */
    public void onAccountChanged() {
        LogManager.getInstance().log("TrendMessageFragment--loginSuccess");
        contactList.clear();
        listAdapter.notifyChanged(9);
        refreshContactView();
        ImApi.getInstance().reset();
        loadData();
    }

    private void cancelRefresh() {
        handler.removeMessages(MSG_DELAY_REFRESH);
    }

    /**
     * Deletion works differently for each contact type. Types 1 and 5 use the millisecond
     * selection timestamp, while types 3, 2, 11 and 10 use the seconds timestamp. For types 7 and
     * 8 it calls onConversationOpened, whose body is empty.
     */
    private void deleteContact(MessageContactBean contactToDelete) {
        int type = contactToDelete.type;
        if (type == 1) {
            MessageUtils.deleteChatMessages(contactToDelete.contactBean.getUserid(), selectStartTimeMillis);
        } else if (type == 3) {
            MessageUtils.deleteOfficialMessages(selectStartTimeSec);
        } else if (type == 2) {
            MessageUtils.deleteSecretaryMessages(selectStartTimeSec);
        } else if (type == 11) {
            MessageUtils.deleteAssistantMessages(selectStartTimeSec);
        } else if (type == 5) {
            MessageUtils.deleteUnfollowedMessages(selectStartTimeMillis);
        } else if (type == 7) {
            onConversationOpened(contactToDelete.conversationBean.getConversationId(), Conversation.ConversationType.GroupNotice);
        } else if (type == 8) {
            onConversationOpened(contactToDelete.conversationBean.getConversationId(), Conversation.ConversationType.Normal);
        } else if (type == 10) {
            PushSayHelloManager.getInstance().deleteOlderThan(selectStartTimeSec);
        }
    }

    private void onConversationOpened(long conversationId, Conversation.ConversationType type) {
    }

    private void hideTopTip() {
        if (topTipView != null && topTipView.getVisibility() == View.VISIBLE) {
            topTipView.setVisibility(View.GONE);
        }
    }

    private void reportReadMessage(String category, String targetId, MessageContactBean contact) {
        if (contact != null && contact.unReadNum > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("type", category);
            params.put("from", UserUtilsLite.getUid());
            params.put("to", targetId);
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "read_message", params);
        }
    }

    /**
     * Loads group conversations asynchronously. The callback then builds contact beans in the
     * background on PriorityQueueSource, and those beans go into conversationContacts.
     */
    private void loadConversations() {
        QChatKitAgent.asyncGetAllConversations(new QChatCallback() {
            @Override
            public void onSuccess(final Object data) {
                MsgWeakReCallBackTask task = new MsgWeakReCallBackTask<List<MessageContactBean>>(getActivity()) {

                    @Override
                    public List<MessageContactBean> doInBackground() {
                        List<MessageContactBean> arr = new ArrayList<MessageContactBean>();
                        List<Conversation> list = (List<Conversation>) data;
                        StringBuilder groupCids = new StringBuilder();
                        for (Conversation conversation : list) {
                            groupCids.append(conversation.getConversationId() + ",");
                            MessageContactBean contactBean = new MessageContactBean();
                            // GroupNotice conversations become type 7 and Normal ones become type
                            // 8. Any other type keeps the bean's default type.
                            switch (conversation.getConversationType()) {
                                case GroupNotice:
                                    contactBean.type = 7;
                                    break;
                                case Normal:
                                    contactBean.type = 8;
                                    break;
                            }
                            contactBean.conversationBean = conversation;
                            contactBean.isStick = conversation.isStick();
                            contactBean.stickTime = conversation.getStickTime();
                            // Drafts are stored in preferences under a key made of conversation id
                            // + "draftmessage" + current uid, so each account has its own drafts.
                            String s1 = conversation.getConversationId() + "draftmessage" + UserUtilsLite.getUid();
                            String drafrMessage = PreferenceManagerLite.getString(s1);
                            DraftInfo draftInfo = new com.google.gson.Gson().fromJson(drafrMessage, DraftInfo.class);
                            if (draftInfo != null && !TextUtils.isEmpty(draftInfo.content)) {
                                // A draft is shown, and its time used for sorting, only when it is
                                // newer than the conversation's last order time. An older draft is
                                // ignored.
                                if (draftInfo.time > conversation.getOrderTime()) {
                                    contactBean.draftmessage = draftInfo.content;
                                    contactBean.time = draftInfo.time;
                                } else {
                                    contactBean.draftmessage = "";
                                    contactBean.time = conversation.getOrderTime();
                                }
                            } else {
                                contactBean.draftmessage = "";
                                contactBean.time = conversation.getOrderTime();
                            }
                            // times given in seconds are converted to milliseconds
                            if (contactBean.time < 9999999999L) {
                                contactBean.time = contactBean.time * 1000L;
                            }
                            contactBean.unReadNum = conversation.getUnreadMessageCount();
                            arr.add(contactBean);
                        }
                        // Group signs are requested only once per visible session, because onPause
                        // resets groupSignsLoaded. The id list drops its trailing comma. For
                        // example, "12,34," becomes "12,34".
                        if (groupSignsLoaded == false && groupCids.length() > 0) {
                            String groupIds = groupCids.substring(0, groupCids.length() - 1);
                            requestGroupSigns(groupIds);
                        }
                        return arr;
                    }

                    @Override
                    public void onResult(List<MessageContactBean> data) {
                        if (isFragmentInvalid()) {
                            return;
                        }
                        if (data == null) {
                            data = new ArrayList<MessageContactBean>();
                        }
                        if (conversationContacts != null) {
                            conversationContacts.clear();
                        } else {
                            conversationContacts = new ArrayList<>();
                        }
                        conversationContacts.addAll(data);
                        sortAndRefresh(MSG_TYPE_FOOT);
                        // Once signs have loaded, they are applied again to the new conversation
                        // beans, because those beans are fresh objects that have no sign set.
                        if (groupSignsLoaded) {
                            applyGroupSigns();
                        }
                    }

                    @Override
                    public void onResultDropped(List<MessageContactBean> contactList) {

                    }
                };
                PriorityQueueSource.submit(task);
            }

            @Override
            public void onError(int code, String msg) {
                LivingLog.logDebug(TAG, "asyncGetAllConversations is erroe ---errmsg==" + msg);
            }
        });
    }

    private ArrayMap<String, String> groupSigns;
    private boolean groupSignsLoaded = false;

    /**
     * Sends the comma-separated group ids as a POST to getSignList. Requests are skipped when
     * there is no network or the id list is empty. No retry is made on failure.
     */
    private void requestGroupSigns(final String groupIds) {
        if (NetworkDetector.isNetworkAvailable(BaseApplication.getContext()) == false) {
            return;
        }
        if (TextUtils.isEmpty(groupIds)) return;
        final String[] ids = groupIds.split(",");
        if (ids.length <= 0) {
            return;
        }
        LivingLog.logInfo(TAG, "---getGroupSignsRequest---groupIdList:" + groupIds);
        String url = "https://" + HttpConstant.GROUP_HOST + "/group/getSignList";
        HttpRequest<JSONObject> request = new JsonRequest(1, url, new JsonRequestListener() {
            @Override
            public void onResponse(final JSONObject var) {
                // This is set even if the fragment is detached, so later conversation loads will
                // not ask again until onPause.
                groupSignsLoaded = true;
                if (isDetached()) {
                    return;
                }
                LivingLog.logInfo(TAG, "---getGroupSignsRequest---var:" + var);
                groupSigns = parseSignList(var, ids);
                applyGroupSigns();
            }

            @Override
            public void onFailure(HttpError error, int code, String msg, JSONObject errBody) {
                LivingLog.logInfo(TAG, "---getGroupSignsRequest---error:" + code + ",msg:" + msg);
            }
        });
        request.addPostParameter("groupIdList", groupIds);
        HttpClient.send(request);
    }

    /**
     * Writes the sign for each conversation id onto its conversation and then re-sorts. A
     * conversation with no entry gets null.
     */
    private void applyGroupSigns() {
        if (groupSigns != null && groupSigns.size() > 0) {
            if (conversationContacts != null && conversationContacts.size() > 0) {
                for (MessageContactBean messageContactBean : conversationContacts) {
                    if (messageContactBean.conversationBean != null) {
                        messageContactBean.conversationBean.setGroupSign(groupSigns.get(String.valueOf(messageContactBean.conversationBean.getConversationId())));
                    }
                }
                sortAndRefresh(MSG_TYPE_NEW);
            }
        }
    }

    private void openPrivateChat(String targetUserId, MessageContactBean contact) {
        Intent intent = new Intent(getActivity(), ImChatActivity.class);
        intent.putExtra("receiverUid", targetUserId);
        intent.putExtra("showType", 3);
        startActivityForResult(intent, 291);
        if (contact != null && contact.unReadNum > 0) {
            contact.unReadNum = 0;
            if (listAdapter != null) {
                listAdapter.notifyChanged(6);
            }
            if (entranceAdapter != null) {
                entranceAdapter.notifyDataSetChanged();
            }
            MessageUtils.clearChatUnread(targetUserId);
            reportReadMessage("im_chat", targetUserId, contact);
        }
    }

    private void openGroupChat(long chatId, MessageContactBean contact) {
        if (chatId == -1) return;
        int groupType = -1;
        QHGroup group = QChatKitAgent.getQHGroup(chatId);
        if (group != null) {
            groupType = group.getType();
            HashMap<String, String> map = new HashMap<>();
            String t = "official";
            switch (group.getType()) {
                case 0:
                    t = "guard";
                    break;
                case 2:
                    t = "official";
                    break;
                case 3:
                    t = "boss";
                    break;
                case 1:
                    t = "knightage";
                    break;
                default:
                    break;
            }
            map.put("gid", group.getId() + "");
            map.put("type", t);
            map.put("source", "chatfullpage");
            EventAgentWrapper.onEvent(getActivity(), "GroupChatPage_Enter", map);
            reportReadMessage("group", "" + group.getId(), contact);
        }
        Intent it = new Intent(getContext(), PepperGroupChatActivity.class);
        it.putExtra("chat_id", chatId);
        it.putExtra("group_type", groupType);
        startActivityForResult(it, 292);
    }

    public static TrendMessageFragment newInstance(Bundle args) {
        TrendMessageFragment fragment = new TrendMessageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns null when the response, its data or its signList is missing or empty. Otherwise it
     * keeps only the requested ids whose sign is not empty. For example, ids ["1","2"] with
     * signList {"1":"a"} gives {"1":"a"}.
     */
    private ArrayMap<String, String> parseSignList(JSONObject jsonObject, String[] groupIds) {
        if (jsonObject == null || groupIds == null || groupIds.length <= 0) {
            return null;
        }
        JSONObject dataObject = jsonObject.optJSONObject("data");
        if (dataObject == null) {
            return null;
        }
        JSONObject signObject = dataObject.optJSONObject("signList");
        if (signObject == null || signObject.length() == 0) {
            return null;
        }
        ArrayMap<String, String> map = new ArrayMap<>();
        for (String id : groupIds) {
            String value = signObject.optString(id);
            if (!TextUtils.isEmpty(value)) {
                map.put(id, value);
            }
        }
        return map;
    }

    /**
     * Without a token it shows the empty state and loads nothing. Otherwise it cancels the pending
     * poll tick and starts both the session load and the conversation load.
     */
    private void loadData() {
        if (!UserUtilsLite.hasToken()) {
            showState(3);
            return;
        }
        cancelRefresh();
        querySessionList();
        loadConversations();
    }

    private void querySessionList() {
        long start = System.currentTimeMillis();
        LogManager.getInstance().log("TrendMessageFragment--findSessionList--starttime:" + start);
        MsgWeakReCallBackTask task = new MsgWeakReCallBackTask<List<MessageContactBean>>(getActivity()) {

            @Override
            public List<MessageContactBean> doInBackground() {
                return ImApi.getInstance().findSessionList(true, true, false, "main", hasMore);
            }

            @Override
            public void onResult(List<MessageContactBean> list) {
                if (isFragmentInvalid()) {
                    return;
                }
                onSessionListLoaded(list);
            }

            @Override
            public void onResultDropped(List<MessageContactBean> contactList) {

            }
        };
        PriorityQueueSource.submit(task);
    }

    /**
     * Type 10 and 11 sessions go to the entrance-only specialContacts list, and type 2 sessions
     * are dropped. Everything else goes to allContacts for the main list.
     */
    private void onSessionListLoaded(List<MessageContactBean> contactList) {
        if (contactList == null) {
            contactList = new ArrayList<>();
        }
        if (allContacts == null) {
            allContacts = new ArrayList<>();
        }
        allContacts.clear();
        specialContacts.clear();
        List<MessageContactBean> sessions = contactList;
        for (MessageContactBean sx : sessions) {
            if (sx.type == 10 || sx.type == 11) {
                specialContacts.add(sx);
            } else if (sx.type != 2) {
                allContacts.add(sx);
            }
        }
        sortAndRefresh(MSG_TYPE_REFRESH);
        resetPendingRefresh();
        scheduleDelayedRefresh();
        // listView must already be bound, so this can be called only after onViewCreated has
        // assigned it.
        listView.setHeaderRefreshFinish(true);
    }

    /**
     * If the list is in edit mode, the re-sort is deferred by setting pendingReload, and
     * setSelectionMode(false) then reloads. This keeps selection from being lost while the user is
     * selecting. Only allContacts is sorted here: conversationContacts and specialContacts are not
     * merged into this list.
     */
    private void sortAndRefresh(int requestType) {
        // This is a snapshot copy taken on the calling thread, so the background sort never
        // touches allContacts while other code may be changing it.
        final List<MessageContactBean> sorted = new ArrayList<MessageContactBean>();
        if (listAdapter != null && listAdapter.isEditMode) {
            pendingReload = true;
            return;
        }
        if (allContacts != null && allContacts.size() > 0) {
            sorted.addAll(allContacts);
        }
        // The 250 is passed to MsgWeakReCallBackTask ahead of the activity; what it means is set
        // by that class.
        MsgWeakReCallBackTask task = new MsgWeakReCallBackTask<List<MessageContactBean>>(250, getActivity()) {

            @Override
            public List<MessageContactBean> doInBackground() {
                // Sort order: entries whose time is Long.MAX_VALUE come first, then stuck entries,
                // then newer entries. Each entry's effective time is the larger of its time and
                // stickTime. For example, time 1000 with stickTime 5000 sorts as 5000.
                Collections.sort(sorted, new Comparator<MessageContactBean>() {

                    @Override
                    public int compare(MessageContactBean lhs, MessageContactBean rhs) {
                        long l1 = lhs.time;
                        long r1 = rhs.time;
                        int ltype = l1 == Long.MAX_VALUE ? 1 : 0;
                        int rtype = r1 == Long.MAX_VALUE ? 1 : 0;
                        if (ltype < rtype) {
                            return 1;
                        } else if (ltype > rtype) {
                            return -1;
                        } else if (ltype == rtype) {
                            int lStick = lhs.isStick ? 1 : 0;
                            int rStick = rhs.isStick ? 1 : 0;
                            if (lStick < rStick) {
                                return 1;
                            } else if (lStick > rStick) {
                                return -1;
                            } else {
                                if (lStick == rStick) {
                                    long lTime = lhs.time;
                                    long rTime = rhs.time;
                                    // Using <= means that when stickTime equals time the value
                                    // does not change, so the result is the same either way.
                                    if (lTime <= lhs.stickTime) {
                                        lTime = lhs.stickTime;
                                    }
                                    if (rTime <= rhs.stickTime) {
                                        rTime = rhs.stickTime;
                                    }
                                    // This logs on every comparison, so a list of n items writes
                                    // roughly n·log n lines for each sort.
                                    Logger.i(TAG, "ltype:" + lhs.type + ",rtype:" + rhs.type + ",ltime:" + lhs.time + ",rtime:" + rhs.time + ",lStick:" + lhs.isStick + ",rStick:" + rhs.isStick + ",lStickTime:" + lhs.stickTime + ",rStickTime:" + rhs.stickTime);
                                    if (lTime < rTime) {
                                        return 1;
                                    } else if (lTime > rTime) {
                                        return -1;
                                    } else {
                                        return 0;
                                    }
                                }
                            }
                        }

                        return 0;
                    }

                });

                return sorted;
            }

            @Override
            public void onResult(List<MessageContactBean> data) {
                if (isFragmentInvalid()) {
                    return;
                }
                // contactList is the same list instance that the adapter holds, so it is updated
                // in place rather than replaced.
                contactList.clear();
                contactList.addAll(sorted);
                listAdapter.notifyChanged(0);
                refreshContactView();
                // An empty result switches to the empty view. showState(3) clears contactList only
                // when it is not already empty.
                if (contactList.size() > 0) {
                    showState(0);
                } else {
                    showState(3);
                }
            }

            @Override
            public void onResultDropped(List<MessageContactBean> contactList) {
            }
        };
        PriorityQueueSource.submit(task);
    }

    /**
     * The entrance adapter receives the main list followed by the special contacts, always as a
     * new list.
     */
    private void refreshContactView() {
        List<MessageContactBean> addList = new ArrayList<MessageContactBean>();
        if (this.contactList != null) {
            addList.addAll(this.contactList);
        }
        if (specialContacts.size() > 0) {
            addList.addAll(specialContacts);
        }
        if (entranceAdapter != null) {
            entranceAdapter.setItems(addList);
        }
    }

    public void scheduleDelayedRefresh() {
        scheduleRefresh(1000);
    }

    /**
     * Removing any earlier 291 message first means only the most recent request counts, so
     * auto-refresh is turned off 6000 ms after the last call.
     */
    private void scheduleMedalUpdate() {
        handler.removeMessages(291);
        handler.sendEmptyMessageDelayed(291, 6000);
    }

    @Override
    public void onStateChanged() {
        if (listAdapter != null) {
            listAdapter.notifyChanged(10);
        }
    }

    /**
     * State 1 shows loading, with an extra text until the session upgrade flag is set. State 3
     * shows the empty view and clears any shown contacts. Any other value hides both views.
     */
    private void showState(int state) {
        switch (state) {
            default:
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                break;
            case 1://loading
                if (!PreferenceManagerLite.getBoolean("upgradedSixinSession", false)) {
                    loadingView.setLoadingText(StringUtils.getString(R.string.bex));
                }
                loadingView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                break;
            case 3://empty
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                if (contactList.size() > 0) {
                    contactList.clear();
                    listAdapter.notifyChanged(1);
                    refreshContactView();
                }
                break;
        }
    }

    private void clearState() {
    }

    public interface DeleteSuccessCallback {

        void onSuccess();

    }

    public class DismissMoreGroupTipRunnable implements Runnable {

        @Override
        public void run() {
            hideTopTip();
        }
    }

    /**
     * Deletes every selected contact after the user confirms, and removes each one from
     * contactList only. allContacts still holds them until the next load.
     */
    public void deleteSelected(final DeleteSuccessCallback successCallback) {
        final List<MessageContactBean> selected = listAdapter.selectedList;
        if (selected == null || selected.size() == 0) {
            return;
        }
        final CustomDialogNew cdn = new CustomDialogNew(getActivity());
        cdn.setContent(StringUtils.getString(R.string.qk, selected.size()));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                for (MessageContactBean contact : selected) {
                    deleteContact(contact);
                    if (contactList.contains(contact)) {
                        contactList.remove(contact);
                    }
                }
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.qihoo.qchatkit.R.string.toast_delete_success));
                listAdapter.notifyChanged(4);
                if (contactList.size() == 0) {
                    showState(3);
                }
                if (successCallback != null) {
                    successCallback.onSuccess();
                }
                refreshContactView();
            }

            @Override
            public void Trigger(Object result) {

            }
        });
        cdn.show();
    }

    /**
     * Sets unread to zero on every shown contact and resets the say-hello counter and text for
     * type 10. It then pushes the same combined list to the entrance adapter that
     * refreshContactView builds, and clears all unread counts in storage.
     */
    public void markAllRead() {
        for (MessageContactBean bean : contactList) {
            bean.unReadNum = 0;
            if (bean.type == 10) {
                SayHelloUIbean tmp = bean.mSayHelloUIbean;
                if (null != tmp) {
                    tmp.counts = 0;
                    tmp.content = "暂无打招呼";
                }
            }
        }
        listAdapter.notifyChanged(3);
        List<MessageContactBean> addList = new ArrayList<MessageContactBean>();
        if (this.contactList != null) {
            addList.addAll(this.contactList);
        }
        if (specialContacts.size() > 0) {
            addList.addAll(specialContacts);
        }
        if (entranceAdapter != null) {
            entranceAdapter.setItems(addList);
        }
        MessageUtils.clearAllUnread();
        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bf8));
        clearState();
    }

    private BottomListOptDialog optionDialog;
    private long selectStartTimeSec;
    private long selectStartTimeMillis;
    private DismissMoreGroupTipRunnable moreGroupTipRunnable;
    private View topTipView = null;
    private boolean pendingReload;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        return (ViewGroup) inflater.inflate(R.layout.vh, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (RefreshListView) view.findViewById(com.qihoo.qchatkit.R.id.id_stickynavlayout_innerscrollview);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int visibleItemCount;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                LivingLog.logInfo(TAG, "---onScrollStateChanged---scrollState = " + scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (totalItemCount > visibleItemCount) {
                        hideTopTip();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LivingLog.logInfo(TAG, "---onScroll---visibleItemCount:" + visibleItemCount + ",totalItemCount:" +
                        "" + totalItemCount);
                this.visibleItemCount = visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

        });
        topTipView = view.findViewById(R.id.c1e);
        loadingView = (ViewItemLoading) view.findViewById(R.id.eqd);
        emptyView = view.findViewById(R.id.bn7);
        topLeftButton = (ImageView) view.findViewById(com.qihoo.qchatkit.R.id.top_bar_left_btn);
        topRightButton = (ImageView) view.findViewById(com.qihoo.qchatkit.R.id.top_bar_right_btn);
        backButton = (ImageView) view.findViewById(R.id.dz9);
        backButton.setOnClickListener(this);
        TextViewWithBlodFont actionBarTitle = (TextViewWithBlodFont) view.findViewById(R.id.dz2);
        actionBarLayout = (RelativeLayout) view.findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        actionBarBackground = (ImageView) view.findViewById(R.id.bn8);

        topLeftButton.setOnClickListener(this);
        topRightButton.setOnClickListener(this);

        if (PreferenceManager.isLightMode()) {
            actionBarLayout.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
            actionBarBackground.setImageResource(R.drawable.bbd);
        } else {
            actionBarLayout.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.layer_color_1));
            // This inner check is always false here, because the outer branch runs only when light
            // mode is off.
            if (PreferenceManager.isLightMode()) {
                actionBarBackground.setImageResource(R.drawable.cho);
            } else {
                actionBarBackground.setImageResource(R.drawable.bbc);
            }
        }

        contactList = new ArrayList<MessageContactBean>();
        listAdapter = new TrendMessageListAdapter(getActivity(), contactList);
        listAdapter.setFullPage(true);
        listAdapter.setAdapterOclickListener(new TrendMessageListAdapter.AdapterOclickListener() {

            @Override
            public void onClick(int groupPosition, int childPosition) {
                markAllRead();
            }
        });
        listAdapter.setPageType(1);
        listView.setAdapter(listAdapter);
        // The listener is cleared here and then set to this fragment a few lines below.
        listView.setOnRefreshListener(null);
        listView.setFooterRefreshEnable(false);
        listView.setHeaderRefreshEnable(true);
        listView.setHeaderRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnRefreshListener(this);

        showState(1);

        // Cached sessions are shown straight away, before the network or database load started by
        // loadData finishes.
        List<MessageContactBean> messageList = ImApi.getInstance().getCachedSessionList();
        if (messageList != null && messageList.size() > 0) {
            onSessionListLoaded(messageList);
        }

        loadData();
    }

    /**
     * When the fragment becomes visible, a poll starts after 100 ms. Without a token, the counter
     * is raised first so that first tick calls loadData, which then shows the empty state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            cancelRefresh();
        } else {
            if (!UserUtilsLite.hasToken()) {
                increasePendingRefresh();
            }
            scheduleRefresh(100);
        }
    }

    @Override
    public void onResume() {
        if (!UserUtilsLite.hasToken()) {
            increasePendingRefresh();
        }

        scheduleRefresh(100);

        super.onResume();

    }

    private void scheduleRefresh(long delay) {
        cancelRefresh();
        handler.sendEmptyMessageDelayed(MSG_DELAY_REFRESH, delay);
    }

    public void increasePendingRefresh() {
        ++pendingRefreshCount;
    }

    public void resetPendingRefresh() {
        pendingRefreshCount = 0;
    }

    /**
     * Resetting this lets group signs be fetched again the next time conversations load.
     */
    @Override
    public void onPause() {
        groupSignsLoaded = false;
        cancelRefresh();
        super.onPause();

    }

    @Override
    public void onLoginStateChanged(final boolean isLogin) {
        if (listView != null) {
            listView.isLogin = isLogin;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.qihoo.qchatkit.R.id.top_bar_left_btn:
                startActivity(new Intent(getActivity(), ContactsActivity.class));
                break;
            case com.qihoo.qchatkit.R.id.top_bar_right_btn:
                markAllRead();
                break;
            case R.id.dz9:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void headerRefresh() {
        reload();
    }

    public void reload() {
        loadData();
    }

    /**
     * Sets hasMore once the list has reached ImConst.maxMessageCount. The flag is never cleared
     * here, and it is passed to findSessionList on later loads.
     */
    @Override
    public void footerRefresh() {
        int cnt = 0;
        if (contactList != null) {
            cnt = contactList.size();
        }
        if (cnt >= ImConst.maxMessageCount) {
            hasMore = true;
        }
        loadData();
    }

    /**
     * Polling loop: each MSG_DELAY_REFRESH tick reloads when at least one event arrived since the
     * last load, otherwise it reschedules itself after 1000 ms. loadData cancels the pending tick,
     * and onSessionListLoaded resets the counter and starts the loop again.
     */
    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case MSG_DELAY_REFRESH:
                // A positive counter means some event (push, message, draft, unread change, user,
                // secretary or chat delete) arrived since the last load.
                if (pendingRefreshCount > 0) {
                    loadData();
                } else {
                    scheduleDelayedRefresh();
                }
                break;
            // There is no break here, so this case falls through to default, which does nothing
            // more.
            case 291:
                LaShouBorderMedalAuchorBeanHelper.getInstance().setAutoRefresh(false);
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MessagePopupManager.setDialogWidth(optionDialog, DisplayUtils.dp2px(newConfig.screenWidthDp));
    }

    /**
     * Starting selection records when it began, in both seconds and milliseconds, so a delete
     * keeps messages that arrive after selection started. Ending it zeroes both values and runs
     * any reload that was deferred while editing.
     */
    public void setSelectionMode(boolean mode) {
        if (mode) {
            selectStartTimeSec = System.currentTimeMillis() / 1000;
            selectStartTimeMillis = System.currentTimeMillis();
        } else {
            selectStartTimeMillis = selectStartTimeSec = 0;
        }
        if (listAdapter != null) {
            listAdapter.isEditMode = mode;
            listAdapter.notifyChanged(5);
            if (!mode) {
                if (contactList != null && contactList.size() > 0) {
                    for (MessageContactBean tmp : contactList) {
                        // Leaving edit mode sets hasChecked to true on every contact.
                        tmp.hasChecked = true;
                    }
                }
                if (pendingReload) {
                    pendingReload = false;
                    reload();
                }
            }
        }
    }

    @Override
    public void onResume2() {
        if (listView != null) {
            listView.scrollTo(0, 0);
        }
    }

    /**
     * These push types only raise the pending counter. The poll tick does the actual reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage msg) {
        if (isFragmentInvalid()) {
            return;
        }
        switch (msg.mType) {
            case 1:
            case 39:
            case 44:
            case 52:
            case 60:
            case 118:
            case 233:
            case 252:
            case 10001:
            case 27:
            case 28:
            case 70:
            case 71:
            case 22:
            case 23:
            case 24:
            case 25:
                increasePendingRefresh();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MessageBean messageBean) {
        if (isFragmentInvalid()) {
            return;
        }
        increasePendingRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DraftBean bean) {
        if (isFragmentInvalid()) {
            return;
        }
        increasePendingRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageUnReadNumBean numBean) {
        if (isFragmentInvalid()) {
            return;
        }
        increasePendingRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeUserBean changeUserBean) {
        if (isFragmentInvalid()) {
            return;
        }
        onAccountChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean user) {
        if (isFragmentInvalid()) {
            return;
        }
        increasePendingRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SecretaryUpdateEventBean bean) {
        if (isFragmentInvalid()) {
            return;
        }
        increasePendingRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatContentDeleteBean bean) {
        if (isFragmentInvalid()) {
            return;
        }
        increasePendingRefresh();
    }

    /**
     * The action bar is reset to the light colors for every style event, whatever the event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StyleBean event) {
        actionBarLayout.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
        actionBarBackground.setImageResource(R.drawable.bbd);
        if (event != null) {
            if (event.type == 1) {
                if (listAdapter != null && listView != null) {
                    listAdapter.applyStyle(event.type);
                }
            } else if (event.type == 0) {
                if (listAdapter != null && listView != null) {
                    listAdapter.applyStyle(event.type);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KefuBean bean) {
        if (isFragmentInvalid()) {
            return;
        }
        loadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RedBagTipMessageBody messageBody) {
        loadConversations();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Go2ChatDetailEvent event) {
        Intent intent = new Intent(getActivity(), ImChatActivity.class);
        intent.putExtra("receiverUid", event.uid);
        intent.putExtra("showType", 3);
        startActivityForResult(intent, 291);
    }

    private boolean itemClickBusy = false;

    /**
     * Repeat taps are blocked for 300 ms, and nothing opens while the list is in edit mode. The
     * view id is used as the index into contactList, and the position is not used.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position,
                            long id) {
        if (listAdapter != null && listAdapter.isEditMode) {
            return;
        }
        if (itemClickBusy) {
            return;
        }
        itemClickBusy = true;
        ThreadUtils.postDelayed(new Runnable() {

            @Override
            public void run() {
                itemClickBusy = false;

            }
        }, 300);
        int index = (int) id;
        if (index >= 0 && index < contactList.size()) {
            final MessageContactBean bean = contactList.get(index);
            if (bean != null && bean.contactBean != null && !TextUtils.isEmpty(bean.contactBean.getUserid()))
                EventAgentWrapper.onEvent(getActivity(), "open_chatmessage", "userid", UserUtilsLite.getUid(), "otherid", bean.contactBean.getUserid());
            // bean is used without a null check here, although the line above allows it to be
            // null.
            switch (bean.type) {
                case 5:
                    startActivityForResult(new Intent(getActivity(), UnFollowedMessageActivity.class),
                            291);
                    break;
                case 1:
                    String targetId = bean.contactBean.getUserid();
                    openPrivateChat(targetId, bean);
                    break;
                case 3:
                    Intent intent = new Intent(getActivity(), OfficalMsgActivity.class);
                    intent.putExtra("showType", 2);
                    intent.putExtra("isZhubo", 1);
                    intent.putExtra("horizonta", 0);
                    startActivity(intent);
                    if (bean.unReadNum > 0) {
                        bean.unReadNum = 0;
                        listAdapter.notifyChanged(7);
                        MessageUtils.clearOfficialUnread();
                    }
                    break;
                case 2:
                    startActivity(new Intent(getActivity(), SecretaryActivity.class));
                    if (bean.unReadNum > 0) {
                        bean.unReadNum = 0;
                        listAdapter.notifyChanged(8);
                        MessageUtils.clearSecretaryUnread();
                    }
                    break;
                case -1:
                    startActivity(new Intent(getActivity(), ContactsActivity.class));
                    break;
                case 4:
                    KefuUtils.openKefu();
                    EventAgentWrapper.onEvent(getActivity(), "help_enter");
                    break;
                case 8:
                    if (bean != null && bean.conversationBean != null) {
                        openGroupChat(bean.conversationBean.getConversationId(), bean);
                    }
                    break;
                // This opens join-group handling for group notices and marks the conversation as
                // read locally.
                case 7:
                    Intent it = new Intent(getContext(), JoinGroupControlActivity.class);
                    it.putExtra("chat_id", bean.conversationBean.getConversationId());
                    getContext().startActivity(it);
                    bean.conversationBean.setRead();
                    break;
            }
        }
    }

    /**
     * Always returns true, so a long press never also fires a click. The option sheet is shown
     * only for contacts that the adapter allows to be selected.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {

        if (listAdapter != null && listAdapter.isEditMode) {
            return true;
        }
        int index = (int) id;
        if (index >= 0 && index < contactList.size()) {
            final MessageContactBean bean = contactList.get(index);
            boolean canDelete = listAdapter.isSelectable(bean);
            if (canDelete) {
                showItemOptions(bean);
            } else {
                switch (bean.type) {
                    case 3:
                        break;
                    default:
                        break;
                }
            }
        }
        return true;
    }

    private void showItemOptions(final MessageContactBean contact) {
        optionDialog = new BottomListOptDialog(getActivity());
        String stickStr = contact.isStick ? StringUtils.getString(com.qihoo.qchatkit.R.string.item_cancel_stick_message) : StringUtils.getString(com.qihoo.qchatkit.R.string.item_stick_message);
        optionDialog.setItemContent(stickStr, StringUtils.getString(com.qihoo.qchatkit.R.string.item_delete_message));
        optionDialog.setDialogDismissListener(new BottomListOptDialog.DialogDismissListener() {
            @Override
            public void onClickItem1() {
                // A new stickTime is set every time the sticky state is toggled, and it also
                // counts as the effective sort time for stuck entries.
                contact.isStick = !contact.isStick;
                contact.stickTime = System.currentTimeMillis();
                contact.updateStick();
                loadConversations();
            }

            @Override
            public void onClickItem2() {
                TrendMessageFragment.this.confirmDelete(contact);
            }

            @Override
            public void onClickCancel() {

            }
        });

        // The sheet is anchored at the bottom and stretched to the full screen width.
        // onConfigurationChanged resizes it when the width changes.
        optionDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = optionDialog.getWindow().getAttributes();
        layoutParams.width = DisplayUtils.getScreenWidth();
        optionDialog.getWindow().setAttributes(layoutParams);
        optionDialog.show();
    }

    /**
     * Deletes one contact after confirmation. It rebuilds contactList from allContacts, so any
     * contact that is in contactList but not in allContacts disappears from the view.
     */
    public void confirmDelete(final MessageContactBean contact) {
        final CustomDialogNew cdn = new CustomDialogNew(getActivity());
        cdn.setContent(StringUtils.getString(R.string.pi));
        cdn.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                deleteContact(contact);
                // The list is rebuilt only when the contact is actually shown. Otherwise only the
                // stored messages are deleted.
                if (contactList.contains(contact)) {
                    if (allContacts.contains(contact)) {
                        allContacts.remove(contact);
                    }
                    contactList.clear();
                    contactList.addAll(allContacts);
                    listAdapter.notifyChanged(2);
                    if (contactList.size() == 0) {
                        showState(3);
                    }
                    refreshContactView();
                }
            }

            @Override
            public void Trigger(Object result) {

            }
        });
        cdn.show();
    }

    /**
     * Registers for bus events once, even if onCreate runs again. onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NobleIdGlobalState.setListener(this);
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NobleIdGlobalState.clearListener(this);
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
        if (moreGroupTipRunnable != null) {
            handler.removeCallbacks(moreGroupTipRunnable);
        }
    }

    /**
     * 291 is the request code for the private chat and unfollowed-message screens, and 292 is the
     * code for group chat. After both, the medal auto-refresh is switched off again 6 seconds
     * later through scheduleMedalUpdate.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 291) {
            LaShouBorderMedalAuchorBeanHelper.getInstance().setAutoRefresh(true);
        } else if (requestCode == 292) {
            loadData();
        }
        scheduleMedalUpdate();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns medal auto-refresh on, schedules it to turn off after 6 s, scrolls to the top and
     * reloads.
     */
    @Override
    public void onRefresh() {
        LaShouBorderMedalAuchorBeanHelper.getInstance().setAutoRefresh(true);
        scheduleMedalUpdate();
        onResume2();
        reload();
    }

    /**
     * Rebuilds the selection from the checked contacts that can be selected, then posts on the
     * global bus whether anything is selected.
     */
    public void updateSelectedItems() {
        if (listAdapter != null && contactList != null) {
            listAdapter.selectedList.clear();
            for (MessageContactBean bean : contactList) {
                boolean canOperate = listAdapter.isSelectable(bean);
                if (canOperate && bean.hasChecked) {
                    listAdapter.selectedList.add(bean);
                }
            }
            HasSelectedMsgChangedBean changedBean = null;
            if (listAdapter.selectedList.size() > 0) {
                changedBean = new HasSelectedMsgChangedBean(true);
            } else {
                changedBean = new HasSelectedMsgChangedBean(false);
            }
            EventBusManager.getInstance().getGlobalBus().post(changedBean);
        }
    }

}
