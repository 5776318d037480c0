/*
 * Shows the message contact list in a popup window over an activity, rebuilds it from the IM
 * contact store, and keeps it current while it is open. show() builds the window once per
 * orientation in initPopupView, registers for event-bus events and starts loadContacts. The
 * background result goes through onContactsLoaded and moveAnchorToTop into loadedContacts, and
 * refreshContactList copies it, sorted, into the adapter's contactList. A handler tick each second
 * reloads only when event subscribers have raised pendingCount since the last load began, and the
 * loop stops once the popup is dismissed. Edit mode defers refreshes until it ends; leaving it
 * runs loadConversations and then requestAuthorGroup, which end in another refreshContactList.
 */
package com.bralefen.main.message.chatlist;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorGroupBean;
import com.bralefen.bean.ReachExposedContactMsgNum;
import com.bralefen.bean.event.HasSelectedMsgChangedBean;
import com.bralefen.contacts.eventbus.ImChatCallBackModel;
import com.bralefen.contacts.ui.ContactsDialog;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.focuslottery.LotteryProgressDialog;
import com.bralefen.im.IMUtils;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.logic.ImConst;
import com.bralefen.imchat.ui.OfficalMsgActivity;
import com.bralefen.interfaces.LivingRoomListener;
import com.bralefen.main.message.UnFollowedMessageDialog;
import com.bralefen.main.message.sayhello.PushSayHelloManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.newimchat.main.ImChatDialog;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.sayhello.receive.SayHelloListActivity;
import com.bralefen.secretlive.PwdApplyHelperManager;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.LoginAndRegisterActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TextViewWithBlodFont;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.RedBagTipMessageBody;
import com.qihoo.qchat.util.Logger;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click and long-click listener and as the WeakHandler target, so the
 * refresh ticks posted on handler come back to handleMessage on this object. Views exist only
 * after initPopupView, so the view-touching methods assume show() has built them at least once.
 */
public class MessagePopupManager implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, WeakHandler.IHandler {

    private final static String TAG = "MessagePopupManager";
    /**
     * The host activity; it inflates views, owns every dialog made here, and isInvalid treats a
     * null or finishing activity as unusable.
     */
    private FragmentActivity activity;
    private PopupWindow popupWindow;
    private View contentView;
    private RefreshListView listView;
    /**
     * Created in initPopupView and handed to the adapter as its data, so clearing or adding here
     * and then calling notifyDataSetChanged is how rows change on screen.
     */
    private List<MessageContactBean> contactList;
    private TrendMessageListAdapter adapter;
    private TextView emptyView;
    private TextViewWithBlodFont headerTitleView, subTitleView;
    private QuickChatHeaderView headerView;
    private BottomListOptDialog itemOptDialog;
    /**
     * Whether any row is checked for deletion; set by updateCheckedState and by
     * HasSelectedMsgChangedBean events, and read by updateDeleteButton.
     */
    private boolean hasSelected;
    private ImageView moreButton;
    private TextView deleteButton, contactsButton;
    private ProomChatUserView chatUserView;
    /**
     * Kept with the adapter's copy; onClick reads it to refuse a chat with an anchor whose noble
     * state has mystery_online set.
     */
    private boolean privateMsgBlocked;
    /**
     * True after the popup closes or destroy runs; event subscribers, handleMessage and the async
     * load result all stop on it, and show() sets it back to false.
     */
    private boolean dismissed = false;
    /**
     * Set only by destroy, so isInvalid stays true for the rest of this object's life.
     */
    private boolean destroyed = false;
    private View backView;
    private OnShowListener showListener;
    /**
     * Chooses the loadContacts flags (2 passes true twice) and, when 1, turns on moveAnchorToTop
     * and the self check in requestAuthorGroup.
     */
    private int roomType = 2;
    /**
     * Set when a refresh is asked for during edit mode; setEditMode(false) clears it and reloads
     * conversations.
     */
    private boolean pendingRefresh;
    /**
     * Counts change events since the current load began; handleMessage reloads only while it is
     * above zero, and loadContacts resets it to zero at its start.
     */
    private int pendingCount = 0;
    public AuchorBean anchor = null;
    private SecretLiveBean secretLiveBean = null;
    private ImChatDialog chatDialog = null;
    private ContactsDialog contactsDialog = null;
    private PwdApplyHelperManager pwdApplyHelper = null;
    private CustomDialogNew confirmDialog = null;
    /**
     * When true, moveAnchorToTop hides the header and leaves the list order alone.
     */
    private boolean secretMode = false;
    public boolean isLiving = false;
    private ProomSelectUserListener selectUserListener;
    /**
     * Orientation used for the last build of the window and passed to chat dialogs and the
     * official-message activity.
     */
    private boolean horizontal = false;
    /**
     * The row last opened; showExposureTip does nothing while it has type 10.
     */
    private MessageContactBean selectedBean = null;
    private BottomListOptDialog allOptDialog;
    private View tipView = null;
    private TextView tipContentView;
    private TextView tipActionView;

    /**
     * Every tick uses what == 100; scheduleRefresh and cancelRefresh remove queued ones so at most
     * one tick is pending.
     */
    private Handler handler = new WeakHandler(this);

    /**
     * Rebuilt from scratch by each loadConversations success and then given an author-group row by
     * requestAuthorGroup.
     */
    private ArrayList<MessageContactBean> conversationList;
    private ProgressDialog progressDialog;

    /**
     * The last list delivered by loadContacts; refreshContactList copies it into contactList, so
     * beans are shared by reference and field changes on a row survive a re-sort.
     */
    private List<MessageContactBean> loadedContacts;
    /**
     * Cutoffs captured on entering edit mode and passed to the MessageUtils delete calls; both are
     * 0 outside edit mode. For example entering at 5,000,123 ms stores 5,000 here and 5,000,123 in
     * startTimeMs.
     */
    private long startTimeSec;
    private long startTimeMs;
    private UnFollowedMessageDialog unFollowedDialog;
    /**
     * Guards requestAuthorGroup against a second request while one is in flight; every response
     * path of the listener clears it.
     */
    private boolean authorGroupRequesting;
    /**
     * Runs on any popup close, including outside touches; setting dismissed here is what ends the
     * handler tick loop and makes a late async load drop its result. Disturb state 13 is cleared,
     * matching the true set in show().
     */
    private PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            dismissed = true;
            if (showListener != null) {
                showListener.onVisibilityChanged(false);
            }
            DialogDisturbWatcher.getInstance().setDisturbState(13, false);
        }
    };

    /**
     * Does nothing until initPopupView has created chatUserView.
     */
    public void setProomUsers(List<AuchorBean> list, AuchorBean currentBean) {
        if (chatUserView != null) {
            chatUserView.setUsers(list, currentBean);
        }
    }

    /**
     * Installed only while setChatUserVisible(true) holds; it reloads the list for the chosen
     * anchor first and then tells the outside listener.
     */
    private ProomChatUserView.ProomChatUserSelectListener chatUserSelectListener = new ProomChatUserView.ProomChatUserSelectListener() {

        @Override
        public void onChatUserSelected(AuchorBean bean) {
            if (bean != null) {
                switchAnchor(bean);
                if (selectUserListener != null) {
                    selectUserListener.onSelect(bean);
                }
            }
        }

    };

    public interface ProomSelectUserListener {
        void onSelect(AuchorBean bean);
    }

    public void setProomSelectUserListener(ProomSelectUserListener listener) {
        selectUserListener = listener;
    }

    private LivingRoomListener livingRoomListener = null;

    /**
     * Only stores settings; no views exist until the first show() calls initPopupView.
     */
    public MessagePopupManager(FragmentActivity aty, int roomtype, boolean living,
            boolean land) {
        isLiving = living;
        activity = aty;
        roomType = roomtype;
        horizontal = land;
    }

    /**
     * Item 1 of the all-options sheet marks every row read and item 2 enters edit mode, in the
     * order showAllOptions sets the labels.
     */
    private BottomListOptDialog.DialogDismissListener allOptListener = new BottomListOptDialog.DialogDismissListener() {
        @Override
        public void onClickItem1() {
            markAllRead();
        }

        @Override
        public void onClickItem2() {
            enterEditMode();
        }

        @Override
        public void onClickCancel() {

        }
    };

    /**
     * setEditMode(false) runs first so any refresh deferred during edit mode starts, then the
     * header title and buttons go back and the cancel listener from enterEditMode is removed.
     */
    private void exitEditMode() {
        setEditMode(false);
        moreButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        headerTitleView.setText(StringUtils.getString(R.string.bde));
        headerTitleView.setOnClickListener(null);
    }

    /**
     * Cancelling first keeps only one tick queued; the next one fires after 1000 ms.
     */
    private void scheduleRefresh() {
        cancelRefresh();
        handler.sendEmptyMessageDelayed(100, 1000);
    }

    /**
     * While the adapter is in edit mode the list is left as it is so checked rows do not move; the
     * flag makes setEditMode(false) reload afterwards.
     */
    private void refreshContactList() {
        if (adapter != null && adapter.isEditMode) {
            pendingRefresh = true;
            return;
        }

        // The list is rebuilt from loadedContacts each time rather than merged, so rows removed
        // locally reappear if loadedContacts still holds them.
        contactList.clear();
        if (loadedContacts != null && loadedContacts.size() > 0) {
            contactList.addAll(loadedContacts);
        }
        // Example: A is type 1, not stuck, time 500; B is type 1, stuck, time 100, stickTime 300.
        // Neither is a fixed entry, so stickiness decides and B sorts before A.
        Collections.sort(contactList, new Comparator<MessageContactBean>() {

            // Fixed entries and the current anchor first, then stuck items, then the newest
            @Override
            public int compare(MessageContactBean lhs, MessageContactBean rhs) {
                boolean leftAnchor = isCurrentAnchor(lhs);
                boolean rightAnchor = isCurrentAnchor(rhs);

                // 1 for types -1, 4 and 9 and for the current anchor's row; returning 1 when the
                // left value is smaller puts the right bean first, so higher values sort earlier.
                int ret1 = (lhs.type == -1 || lhs.type == 4 || lhs.type == 9 || leftAnchor) ? 1 : 0;
                int ret2 = (rhs.type == -1 || rhs.type == 4 || rhs.type == 9 || rightAnchor) ? 1 : 0;
                if (ret1 != ret2) {
                    return ret1 < ret2 ? 1 : -1;
                }
                int leftStick = lhs.isStick ? 1 : 0;
                int rightStick = rhs.isStick ? 1 : 0;
                if (leftStick != rightStick) {
                    return leftStick < rightStick ? 1 : -1;
                }
                // The sort key is the later of time and stickTime, e.g. time 200 with stickTime
                // 900 sorts as 900; equal keys return 0.
                long leftTime = lhs.time > lhs.stickTime ? lhs.time : lhs.stickTime;
                long rightTime = rhs.time > rhs.stickTime ? rhs.time : rhs.stickTime;
                Logger.i(TAG, "ltype:" + lhs.type + ",rtype:" + rhs.type + ",ltime:" + lhs.time
                        + ",rtime:" + rhs.time + ",lStick:" + lhs.isStick + ",rStick:" + rhs.isStick
                        + ",lStickTime:" + lhs.stickTime + "," + "rStickTime:" + rhs.stickTime);
                return leftTime < rightTime ? 1 : (leftTime > rightTime ? -1 : 0);
            }

        });
        // setEmptyVisible only changes the empty view's text.
        if (contactList.size() == 0) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
        adapter.notifyDataSetChanged();
        // Closes the progress dialog that switchAnchor opened.
        showProgress(false);
    }

    /**
     * Made lazily and only for a live activity; if none can be made, showProgress(true) does
     * nothing.
     */
    private void ensureProgressDialog() {
        if (progressDialog == null && activity != null && !activity.isFinishing()) {
            progressDialog = new ProgressDialog(activity);
        }
    }

    /**
     * Ignored once invalid. All three lists are cleared and the adapter gets the new anchor before
     * reloading, so rows of the previous anchor are not shown.
     */
    private void switchAnchor(AuchorBean bean) {
        if (isInvalid()) {
            return;
        }
        showProgress(true);
        setAnchor(bean);
        if (adapter != null) {
            if (contactList != null) {
                contactList.clear();
            }
            if (conversationList != null) {
                conversationList.clear();
            }
            if (loadedContacts != null) {
                loadedContacts.clear();
            }
            adapter.setAnchor(bean);
            adapter.notifyDataSetChanged();
        }
        // The load is asynchronous, so the refresh right after runs on the cleared lists: the list
        // empties, the empty text shows, the progress dialog closes at once, and the new rows come
        // later through onContactsLoaded.
        loadContacts();
        refreshContactList();
    }

    /**
     * Showing needs a live activity through ensureProgressDialog; hiding is skipped when nothing
     * is showing.
     */
    public void showProgress(boolean flag) {
        if (flag) {
            ensureProgressDialog();
            if (progressDialog != null) {
                progressDialog.show();
            }
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The count is reset before the fetch starts, so events that arrive during the fetch stay
     * counted and cause the next reload on a later tick.
     */
    public void loadContacts() {
        resetPendingCount();
        new AsyncTask<Void, Void, List<MessageContactBean>>() {

            @Override
            protected List<MessageContactBean> doInBackground(Void... params) {
                // The third argument is true only for room type 2, the same condition that chooses
                // the second argument below.
                boolean hasToken = (roomType == 2);
                if (roomType == 2) {
                    // Runs on a cached thread pool, not the UI thread; loadMore is read when this
                    // runs, not when loadContacts was called.
                    return ImApi.getInstance().getMessageContacts(false, true, hasToken, "dialog", loadMore);
                } else {
                    return ImApi.getInstance().getMessageContacts(false, false, hasToken, "dialog", loadMore);
                }
            }

            @Override
            protected void onPostExecute(List<MessageContactBean> result) {
                super.onPostExecute(result);
                // A result arriving after the popup closed is dropped, and since scheduleRefresh
                // is then not called the tick loop stays stopped.
                if (dismissed) {
                    cancel(true);
                    return;
                }
                onContactsLoaded(result);
            }

        }.executeOnExecutor(ShadowExecutors.newCachedThreadPool("\u200bcom.bralefen.main.message.chatlist.MessagePopupManager"));
    }

    /**
     * A null result is treated as an empty list. The pending counter is reset when a load starts,
     * so events arriving during the load still start another reload on a later tick.
     */
    private void onContactsLoaded(List<MessageContactBean> result) {
        if (result == null) {
            result = new ArrayList<>();
        }
        // moveAnchorToTop can reorder the list and change the header before it is stored.
        moveAnchorToTop(result);
        loadedContacts = result;
        refreshContactList();
        // Restarting the tick here makes polling a cycle: load, tick each second, reload when
        // pendingCount is above zero.
        scheduleRefresh();
    }

    /**
     * Dispatches on the row type: types 1, 5 and 6 delete by the millisecond cutoff, types 2, 3,
     * 10 and 11 by the second cutoff, types 7 and 8 go to deleteConversation, and any other type
     * does nothing.
     */
    private void deleteContact(MessageContactBean bean) {
        if (bean.type == 1) {
            // Type 1 rows need a non-null contactBean here.
            MessageUtils.deleteChatMessages(bean.contactBean.getUserid(), startTimeMs);
        } else if (bean.type == 3) {
            MessageUtils.deleteOfficialMessages(startTimeSec);
        } else if (bean.type == 2) {
            MessageUtils.deleteSecretaryMessages(startTimeSec);
        } else if (bean.type == 11) {
            MessageUtils.deleteAssistantMessages(startTimeSec);
        } else if (bean.type == 5) {
            MessageUtils.deleteUnfollowedMessages(startTimeMs);
        } else if (bean.type == 6) {
            MessageUtils.deleteSecretHelperMessages(startTimeMs);
        } else if (bean.type == 7) {
            deleteConversation(bean.conversationBean.getConversationId(), Conversation.ConversationType.GroupNotice);
        } else if (bean.type == 8) {
            deleteConversation(bean.conversationBean.getConversationId(), Conversation.ConversationType.Normal);
        } else if (bean.type == 10) {
            PushSayHelloManager.getInstance().deleteOlderThan(startTimeSec);
        }
    }

    /**
     * Only a visible tip is hidden, so the delayed hide and a click may both call this.
     */
    private void hideTipView() {
        if ((tipView != null) && (tipView.getVisibility() == View.VISIBLE)) {
            tipView.setVisibility(View.GONE);
        }
    }


    /**
     * Reports only when the row still has unread messages, so callers must call this before
     * zeroing unReadNum or no event is sent.
     */
    private void reportReadEvent(String type, String to, MessageContactBean bean) {
        if (bean != null && bean.unReadNum > 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("type", type);
            map.put("from", UserUtilsLite.getUid());
            map.put("to", to);
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "read_message", map);
        }
    }

    public interface CurrentChatCallBack {

    }

    public void setCurrentChatCallBack(final CurrentChatCallBack currentChatCallBack) {
    }

    /**
     * Entering stores the current time as cutoffs in seconds and milliseconds; leaving zeroes
     * both. The adapter change is skipped when the adapter does not exist yet.
     */
    public void setEditMode(boolean edit) {
        if (edit) {
            startTimeSec = System.currentTimeMillis() / 1000;
            startTimeMs = System.currentTimeMillis();
        } else {
            startTimeMs = 0;
            startTimeSec = 0;
        }
        if (adapter != null) {
            adapter.isEditMode = edit;
            adapter.notifyDataSetChanged();
            if (edit == false) {
                // Every row is marked checked again on leaving, so the next enterEditMode, through
                // updateCheckedState, starts with all selectable rows selected.
                if (contactList != null && contactList.size() > 0) {
                    for (MessageContactBean bean : contactList) {
                        bean.hasChecked = true;
                    }
                }
                // The flag is cleared before the reload so a later exit does not reload a second
                // time.
                if (pendingRefresh) {
                    pendingRefresh = false;
                    loadConversations();
                }
            }
        }
    }

    /**
     * Conversations come from the chat kit asynchronously; both callbacks move to the UI thread
     * and end in requestAuthorGroup, so a refresh follows a success or a failure alike.
     */
    private void loadConversations() {
        QChatKitAgent.asyncGetAllConversations(new QChatCallback() {
            @Override
            public void onSuccess(final Object data) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        List<Conversation> tempList = (List<Conversation>) data;
                        // A new list replaces the old one, so each call starts from the kit's
                        // current conversations.
                        conversationList = new ArrayList<MessageContactBean>();
                        for (Conversation conversation : tempList) {
                            MessageContactBean bean = new MessageContactBean();
                            // Only GroupNotice and Normal get a type (7 and 8); any other kind
                            // keeps the bean's default type.
                            switch (conversation.getConversationType()) {
                                case GroupNotice:
                                    bean.type = 7;
                                    break;
                                case Normal:
                                    bean.type = 8;
                                    break;
                                default:
                                    break;
                            }
                            bean.conversationBean = conversation;
                            bean.isStick = conversation.isStick();
                            bean.stickTime = conversation.getStickTime();
                            // The draft is read from preferences under the conversation id,
                            // "draftmessage" and the user id; Gson returns null for a missing
                            // string, which the check below handles.
                            DraftInfo draftInfo = new Gson().fromJson(PreferenceManagerLite.getString(conversation.getConversationId() + "draftmessage" + UserUtilsLite.getUid()), DraftInfo.class);
                            // A draft counts only if it has text and is newer than the
                            // conversation's order time; then its time is used, so a conversation
                            // with a fresh draft sorts by the draft.
                            if (draftInfo == null || TextUtils.isEmpty(draftInfo.content) || draftInfo.time <= conversation.getOrderTime()) {
                                bean.draftmessage = "";
                                bean.time = conversation.getOrderTime();
                            } else {
                                bean.draftmessage = draftInfo.content;
                                bean.time = draftInfo.time;
                            }
                            // Example: 1,234,567,890 is below the limit and becomes
                            // 1,234,567,890,000; a value of 9,999,999,999 or more is kept as it
                            // is.
                            if (bean.time < 9999999999l) {//小于13位的需要毫秒
                                bean.time *= 1000;
                            }
                            bean.unReadNum = conversation.getUnreadMessageCount();
                            conversationList.add(bean);
                        }
                        requestAuthorGroup();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestAuthorGroup();
                    }
                });
            }
        });
    }

    /**
     * Only room type 1 changes anything. The first type 1 row whose user id equals the anchor's
     * uid moves to index 0, e.g. [X, Y, anchor] becomes [anchor, X, Y]; the quick-chat header
     * shows only when no such row was found.
     */
    private void moveAnchorToTop(List<MessageContactBean> contactList) {
        if (roomType == 1) {
            if (secretMode) {
                updateChatUser(false);
            } else {
                boolean inList = false;
                //如果主播在列表里面，将主播放置置顶
                if (anchor != null) {
                    int size = contactList.size();
                    for (int i = 0; i < size; i++) {
                        MessageContactBean bean = contactList.get(i);
                        if (bean.type == 1 && bean.contactBean != null) {
                            if (TextUtils.equals(anchor.uid, bean.contactBean.getUserid())) {
                                // The loop breaks right after moving the row, so the index shift
                                // from remove and add never affects later steps.
                                contactList.remove(i);
                                contactList.add(0, bean);
                                inList = true;
                                break;
                            }
                        }
                    }
                }
                if (inList) {
                    updateChatUser(false);
                } else {
                    updateChatUser(true);
                }
            }
        }
    }

    /**
     * Closes the popup and each child dialog that is showing; the onDismiss listener then sets
     * dismissed.
     */
    public void dismiss() {
        dismissPopup();
        if (chatDialog != null && chatDialog.isShowing() == true) {
            chatDialog.dismiss();
        }
        if (null != contactsDialog && contactsDialog.isShowing()) {
            contactsDialog.dismissDialog();
        }
        if (unFollowedDialog != null && unFollowedDialog.isShowing()) {
            unFollowedDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        showProgress(false);
    }

    public void dismissPopup() {
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing() == true) {
            return true;
        }
        return false;
    }

    /**
     * Only dialogs that exist and are showing are resized; setDialogWidth skips null entries.
     */
    public void setScreenWidth(int width) {
        Dialog[] dialogs = new Dialog[] {allOptDialog, itemOptDialog, chatDialog};
        for (Dialog dialog : dialogs) {
            setDialogWidth(dialog, width);
        }
    }

    /**
     * Changes the width of a showing dialog's window attributes; dialogs not yet shown are left
     * alone.
     */
    public static void setDialogWidth(Dialog dialog, int width) {
        if (dialog != null && dialog.isShowing()) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                window.setAttributes(params);
            }
        }
    }

    /**
     * Both flags are set before anything else so ticks, async results and events stop; then the
     * bus is unregistered and every window closed.
     */
    public void destroy() {
        destroyed = true;
        dismissed = true;
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            LivingLog.logInfo("ywl", "unregister-eventbus");
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
        dismiss();
        if (chatUserView != null) {
            chatUserView.setSelectListener(null);
        }
        livingRoomListener = null;
    }

    /**
     * The header shows only when asked, when an anchor is set, and when that anchor is not the
     * logged-in user; in every other case it is hidden.
     */
    private void updateChatUser(boolean mode) {
        if (mode && anchor != null && !TextUtils.equals(anchor.getUid(), UserUtilsLite.getUid())) {
            headerView.showHeader(true);
            headerView.setAnchor(anchor);
        } else {
            headerView.showHeader(false);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A closed or hidden popup returns without queuing a new tick, which ends the polling loop
        // until loadContacts runs again.
        if (dismissed == true) {
            return;
        }
        if (isShowing() == false) {
            return;
        }
        switch (msg.what) {
            case 100://刷新会话
                // Clearing queued ticks first keeps at most one in the queue.
                handler.removeMessages(100);
                // A reload only happens when events arrived; loadContacts leads to
                // onContactsLoaded, which queues the next tick, and otherwise the tick is queued
                // again here.
                if (pendingCount > 0) {
                    loadContacts();
                } else {
                    handler.sendEmptyMessageDelayed(100, 1000);
                }
                break;
        }
    }

    /**
     * True only when both the row's auchorBean and the current anchor exist and their uids match.
     */
    private boolean isCurrentAnchor(MessageContactBean bean) {
        if (bean == null) {
            return false;
        }
        AuchorBean contactAnchor = bean.auchorBean;
        if (contactAnchor == null) {
            return false;
        }
        if (anchor != null && TextUtils.equals(anchor.getUid(), contactAnchor.getUid())) {
            return true;
        }
        return false;
    }

    /** The rooms tear the popup down by this name before making a new one. */
    public void release() {
        destroy();
    }

    /**
     * True for a missing or finishing activity or after destroy; many public entry points return
     * early on it.
     */
    public boolean isInvalid() {
        return activity == null || activity.isFinishing() || destroyed;
    }

    /**
     * Does not reload by itself; the next tick in handleMessage sees the count.
     */
    public void increasePendingCount() {
        pendingCount += 1;
    }

    public void resetPendingCount() {
        pendingCount = 0;
    }

    /**
     * A new sheet is made each time. Item 1 toggles stickiness, item 2 asks to confirm deletion,
     * and the sheet spans the full screen width at the bottom.
     */
    private void showItemOptions(final MessageContactBean bean) {
        itemOptDialog = new BottomListOptDialog(activity);
        String item1Content = bean.isStick ? StringUtils.getString(com.qihoo.qchatkit.R.string.item_cancel_stick_message) : StringUtils.getString(com.qihoo.qchatkit.R.string.item_stick_message);
        itemOptDialog.setItemContent(item1Content, StringUtils.getString(com.qihoo.qchatkit.R.string.item_delete_message));
        itemOptDialog.setDialogDismissListener(new BottomListOptDialog.DialogDismissListener() {
            @Override
            public void onClickItem1() {
                // stickTime takes the current millisecond time on both sticking and unsticking,
                // and updateStick stores the change before the conversations reload.
                bean.isStick = !bean.isStick;
                bean.stickTime = System.currentTimeMillis();
                bean.updateStick();
                loadConversations();
            }

            @Override
            public void onClickItem2() {
                confirmDelete(bean);
            }

            @Override
            public void onClickCancel() {

            }
        });
        itemOptDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = itemOptDialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getScreenWidth();
        itemOptDialog.getWindow().setAttributes(lp);
        itemOptDialog.show();
    }

    /**
     * The sheet is stored in allOptDialog so setScreenWidth can resize it while it shows.
     */
    private void showAllOptions() {
        allOptDialog = new BottomListOptDialog(activity);
        String item2Content = PreferenceManagerIM.isExposureOpen() ? StringUtils.getString(com.qihoo.qchatkit.R.string.item_close_exposure) : StringUtils.getString(com.qihoo.qchatkit.R.string.item_open_exposure);
        allOptDialog.setItemContent(StringUtils.getString(com.qihoo.qchatkit.R.string.item_ignore_all_message), StringUtils.getString(com.qihoo.qchatkit.R.string.item_delete_all_message));
        allOptDialog.setDialogDismissListener(allOptListener);
        allOptDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = allOptDialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getScreenWidth();
        allOptDialog.getWindow().setAttributes(lp);
        allOptDialog.show();
    }

    /**
     * Unread counts are zeroed on the shared beans for an instant change on screen, then the
     * stores are cleared; type 10 rows also get their say-hello count and text reset.
     */
    private void markAllRead() {
        for (MessageContactBean contact : contactList) {
            contact.unReadNum = 0;
            if (contact.type == 10 && contact.mSayHelloUIbean != null) {
                contact.mSayHelloUIbean.counts = 0L;
                contact.mSayHelloUIbean.content = "暂无打招呼";
            }
        }
        adapter.notifyDataSetChanged();
        MessageUtils.clearImUnread();
        MessageUtils.clearNoticeUnread();
        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bek));
    }

    /**
     * Builds the window, list and header, sizes them from the display metrics, and registers for
     * events; show() calls it again only when the orientation changes or no view exists yet.
     */
    private void initPopupView(boolean landscape) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        int height2 = dm.heightPixels;
        int whidth2 = dm.widthPixels;
        LivingLog.logDebug("gaodu", "height2===" + height2 + "   whidth2==" + whidth2);
        contentView = inflater.inflate(R.layout.adp, null);
        headerTitleView = contentView.findViewById(R.id.eh5);
        subTitleView = contentView.findViewById(R.id.eh6);
        contactsButton = contentView.findViewById(R.id.e3z);
        contactsButton.setOnClickListener(this);

        chatUserView = contentView.findViewById(R.id.cwa);

        if (landscape) {
            // Landscape uses half the width, e.g. 1920 px gives a 960 px popup; portrait uses the
            // full width. Both use full height.
            popupWindow = new PopupWindow(contentView, (int) (whidth2 * 0.5), ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.u5);
            headerTitleView.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.GONE);
            contactsButton.setVisibility(View.GONE);
        } else {
            popupWindow = new PopupWindow(contentView, whidth2, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.fe);
            headerTitleView.setVisibility(View.VISIBLE);
            subTitleView.setVisibility(View.GONE);
            contactsButton.setVisibility(View.GONE);
        }

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);//设置popupWindow可触摸
        popupWindow.setFocusable(true);//获取焦点
        // A fully transparent drawable gives the window a background without drawing anything.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);

        listView = (RefreshListView) contentView.findViewById(R.id.cte);
        backView = contentView.findViewById(R.id.bpg);

        emptyView = (TextView) contentView.findViewById(R.id.e5d);
        contactList = new ArrayList<MessageContactBean>();
        // The adapter gets the same contactList object, which is why later code changes the list
        // in place.
        adapter = new TrendMessageListAdapter(activity, contactList);

        adapter.setAnchor(anchor);
        adapter.setPopupType(2);
        headerView = new QuickChatHeaderView(activity);
        headerView.getChatView().setOnClickListener(this);
        // The header is added before setAdapter and sits above every contact row.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // Only the footer loads more; pulling the header does nothing.
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

            @Override
            public void headerRefresh() {

            }

            @Override
            public void footerRefresh() {
                // loadMore is set only when a full page of ImConst.PAGE_SIZE rows or more is
                // listed; loadContacts passes the flag on.
                int size = contactList != null ? contactList.size() : 0;
                if (size >= ImConst.PAGE_SIZE) {
                    loadMore = true;
                }
                loadContacts();
            }

        });
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(true);
        listView.setFooterAutoLoad(true);
        popupWindow.setOnDismissListener(onDismissListener);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        backView.setOnClickListener(this);
        deleteButton = (TextView) contentView.findViewById(R.id.ea3);
        deleteButton.setOnClickListener(this);
        moreButton = (ImageView) contentView.findViewById(R.id.bil);
        moreButton.setOnClickListener(this);

        // Landscape sizes the empty view to half the width and the full height; portrait to the
        // full width and half the height, e.g. 1080 × 2340 gives 1080 × 1170.
        RelativeLayout.LayoutParams emylp = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();

        if (landscape) {
            emylp.width = (int) (whidth2 * 0.5);
            emylp.height = height2;
        } else {
            if (emylp == null) {
                emylp = new RelativeLayout.LayoutParams(whidth2, height2 / 2);
            } else {
                emylp.width = whidth2;
                emylp.height = height2 / 2;
            }
        }
        emptyView.setLayoutParams(emylp);

        tipView = contentView.findViewById(R.id.c1e);
        tipContentView = contentView.findViewById(com.qihoo.qchatkit.R.id.tv_tip_content);
        tipActionView = contentView.findViewById(R.id.egz);
        if (tipView != null) {
            tipView.setOnClickListener(view -> onTipClick(view));
        }
        // May queue itself to run again if another dialog is showing.
        showExposureTip();

        // Both room types start with the quick-chat header hidden; moveAnchorToTop decides later
        // for room type 1.
        if (roomType == 1) {
            updateChatUser(false);
        } else {
            updateChatUser(false);
        }

        setEmptyVisible(false);

        // show() registers too; the check stops a second registration.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            LivingLog.logInfo("ywl", "registerEventBus");
            EventBusManager.getInstance().getEventBus().register(this);
        }

    }


    private void cancelRefresh() {
        handler.removeMessages(100);
    }

    /**
     * The dialog is kept in confirmDialog so dismiss() can close it. On OK the stored messages are
     * deleted first, then the row leaves contactList.
     */
    public void confirmDelete(final MessageContactBean bean) {
        confirmDialog = new CustomDialogNew(activity);
        confirmDialog.setContent(StringUtils.getString(R.string.pi));
        confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                deleteContact(bean);
                if (contactList.contains(bean)) {
                    contactList.remove(bean);
                    adapter.notifyDataSetChanged();
                    if (contactList.size() == 0) {
                        setEmptyVisible(true);
                    }
                }
            }

            @Override
            public void Trigger(Object object) {

            }
        });
        confirmDialog.show();
    }

    private void deleteConversation(long conversationId, Conversation.ConversationType type) {

    }

    /**
     * Checks in order: a say-hello row opened, another dialog on top, the exposed message count
     * below the limit, the tip already shown. Only when all pass is the tip shown.
     */
    private void showExposureTip() {
        if (selectedBean != null && selectedBean.type == 10) {
            return;
        }
        boolean blocked = false;
        if (contactsDialog != null && contactsDialog.isShowing()) {
            blocked = true;
        } else if (chatDialog != null && chatDialog.isShowing()) {
            blocked = true;
        } else if (unFollowedDialog != null && unFollowedDialog.isShowing()) {
            blocked = true;
        }
        // Another dialog is on top; try again later
        if (blocked) {
            // The retry repeats every 3000 ms for as long as one of those dialogs stays open.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showExposureTip();
                }
            }, 3000);
            return;
        }

        if (PreferenceManagerIM.getExposedMsgNum() < IMUtils.Companion.getExposedMsgLimit()) {
            return;
        }

        if (PreferenceManagerIM.isExposureTipShown()) {
            return;
        }
        if (tipView != null) {
            // The shown flag is saved before showing, so the tip appears at most once; its texts
            // depend on whether exposure is on.
            PreferenceManagerIM.setExposureTipShown();
            if (PreferenceManagerIM.isExposureOpen()) {
                tipContentView.setText(StringUtilsLite.getString(R.string.ckb));
                tipActionView.setText(StringUtilsLite.getString(R.string.ckc));
            } else {
                tipContentView.setText(StringUtilsLite.getString(R.string.yn));
                tipActionView.setText(StringUtilsLite.getString(R.string.yo));
            }
            tipView.setVisibility(View.VISIBLE);
            // The tip hides itself after 3000 ms unless clicked first.
            tipView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideTipView();
                }
            }, 3000);
        }
    }

    private void onTipClick(View view) {
        hideTipView();
    }

    /**
     * Only successful events for the current anchor matter: type 3 marks it followed and counts a
     * pending change, type 4 marks it not followed without a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isInvalid()) {
            return;
        }
        if (userBean != null && userBean.errno == 0) {
            if (anchor != null && TextUtils.equals(anchor.uid, userBean.mUserId)) {
                switch (userBean.type) {
                    case 3:
                        anchor.followed = true;
                        increasePendingCount();
                        break;
                    case 4:
                        anchor.followed = false;
                        break;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ImChatCallBackModel imChatCallBackModel) {
        if (isInvalid()) {
            return;
        }
        if (popupWindow == null || !popupWindow.isShowing()) {
            int callBackType = imChatCallBackModel.callBackType;
        }
    }

    /**
     * Only these message types count toward a reload; the rest are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage msg) {
        if (dismissed) {
            return;
        }

        switch (msg.mType) {
            case 25:
            case 28:
            case 118:
            case 252:
            case 10001:
                increasePendingCount();
                break;
        }

    }

    /**
     * Each of these events adds one pending change; the reload waits for the next tick rather than
     * happening per event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean messageBean) {
        if (dismissed == true) {
            return;
        }
        increasePendingCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageUnReadNumBean unReadNum) {
        if (dismissed == true) {
            return;
        }
        increasePendingCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatContentDeleteBean bean) {
        if (dismissed == true) {
            return;
        }
        increasePendingCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DraftBean draftBean) {
        if (dismissed == true) {
            return;
        }
        increasePendingCount();
    }

    /**
     * Reloads conversations at once, without checking dismissed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RedBagTipMessageBody messageBody) {
        loadConversations();
    }

    /**
     * Acts as a toggle: a showing popup is hidden. Without a login token the login screen opens
     * instead, with the "dialog" extra.
     */
    public void show(boolean land, final MessageContactBean bean) {
        if (isInvalid()) {
            return;
        }

        // horizontal is assigned here, before the check below, so the earlier orientation is kept
        // for that check. A null contentView or a changed orientation causes the view to be rebuilt.
        boolean wasHorizontal = horizontal;
        horizontal = land;
        if (UserUtilsLite.hasToken() == false) {
            Intent intent = new Intent();
            intent.putExtra("dialog", true);
            LoginAndRegisterActivity.start(activity, intent);
        } else {
            if (popupWindow != null && popupWindow.isShowing() == true) {
                dismissPopup();
            } else {
                if (contentView == null || land != wasHorizontal) {
                    horizontal = land;
                    initPopupView(land);
                }
                if (land) {
                    LivingLog.logDebug("change", "horizonta");
                    // Landscape pins the window to the right edge; portrait to the bottom.
                    popupWindow.showAtLocation(contentView, Gravity.RIGHT, 0, 0);
                } else {
                    popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
                }
                // Cleared before loading so the async result and the ticks are not dropped.
                dismissed = false;
                if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
                    LivingLog.logInfo("ywl", "registerEventBus");
                    EventBusManager.getInstance().getEventBus().register(this);
                }
                loadContacts();
                if (showListener != null) {
                    showListener.onVisibilityChanged(true);
                }
                DialogDisturbWatcher.getInstance().setDisturbState(13, true);
                // A given row is opened right after showing, the same as a tap on it.
                if (bean != null) {
                    openContact(bean);
                }
                // Shows whatever loadedContacts already holds until the new load returns.
                refreshContactList();
            }
        }
    }

    public void setOnShowListener(OnShowListener listener) {
        showListener = listener;
    }

    /**
     * The popup calls onVisibilityChanged; listeners override either it or onShow, which it
     * passes on to.
     */
    public interface OnShowListener {
        public default void onVisibilityChanged(boolean visible) {
            onShow(visible);
        }

        public default void onShow(boolean visible) {
        }
    }

    /**
     * Ignored once invalid. Only chat dialogs created later by startChat get the new listener.
     */
    public void setLivingRoomListener(LivingRoomListener l) {
        if (isInvalid()) {
            return;
        }
        livingRoomListener = l;
    }

    /**
     * Any showing chat dialog is closed at once, but the new one is built in a posted runnable.
     * Type 0 is a one-to-one chat by user id; types 2 and 1 pass the conversation id and half the
     * screen height, and only type 1 reports a read event.
     */
    private void startChat(final String id, final int type, final long id2, final MessageContactBean bean) {
        if (chatDialog != null && chatDialog.isShowing() == true) {
            chatDialog.dismiss();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                LivingLog.logWarning("zsn", "startChat" + DisplayUtils.getScreenHeight() / 2);
                switch (type) {
                    case 0:
                        chatDialog = new ImChatDialog(activity, 4, id, roomType, isLiving,
                                horizontal);
                        chatDialog.setLivingRoomListener(livingRoomListener);
                        break;
                    case 2:
                        chatDialog = new ImChatDialog(activity, 4, id,
                                roomType, anchor, isLiving, horizontal, 2, id2,
                                DisplayUtils.getScreenHeight() / 2);
                        chatDialog.setLivingRoomListener(livingRoomListener);
                        break;
                    case 1:
                        chatDialog = new ImChatDialog(activity, 4, id,
                                roomType, anchor, isLiving, horizontal, 1, id2,
                                DisplayUtils.getScreenHeight() / 2);
                        chatDialog.setLivingRoomListener(livingRoomListener);
                        reportReadEvent("group", "" + id2, bean);
                        break;
                }

                if (chatDialog != null) {
                    chatDialog.setChatMode(3);
                    chatDialog.show();
                }
            }
        });
    }

    /**
     * Records the row as selected, then acts by type: 1, 7 and 8 start chats, 3 opens the official
     * messages screen, 5 and 6 open dialogs, 10 opens the say-hello list. Other types do nothing.
     */
    private void openContact(MessageContactBean bean) {
        if (bean == null) {
            return;
        }
        selectedBean = bean;
        switch (bean.type) {
            case 1:
                if (bean.contactBean != null) {
                    startChat(bean.contactBean.getUserid(), 0, -1, null);
                    // The read event goes out before unReadNum is zeroed, because reportReadEvent
                    // needs a positive count.
                    if (bean.unReadNum > 0) {
                        reportReadEvent("im_chat", bean.contactBean.getUserid(), bean);
                        bean.unReadNum = 0;
                        adapter.notifyDataSetChanged();
                        MessageUtils.clearChatUnread(bean.contactBean.getUserid());
                    }
                }
                break;
            case 7:
                if (bean != null && bean.conversationBean != null) {
                    startChat(null, 2, bean.conversationBean.getConversationId(), null);
                    bean.conversationBean.setRead();
                }
                break;
            case 8:
                if (bean != null && bean.conversationBean != null) {
                    startChat(null, 1, bean.conversationBean.getConversationId(), bean);
                }
                break;
            case 3:
                if (activity instanceof FragmentActivity) {
                    Intent intent = new Intent(activity, OfficalMsgActivity.class);
                    intent.putExtra("showType", 2);
                    intent.putExtra("isZhubo", roomType);
                    if (horizontal) {
                        intent.putExtra("horizonta", 1);
                    }
                    activity.startActivity(intent);

                    if (bean.unReadNum > 0) {
                        bean.unReadNum = 0;
                        adapter.notifyDataSetChanged();
                        MessageUtils.clearOfficialUnread();
                    }
                }
                break;
            case 5:
                // The unfollowed-message dialog is made once and shown again on later taps.
                if (unFollowedDialog == null) {
                    unFollowedDialog = new UnFollowedMessageDialog(activity, 1, roomType, isLiving);
                }
                unFollowedDialog.show();
                break;
            case 6:
                // The helper is built once with the secret-live bean held at that moment; later
                // setSecretLiveBean calls do not reach it.
                if (pwdApplyHelper == null) {
                    pwdApplyHelper = new PwdApplyHelperManager(activity, secretLiveBean);
                }
                pwdApplyHelper.showApplyDialog();
                bean.unReadNum = 0;
                adapter.notifyDataSetChanged();
                MessageUtils.clearImUnread();
                break;
            case 10:
                // Say-hello messages are marked read on the priority queue, off this call, while
                // the list screen opens; in room types 1 and 2 it opens with voice turned off.
                PriorityQueueSource.submit(new MsgUnCallbackTask() {
                    @Override
                    public void asyncInvoke() {
                        PushSayHelloManager.getInstance().markAllReadAndNotify();
                    }
                });
                Intent sayhelloIntent = new Intent(activity, SayHelloListActivity.class);
                if (roomType == 1 || roomType == 2) {
                    sayhelloIntent.putExtra("enable_auto_voice", false);
                    sayhelloIntent.putExtra("disable_voice_msg", "直播间内不支持倾听语音哦");
                }
                activity.startActivity(sayhelloIntent);
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "hello_message_reply");
                break;
        }
    }

    /**
     * Stored for onClick and passed to the adapter when it exists; before the first build only the
     * field is set.
     */
    public void setPrivateMsgBlocked(boolean blocked) {
        privateMsgBlocked = blocked;
        if (adapter != null) {
            adapter.setPrivateMsgBlocked(blocked);
        }
    }

    public void setAnchor(AuchorBean auchorBean) {
        anchor = auchorBean;
    }

    public void setSecretLiveBean(SecretLiveBean secret) {
        secretLiveBean = secret;
    }

    @Override
    public void onClick(View v) {
        // Ids assigned in initPopupView: bil is the more button, bpg the back view, ea3 the delete
        // button and e3z the contacts button.
        switch (v.getId()) {
            case R.id.bil: {
                showAllOptions();
            }
            break;
            case R.id.bpg: {
                dismissPopup();
            }
            break;
            case R.id.ea3: {
                deleteSelected();
            }
            break;
            case R.id.b1w: {
                // Ignored in edit mode; otherwise chats with the current anchor unless private
                // messages are blocked and the anchor's noble state has mystery_online set.
                if (adapter != null && adapter.isEditMode) {
                    return;
                }
                AuchorBean temp = anchor;
                if (temp != null) {
                    if (privateMsgBlocked && temp.noble != null && temp.noble.mystery_online) {
                        ToastUtils.showToast(AppEnvLite.getContext(), "主播为神秘人期间,不接收私信");
                        return;
                    }
                    openChatDialog(temp);
                }
            }
            break;
            case R.id.e3z: {
                // The contacts dialog is built once; its onOpen shows this popup again in the
                // current orientation, and this popup closes once contacts open.
                if (contactsDialog == null) {
                    contactsDialog = new ContactsDialog(activity, 1, roomType, isLiving);
                    contactsDialog.setOpenChatListCallBack(new ContactsDialog.OpenChatListCallBack() {
                        @Override
                        public void onOpen() {
                            show(horizontal, null);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                contactsDialog.show();
                dismissPopup();
            }
            break;
        }
    }

    /**
     * Needs an anchor with a non-empty uid; a showing chat dialog is replaced by a new one.
     */
    private void openChatDialog(AuchorBean anchor) {
        if (anchor == null || TextUtils.isEmpty(anchor.getUid())) {
            return;
        }

        if (chatDialog != null && chatDialog.isShowing() == true) {
            chatDialog.dismiss();
            chatDialog = null;
        }

        chatDialog = new ImChatDialog(activity, 1, anchor, roomType, isLiving, horizontal, 0);
        chatDialog.setChatMode(3);
        chatDialog.show();
    }

    /**
     * Selection is computed before edit mode turns on, so the delete button's state reflects the
     * rows already checked.
     */
    private void enterEditMode() {
        updateCheckedState();
        setEditMode(true);

        moreButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.VISIBLE);
        updateDeleteButton();
        headerTitleView.setText(StringUtilsLite.getString(com.qihoo.qchatkit.R.string.cancel));
        headerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
    }

    /**
     * Enabled and red when something is selected, disabled and gray otherwise.
     */
    private void updateDeleteButton() {
        deleteButton.setEnabled(hasSelected);
        if (hasSelected) {
            deleteButton.setTextColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_red_ff3b80));
        } else {
            deleteButton.setTextColor(AppEnvLite.getContext().getResources().getColor(com.qihoo.qchat.R.color.color_gray_999999));
        }
    }

    /**
     * Rebuilds the adapter's selection from the rows that are selectable and checked. Example:
     * five rows, three selectable and checked, give a selection of three and hasSelected true.
     */
    public void updateCheckedState() {
        if (adapter != null && contactList != null) {
            adapter.selectedList.clear();
            for (MessageContactBean bean : contactList) {
                if (adapter.isSelectable(bean) && bean.hasChecked) {
                    adapter.selectedList.add(bean);
                }
            }
            if (adapter.selectedList.size() > 0) {
                hasSelected = true;
            } else {
                hasSelected = false;
            }
        }
    }

    public void deleteSelected() {
        // The adapter's own list, not a copy; an empty or null selection ends here without a
        // dialog.
        final List<MessageContactBean> selected = adapter.selectedList;
        if (selected == null || selected.size() == 0) {
            return;
        }
        CustomDialogNew dialog = new CustomDialogNew(activity);
        // The confirmation text is formatted with the selected count.
        dialog.setContent(StringUtils.getString(R.string.qk, selected.size()));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onClickCancel() {

            }

            @Override
            public void onCLickOk() {
                for (MessageContactBean bean : selected) {
                    deleteContact(bean);
                    if (contactList.contains(bean)) {
                        contactList.remove(bean);
                    }
                }
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.qihoo.qchatkit.R.string.toast_delete_success));
                adapter.notifyDataSetChanged();
                if (contactList.size() == 0) {
                    setEmptyVisible(true);
                }
                // Leaving edit mode here also starts any refresh deferred while rows were checked.
                exitEditMode();

            }

            @Override
            public void Trigger(Object object) {

            }
        });
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null && adapter.isEditMode) {
            return;
        }
        // The row id is used as the index into contactList; ids outside 0 to size - 1 are ignored.
        int index = (int) id;
        if (index >= 0 && index < contactList.size()) {
            MessageContactBean bean = contactList.get(index);
            if (bean != null) {
                if (bean.type == 8) {
                    if (bean != null && bean.conversationBean != null) {
                        QHGroup group = QChatKitAgent.getQHGroup(bean.conversationBean.getConversationId());
                        if (group != null) {
                            HashMap<String, String> map = new HashMap<>();
                            String type = "official";
                            // Maps the group type to a statistics label; an unmatched type keeps
                            // "official".
                            switch (group.getType()) {
                                case 0:
                                    type = "guard";
                                    break;
                                case 2:
                                    type = "official";
                                    break;
                                case 1:
                                    type = "knightage";
                                    break;
                                case 3:
                                    type = "boss";
                                    break;
                            }
                            map.put("gid", "" + group.getId());
                            map.put("type", type);
                            map.put("source", "chathalfpage");
                            EventAgentWrapper.onEvent(activity, "GroupChatPage_Enter", map);
                        }
                    }
                }
            }
            openContact(bean);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Always returns true so the long press is consumed; in edit mode nothing else happens.
        if (adapter != null && adapter.isEditMode) {
            return true;
        }
        int index = (int) id;
        if (index >= 0 && index < contactList.size()) {
            MessageContactBean bean = contactList.get(index);
            // Only rows the adapter calls selectable get the stick and delete sheet.
            if (adapter.isSelectable(bean)) {
                showItemOptions(bean);
            } else {
                int type = bean.type;
            }
        }
        return true;
    }

    /**
     * The select listener is set and cleared with the visibility, so a hidden view never switches
     * the anchor.
     */
    public void setChatUserVisible(boolean visible) {
        if (chatUserView != null) {
            if (visible) {
                chatUserView.setVisibility(View.VISIBLE);
                chatUserView.setSelectListener(chatUserSelectListener);
            } else {
                chatUserView.setVisibility(View.GONE);
                chatUserView.setSelectListener(null);
            }
        }
    }

    /** The party room's people to chat with (and follow) show over the list. */
    public void setShowFollow(boolean show) {
        setChatUserVisible(show);
    }

    /** Out of a party room the people strip of the party room goes. */
    public void setProomMode(boolean proomMode) {
        // Passing true changes nothing here.
        if (!proomMode) {
            setChatUserVisible(false);
        }
    }

    /**
     * Half the screen's height (true) or the whole height (false, as a game room opens it) for
     * the portrait popup, also while it shows.
     */
    public void setHalf(boolean half) {
        if (popupWindow == null || horizontal) {
            return;
        }
        // Example: a screen 2000 px high gives 1000 px for half; the full case stores
        // MATCH_PARENT.
        int height = half ? DisplayUtils.getScreenHeight() / 2 : ViewGroup.LayoutParams.MATCH_PARENT;
        popupWindow.setHeight(height);
        if (popupWindow.isShowing()) {
            // update needs pixel sizes, so the full case uses the screen height instead of
            // MATCH_PARENT.
            popupWindow.update(popupWindow.getWidth(), half ? height : DisplayUtils.getScreenHeight());
        }
    }

    /**
     * The lottery progress dialog with its own style and a width of 362 dp converted to pixels.
     */
    private static class ProgressDialog extends LotteryProgressDialog {

        public ProgressDialog(Context context) {
            super(context, R.style.x0);
        }

        @Override
        protected int getDialogWidth() {
            return DisplayUtils.dip2px(362.0F);
        }

    }

    /**
     * Only the text changes; an empty string leaves the view blank instead of hiding it.
     */
    public void setEmptyVisible(boolean flag) {
        if (flag) {
            emptyView.setText(StringUtils.getString(R.string.bei));
        } else {
            emptyView.setText("");
        }
    }

    /**
     * Asks the group host for the anchor's author group and may add one type 9 row to
     * conversationList; every path, including no request at all, ends in refreshContactList.
     */
    private void requestAuthorGroup() {
        String url = "https://" + HttpConstant.GROUP_HOST + "/group/getAuthorGroup";
        JsonRequestListener listener = new JsonRequestListener() {
            private String authorUid;

            // Stores the anchor uid at request time, so the response can be checked against the
            // anchor current when it arrives.
            public JsonRequestListener setAuthorUid(final String uid) {
                authorUid = uid;
                return this;
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String message, JSONObject response) {
                refreshContactList();
                authorGroupRequesting = false;
            }

            @Override
            public void onResponse(JSONObject json) {
                try {
                    // A missing "data" object throws a JSONException here, which the catch below
                    // handles.
                    JSONObject response = json.getJSONObject("data");
                    List<AuthorGroupBean> list = new Gson().fromJson(response.getString("groups"),
                            new TypeToken<List<AuthorGroupBean>>() {
                            }.getType());
                    AuthorGroupBean authorBean = null;
                    if (list != null && list.size() > 0) {
                        authorBean = list.get(0);
                    }
                    // The row gets time Long.MAX_VALUE and zero unread; type 9 already sorts with
                    // the fixed entries, and the largest time keeps it first among them.
                    MessageContactBean bean = new MessageContactBean();
                    bean.type = 9;
                    bean.authorGroupBean = authorBean;
                    bean.time = Long.MAX_VALUE;
                    bean.unReadNum = 0;
                    // In room type 1, when the requested anchor is the logged-in user, no group
                    // row is added.
                    if (roomType == 1 && TextUtils.equals(authorUid, UserUtilsLite.getUid())) {
                        refreshContactList();
                        authorGroupRequesting = false;
                        return;
                    }
                    // The response belongs to an earlier anchor, so it is ignored.
                    // authorGroupRequesting is cleared on this path.
                    if (!TextUtils.isEmpty(authorUid) && anchor != null && !TextUtils.equals(authorUid, anchor.getUid())) {
                        authorGroupRequesting = false;
                        return;
                    }
                    boolean exist = false;
                    if (conversationList == null) {
                        conversationList = new ArrayList<MessageContactBean>();
                    }
                    // The row is left out when a normal group conversation already has the same
                    // group id, when no group came back, or when isIn is true.
                    for (MessageContactBean item : conversationList) {
                        if (item.type == 8) {
                            QHGroup group = QChatKitAgent.getQHGroup(item.conversationBean.getConversationId());
                            if (group != null && group.getGroupStatus() == QHGroup.GroupStatus.NORMAL && authorBean != null && group.getId() == authorBean.getGid()) {
                                exist = true;
                            }
                        }
                    }
                    if (!exist && authorBean != null && !authorBean.isIn()) {
                        conversationList.add(bean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refreshContactList();
                authorGroupRequesting = false;
            }
        }.setAuthorUid(anchor != null ? anchor.getUid() : "");
        HttpRequest<JSONObject> request = new JsonRequest(0, url, listener);
        // Without an anchor uid no request is sent and the list refreshes at once.
        if (anchor == null || TextUtils.isEmpty(anchor.getUid())) {
            refreshContactList();
            return;
        }
        request.addGetParameter("author", anchor.getUid());
        // A call during an active request sends nothing; the active request's completion does the
        // refresh.
        if (authorGroupRequesting) {
            return;
        }
        authorGroupRequesting = true;
        HttpClient.addRequest(request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HasSelectedMsgChangedBean bean) {
        LivingLog.logInfo("MessagePopupManager", "----HasSelectedMsgChangedBean---hasSelectedMsg:" + bean.hasSelectedMsg);
        hasSelected = bean.hasSelectedMsg;
        updateDeleteButton();
    }

    /**
     * Passed to every loadContacts; footerRefresh sets it once a full page is listed.
     */
    public boolean loadMore;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReachExposedContactMsgNum num) {
        showExposureTip();
    }
}
