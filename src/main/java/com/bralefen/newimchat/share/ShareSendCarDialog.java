/*
 * Shows a confirmation dialog for sending a card (title plus an optional local image) to already
 * chosen contacts and groups, and sends it when Send is tapped. The constructor binds the views
 * and wires the Send handler. That handler splits the selected entries into comma-joined user ids
 * and group ids and passes them to sendShare, which posts them to the share endpoint with the card
 * fields and the leave word. The response callbacks push returned private messages into the IM
 * receiver, insert group card and text messages through QChatAgent, and show a result toast. When
 * the card has an image path, a background job also sends the image to the first receiver. The
 * `word` field is captured in sendShare just before the request goes out and is read later by the
 * callbacks.
 */
package com.bralefen.newimchat.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.contacts.helper.ContactsEntry;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.bean.ShareImgBean;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.imchat.ui.onclicklistener.ChatClickListerner;
import com.bralefen.manager.WorldRedPacketPreference;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonAsyncRequestListener;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.priorityqueue.task.MsgUnCallbackTask;
import com.bralefen.priorityqueue.use.PriorityQueueSource;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareStatisticHelper;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.BizUserExtInfo;
import com.qihoo.qchat.model.CardMessageBody;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.utils.ContactUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSendCarDialog extends Dialog {
    /**
     * Selected recipients passed to the constructor; sendQChatCardMessages walks this list again
     * to find the groups that go with the server's group results.
     */
    private ArrayList<ContactsEntry> contacts = new ArrayList<>();
    private Button cancelButton;
    private ShareSendCarBean carBean = null;
    private ChatClickListerner chatClickListener = null;
    private TextView descText;
    private SimpleDraweeView imageView;
    private EditText leaveWordEdit;
    private RelativeLayout loadingLayout;
    private TextView nameText;
    private RecyclerView recyclerView;
    private Button sendButton;
    private SeleteAdapter adapter;
    private ShareInfo shareInfo = null;
    private TextView titleText;
    /**
     * Trimmed leave-word text, set in sendShare only when a request is actually built; until then
     * it stays empty, so sendImMessages and sendQChatCardMessages add no extra text messages.
     */
    private String word = "";

    /**
     * shareSendCarBean must be non-null, because its imgPath is read directly when the image
     * view's visibility is set.
     */
    public ShareSendCarDialog(Activity activity, ShareSendCarBean shareSendCarBean, ArrayList<ContactsEntry> arrayList, ShareInfo shareInfo) {
        super(activity, R.style.a5i);
        this.contacts = arrayList;
        this.carBean = shareSendCarBean;
        this.shareInfo = shareInfo;
        this.word = "";
        setContentView(R.layout.ql);
        this.cancelButton = (Button) this.findViewById(R.id.dfs);
        this.titleText = (TextView) this.findViewById(R.id.a8x);
        this.loadingLayout = (RelativeLayout) this.findViewById(com.qihoo.qchatkit.R.id.share_loading);
        this.imageView = (SimpleDraweeView) this.findViewById(R.id.dbf);
        // 8 and 0 are View.GONE and View.VISIBLE, so the image view is hidden when the card has no
        // image path.
        int visibility = TextUtils.isEmpty(shareSendCarBean.imgPath) ? 8 : 0;
        this.imageView.setVisibility(visibility);
        // Swallows clicks while the loading layer is shown
        this.loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            }
        });
        // Hides the keyboard if the leave-word box has focus, logs the cancel event, then closes
        // the dialog without sending anything.
        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ShareSendCarDialog.this.leaveWordEdit != null && ShareSendCarDialog.this.leaveWordEdit.hasFocus()) {
                    ((InputMethodManager) AppEnvLite.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ShareSendCarDialog.this.leaveWordEdit.getWindowToken(), 0);
                    ShareSendCarDialog.this.leaveWordEdit.clearFocus();
                }
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SendDialog_Cancel");
                ShareSendCarDialog.this.dismiss();
            }
        });
        this.sendButton = (Button) this.findViewById(R.id.dft);
        this.sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ShareSendCarDialog.this.leaveWordEdit != null && ShareSendCarDialog.this.leaveWordEdit.hasFocus()) {
                    ((InputMethodManager) AppEnvLite.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(ShareSendCarDialog.this.leaveWordEdit.getWindowToken(), 0);
                    ShareSendCarDialog.this.leaveWordEdit.clearFocus();
                }
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SendDialog_Send");
                // Collects the user ids, skipping null entries, groups and contacts that
                // ShareContactListView rejects; the appended flag puts commas only between ids,
                // e.g. entries [user 10, group 5, user 20] give "10,20" and userCount 2.
                StringBuilder receiverBuilder = new StringBuilder();
                int userCount = 0;
                if (arrayList != null && arrayList.size() > 0) {
                    boolean appended = false;
                    for (int index = 0; index < arrayList.size(); index++) {
                        if (arrayList.get(index) == null || arrayList.get(index).isGroup || ShareContactListView.isInvalidContact(arrayList.get(index))) continue;
                        userCount++;
                        if (!appended) {
                            receiverBuilder.append(arrayList.get(index).contact.getUserid());
                            appended = true;
                            continue;
                        }
                        receiverBuilder.append(",");
                        receiverBuilder.append(arrayList.get(index).contact.getUserid());
                    }
                }
                // Same pass for groups: only non-null, valid group entries count, e.g. [user 10,
                // group 5, group 7] give "5,7" and groupCount 2.
                StringBuilder groupBuilder = new StringBuilder();
                int groupCount = 0;
                if (arrayList != null && arrayList.size() > 0) {
                    boolean appended = false;
                    for (int index = 0; index < arrayList.size(); index++) {
                        if (arrayList.get(index) == null || !arrayList.get(index).isGroup || ShareContactListView.isInvalidGroup(arrayList.get(index))) continue;
                        groupCount++;
                        if (!appended) {
                            groupBuilder.append(arrayList.get(index).group.getId());
                            appended = true;
                            continue;
                        }
                        groupBuilder.append(",");
                        groupBuilder.append(arrayList.get(index).group.getId());
                    }
                }
                // The server share runs only for isJumpCard 0; with isJumpCard 1 the image job
                // below is the only send, and it marks the image as image-only.
                if (shareSendCarBean.isJumpCard == 0) {
                    ShareSendCarDialog.this.sendShare(userCount, receiverBuilder, groupCount, groupBuilder);
                }
                if (shareSendCarBean != null && !TextUtils.isEmpty(shareSendCarBean.imgPath)) {
                    String receivers = receiverBuilder.toString();
                    String groups = groupBuilder.toString();
                    if (!TextUtils.isEmpty(receivers) || !TextUtils.isEmpty(groups)) {
                        // The image goes to the first user id, or to the first group id when no
                        // users were selected, e.g. receivers "" and groups "5,7" give "5".
                        final String firstReceiver = TextUtils.isEmpty(receivers) ? groups.split(",")[0] : receivers.split(",")[0];
                        final int imNum = userCount;
                        final int qhNum = groupCount;
                        // Runs off the UI thread; the id builders are complete by now and are only
                        // read inside the task.
                        JobWorker.submit(new JobWorker.Task<Void>() {

                            @Override
                            public Void doInBackground() {
                                if (!TextUtils.isEmpty(shareSendCarBean.imgPath)) {
                                    ShareImgBean shareImgBean = new ShareImgBean();
                                    shareImgBean.setIconPath(shareSendCarBean.imgPath);
                                    shareImgBean.setSubtype("2");
                                    shareImgBean.setImRecevierID(receiverBuilder.toString());
                                    shareImgBean.setQhRecevierID(groupBuilder.toString());
                                    shareImgBean.setImNum(imNum);
                                    shareImgBean.setQhNum(qhNum);
                                    shareImgBean.setImgShare(true);
                                    shareImgBean.setFrom(shareSendCarBean.from);
                                    if (shareSendCarBean.isJumpCard == 1) {
                                        shareImgBean.setOnlyImgShare(true);
                                    }
                                    ImageMsgDealing.getInstance().sendShareImage(firstReceiver, shareImgBean);
                                }
                                return null;
                            }
                        });
                    }
                }
            }
        });
        this.nameText = (TextView) this.findViewById(R.id.dfu);
        this.recyclerView = (RecyclerView) this.findViewById(R.id.dfq);
        this.descText = (TextView) this.findViewById(R.id.dfv);
        this.leaveWordEdit = (EditText) this.findViewById(R.id.ah7);
        // Only logs an analytics event; focus and typing are left to the EditText.
        this.leaveWordEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ACTION_DOWN fires once per touch. Returning false keeps normal focus and caret
                // handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "SendDialog_LeaveWord");
                }
                return false;
            }
        });
        this.adapter = new SeleteAdapter();
        this.recyclerView.setAdapter(this.adapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // With a cache size of 0, avatars scrolled out of view are not kept aside, so they are
        // rebound when they scroll back in.
        this.recyclerView.setItemViewCacheSize(0);
        // Exactly one recipient shows that contact's verified name or the group name beside the
        // first title text; any other count hides the name line and uses the second title text.
        if (arrayList != null && arrayList.size() == 1 && arrayList.get(0) != null) {
            ContactsEntry contactsEntry = arrayList.get(0);
            if (contactsEntry != null) {
                if (!contactsEntry.isGroup) {
                    if (contactsEntry.contact != null) {
                        this.nameText.setText(arrayList.get(0).contact.getVerifiedName());
                    }
                } else if (contactsEntry.group != null) {
                    this.nameText.setText(arrayList.get(0).group.getGroupName());
                }
            }
            this.nameText.setVisibility(View.VISIBLE);
            this.titleText.setText("\u53d1\u9001\u7ed9:");
        } else {
            this.nameText.setVisibility(View.GONE);
            this.titleText.setText("\u5206\u522b\u53d1\u9001\u7ed9:");
        }
        if (shareSendCarBean != null) {
            if (!TextUtils.isEmpty(shareSendCarBean.title)) {
                this.descText.setText(shareSendCarBean.title);
            }
            if (!TextUtils.isEmpty(shareSendCarBean.imgPath)) {
                // The image path is a local file, so it is loaded through a file Uri rather than a
                // URL.
                FrescoImageLoader.getInstance().displayUri(this.imageView, Uri.fromFile(new File(shareSendCarBean.imgPath)), "other");
            }
        }
        // The adapter copies the entries into its own list; a null list leaves it empty.
        this.adapter.setData(arrayList);
    }

    /**
     * Returns -1 when nothing was requested, 0 when every request succeeded,
     * 1 when none succeeded and 2 when only some succeeded.
     */
    private int computeResultState(JSONArray successList, int requestedCount) {
        // For example, 3 requested and 3 returned gives 0, 3 requested and 1 returned gives 2, and
        // 3 requested with an empty list gives 1.
        int state = 1;
        if (requestedCount > 0) {
            // A missing list leaves the state at 1, so a response without the array counts as a
            // full failure for that side.
            if (successList != null) {
                if (requestedCount == successList.length()) {
                    state = 0;
                } else if (successList.length() != 0) {
                    state = 2;
                }
            }
        } else {
            state = -1;
        }
        return state;
    }

    private boolean isNetworkAvailable() {
        return HttpUtilsLite.isNetworkConnected(AppEnvLite.getContext());
    }

    /**
     * Reads the nested "user" object; a missing "user", "user_id" or "name" throws JSONException,
     * which the caller's catch absorbs, so a result is never null. Avatar and extends are
     * optional, and the extends text is kept as raw JSON.
     */
    private static BizUser parseBizUser(JSONObject jsonObject) throws JSONException {
        BizUser bizUser = new BizUser();
        JSONObject userObject = jsonObject.getJSONObject("user");
        bizUser.setId(CommonUtils.str2long(userObject.getString("user_id")));
        bizUser.setNickname(userObject.getString("name"));
        bizUser.setAvatar(userObject.optString("avatar"));
        String extendsJson = userObject.optString("extends");
        if (!TextUtils.isEmpty(extendsJson)) {
            BizUserExtInfo bizUserExtInfo = new BizUserExtInfo();
            bizUserExtInfo.setOriginJsonStr(extendsJson);
            bizUser.setUserExtInfo(bizUserExtInfo);
        }
        return bizUser;
    }

    /**
     * Hands each returned entry to ImMsgReceiver as text. When a leave word exists and the entry
     * is a JSON object, it also saves a local text message with that word, addressed to the
     * fakeReceiver read from the entry's nested "text" JSON. The try wraps the whole loop, so one
     * malformed entry stops every entry after it.
     */
    private void sendImMessages(JSONArray successList) {
        if (successList != null) {
            try {
                for (int index = 0; index < successList.length(); index++) {
                    // getString on an org.json array gives the text form of the element, so object
                    // entries are enqueued as their JSON text.
                    String json = successList.getString(index);
                    if (!TextUtils.isEmpty(json)) {
                        ImMsgReceiver.getInstance().enqueue(json);
                        LivingLog.logDebug("zhannei", "json==" + json);
                        JSONObject jsonObject = successList.optJSONObject(index);
                        if (jsonObject != null && !TextUtils.isEmpty(this.word)) {
                            LivingLog.logDebug("zhannei", "\u63d2\u5165\u6d88\u606f" + this.word);
                            String toUid = new JSONObject(jsonObject.getString("text")).getString("fakeReceiver");
                            LivingLog.logDebug("zhannei", "\u63d2\u5165\u6d88\u606f---toUid==" + toUid);
                            // No message is saved when the target is empty or is the current user.
                            if (!TextUtils.isEmpty(toUid) && !TextUtils.equals(toUid, UserUtilsLite.getUid())) {
                                final MessageBean messageBean = ImApi.getInstance().createMessage("", toUid, this.word, 1, "", "", 1);
                                long seqId = ImApi.getInstance().getSeqId();
                                // The sequence id joins sender, a fresh sequence number and the
                                // target with "|", e.g. uid 100, seq 42 and target 200 give
                                // "100|42|200".
                                messageBean.setSeqid(UserUtilsLite.getUid() + "|" + seqId + "|" + toUid);
                                // Saving runs on the priority queue, away from the response
                                // callback.
                                PriorityQueueSource.submit(new MsgUnCallbackTask(252) {

                                    @Override
                                    public void asyncInvoke() {
                                        MsgManager.getInstance().saveMessage(messageBean);
                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Builds a single card-message template from the first group result only, then inserts a clone
     * of it for every valid selected group, followed by a text message when a leave word exists.
     * Any exception, such as a first entry without "data", skips all inserts.
     */
    private void sendQChatCardMessages(JSONArray groupSuccessList, String leaveWord) {
        if (groupSuccessList != null) {
            try {
                LivingLog.logDebug("processQChatShare", "001");
                Message message = new Message();
                if (groupSuccessList.length() > 0) {
                    LivingLog.logDebug("processQChatShare", "002");
                    JSONObject jsonObject = groupSuccessList.getJSONObject(0);
                    if (jsonObject != null) {
                        LivingLog.logDebug("processQChatShare", "003");
                        LivingLog.logDebug("zhannei", "json==" + jsonObject.toString());
                        // The template is stored as already sent and read, with its trace id, time
                        // and server message id taken from the server's "data" object.
                        message.setStatus(Message.Status.SUCCESS);
                        message.setType(Message.Type.CARD);
                        message.setReadType(Message.ReadType.READ);
                        JSONObject data = jsonObject.getJSONObject("data");
                        LivingLog.logDebug("processQChatShare", "004");
                        message.setTraceId(data.optString("traceid"));
                        LivingLog.logDebug("processQChatShare", "005");
                        message.setMsgTime(data.optLong("ts"));
                        LivingLog.logDebug("processQChatShare", "006");
                        // An empty Contact is used as the recipient here; each clone gets its
                        // group id set further down.
                        Contact contact = new Contact();
                        message.setChatType(Message.ChatType.GroupChat);
                        message.setTo(contact);
                        message.setMsgSvrId(data.optLong("msgid"));
                        LivingLog.logDebug("processQChatShare", "007");
                        message.setDirect(Message.Direct.SEND);
                        BizUser bizUser = ShareSendCarDialog.parseBizUser(data);
                        LivingLog.logDebug("processQChatShare", "008");
                        CardMessageBody cardMessageBody = new CardMessageBody();
                        cardMessageBody.setContent(data.optString("content"));
                        LivingLog.logDebug("processQChatShare", "009");
                        message.addBody(cardMessageBody);
                        if (bizUser != null) {
                            message.setFrom(bizUser);
                        } else {
                            BizUser self = new BizUser();
                            self.setId(CommonUtils.str2long(UserUtilsLite.getUid()));
                            message.setFrom(self);
                        }
                    }
                    LivingLog.logDebug("processQChatShare", "010");
                    // Uses the same filter as the Send handler, so the groups inserted match the
                    // ids that were posted in gidList.
                    ArrayList<ContactsEntry> contacts = this.contacts;
                    if (contacts != null && contacts.size() > 0) {
                        for (int index = 0; index < this.contacts.size(); index++) {
                            if (this.contacts.get(index) == null || !this.contacts.get(index).isGroup || ShareContactListView.isInvalidGroup(this.contacts.get(index))) continue;
                            LivingLog.logDebug("processQChatShare", "1111------\u63d2\u5165\u6570\u636e\u5e93--editTex===" + leaveWord);
                            long groupId = this.contacts.get(index).group.getId();
                            // Each group works on its own clone, so setting the conversation and
                            // recipient id never touches the template used for the next group.
                            Message cardMessage = message.clone();
                            cardMessage.setConversationId(groupId);
                            cardMessage.getTo().setId(groupId);
                            QChatAgent.getInstance().insertCardMessage(cardMessage);
                            // With no leave word there is nothing more to insert for this group.
                            if (TextUtils.isEmpty(leaveWord)) continue;
                            LivingLog.logDebug("processQChatShare", "2222---\u63d2\u5165\u6570\u636e\u5e93--editTex===" + leaveWord);
                            // The leave word becomes a separate text message that copies the
                            // card's time and server id, so the two sit together in the group
                            // conversation.
                            Message textMessage = Message.createSendMessage(Message.Type.TXT);
                            textMessage.setTo(ContactUtils.getContactByGroupId(groupId));
                            textMessage.addBody(new TextMessageBody(leaveWord));
                            textMessage.setMsgTime(cardMessage.getMsgTime());
                            textMessage.setChatType(Message.ChatType.GroupChat);
                            textMessage.setConversationId(groupId);
                            textMessage.setMsgSvrId(cardMessage.getMsgSvrId());
                            textMessage.setStatus(Message.Status.SUCCESS);
                            QChatAgent.getInstance().insertCardMessage(textMessage);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Posts the share request. It returns early when there are no valid users and no valid groups,
     * which means at least one count is positive once the request is built. The loading overlay,
     * which swallows clicks, is shown first and is hidden again when there is no network.
     */
    private void sendShare(int userCount, StringBuilder receiverList, int groupCount, StringBuilder groupList) {
        if (userCount <= 0 && groupCount <= 0) {
            return;
        }
        if (this.loadingLayout.getVisibility() != View.VISIBLE) {
            this.loadingLayout.setVisibility(View.VISIBLE);
        }
        if (!this.isNetworkAvailable()) {
            ToastUtils.showToast(AppEnvLite.getContext(), AppEnvLite.getContext().getResources().getString(com.qihoo.qchatkit.R.string.connect_failuer_toast));
            this.loadingLayout.setVisibility(View.GONE);
            return;
        }
        ShareSendCarBean shareSendCarBean = this.carBean;
        // Cards whose from value is 27 are not posted by this method.
        if (shareSendCarBean != null && shareSendCarBean.from == 27) {
            return;
        }
        // onAsyncJsonResponse inserts the local message copies, while onResponse handles the
        // dialog, the toast and the success record. Both check errno 0 and read the same "data"
        // arrays.
        JsonAsyncRequestListener jsonAsyncRequestListener = new JsonAsyncRequestListener() {

            @Override
            public void onAsyncJsonResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    LivingLog.logDebug("zhannei", "response==" + jsonObject.toString());
                    try {
                        if (jsonObject.optInt("errno") == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                JSONArray successList = data.optJSONArray("sucessList");
                                ShareSendCarDialog.this.sendImMessages(successList);
                                JSONArray groupSuccessList = data.optJSONArray("groupSuccessList");
                                ShareSendCarDialog.this.sendQChatCardMessages(groupSuccessList, ShareSendCarDialog.this.word);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, JSONObject jsonObject) {
                // Only acts while the dialog is still showing; it closes it and toasts the server
                // message, or the fixed fallback text when there is none.
                if (ShareSendCarDialog.this.isShowing()) {
                    ShareSendCarDialog.this.dismiss();
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.showToast(AppEnvLite.getContext(), message);
                    } else {
                        ToastUtils.showToast(AppEnvLite.getContext(), "\u5206\u4eab\u5931\u8d25,\u7a0d\u540e\u8bf7\u91cd\u8bd5");
                    }
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Closes the dialog and hides the overlay before judging the result; a response
                // that arrives after the dialog was closed is ignored here.
                if (ShareSendCarDialog.this.isShowing() && jsonObject != null) {
                    ShareSendCarDialog.this.dismiss();
                    ShareSendCarDialog.this.loadingLayout.setVisibility(View.GONE);
                    try {
                        if (jsonObject.optInt("errno") == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data != null) {
                                JSONArray successList = data.optJSONArray("sucessList");
                                JSONArray groupSuccessList = data.optJSONArray("groupSuccessList");
                                int userState = ShareSendCarDialog.this.computeResultState(successList, userCount);
                                int groupState = ShareSendCarDialog.this.computeResultState(groupSuccessList, groupCount);
                                // Full success when each side is 0 or -1 with at least one 0; full
                                // failure when each side is 1 or -1 with at least one 1; anything
                                // else counts as partial. For example, 2 users all returned (0)
                                // and 1 group with an empty list (1) is partial, which still
                                // records a share. Both sides cannot be -1, because sendShare
                                // returns early when both counts are zero.
                                if (userState == 0 && groupState == 0 || userState == -1 && groupState == 0 || userState == 0 && groupState == -1) {
                                    ShareSendCarDialog.this.recordShareSuccess();
                                    ToastUtils.showToast(AppEnvLite.getContext(), "\u5df2\u5206\u4eab\u6210\u529f");
                                } else if (userState == 1 && groupState == 1 || userState == -1 && groupState == 1 || userState == 1 && groupState == -1) {
                                    ToastUtils.showToast(AppEnvLite.getContext(), "\u5206\u4eab\u5931\u8d25");
                                } else {
                                    ShareSendCarDialog.this.recordShareSuccess();
                                    ToastUtils.showToast(AppEnvLite.getContext(), "\u90e8\u5206\u5206\u4eab\u6210\u529f");
                                }
                            }
                            // The chat listener is told 1 whenever errno is 0, whatever the
                            // success counts were.
                            if (ShareSendCarDialog.this.chatClickListener != null) {
                                ShareSendCarDialog.this.chatClickListener.onChatClick(1);
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }

        };
        // The leave word is read at send time, so text typed after the request does not reach the
        // callbacks.
        if (shareSendCarBean != null) {
            Editable editable = this.leaveWordEdit.getText();
            if (editable != null) {
                this.word = editable.toString().trim();
            }
            LivingLog.logDebug("onShareBralefen", "\u79c1\u4fe1\u5206\u4eab--guide=" + this.carBean.guide + "\n icon=" + this.carBean.icon + "\n text=" + this.carBean.text + "\n title=" + this.carBean.title + "\n url=" + this.carBean.url + "\n receiverList=" + receiverList.toString() + "\n gid_list=" + groupList.toString() + "\n userid=" + UserUtilsLite.getUid() + "\n word=" + this.word);
            HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.FEED.SHARE_SEND_CARD, jsonAsyncRequestListener);
            // Both id lists are posted even when one is empty; the server's two success arrays
            // answer them separately.
            request.addPostParameter("gidList", groupList.toString());
            request.addPostParameter("receiverList", receiverList.toString());
            request.addPostParameter("userid", UserUtilsLite.getUid());
            request.addPostParameter("word", this.word);
            request.addPostParameter("guide", this.carBean.guide);
            request.addPostParameter("url", this.carBean.url);
            request.addPostParameter("text", this.carBean.text);
            request.addPostParameter("title", this.carBean.title);
            request.addPostParameter("icon", this.carBean.icon);
            request.addPostParameter("mode", "1");
            request.addPostParameter("feedType", String.valueOf(this.carBean.feedType));
            request.addPostParameter("minVersion", "7.9.0");
            request.addPostParameter("enter", StringUtils.getString(R.string.acw));
            HttpClient.send(request);
        }
    }

    /**
     * Stores the current time as a share for the current user in WorldRedPacketPreference. It then
     * reports statistics with the ShareInfo's channel set to HJIM, which changes the ShareInfo
     * object that was passed in.
     */
    private void recordShareSuccess() {
        WorldRedPacketPreference.recordShare(UserUtilsLite.getUid(), System.currentTimeMillis(), 1);
        ShareInfo shareInfo = this.shareInfo;
        if (shareInfo != null) {
            shareInfo.channel = ShareManager.ShareChannel.HJIM;
            ShareStatisticHelper.reportShare(shareInfo);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void dismiss() {
        // Hides the keyboard and clears focus before super.dismiss, while the edit box's window
        // token still belongs to a live window.
        EditText editText = this.leaveWordEdit;
        if (editText != null && editText.hasFocus()) {
            ((InputMethodManager) AppEnvLite.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.leaveWordEdit.getWindowToken(), 0);
            this.leaveWordEdit.clearFocus();
        }
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Centers the dialog, pans instead of resizing when the keyboard opens, keeps the keyboard
        // hidden at first and ignores touches outside the dialog.
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setChatClickListener(ChatClickListerner chatClickListerner) {
        this.chatClickListener = chatClickListerner;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Horizontal avatar strip of the selected recipients, kept in the adapter's own list.
     */
    class SeleteAdapter
    extends RecyclerView.Adapter<SeleteAdapter.ViewHolder> {
        /**
         * Filled only by setData, which copies the entries rather than keeping the caller's list.
         */
        public ArrayList<ContactsEntry> contacts = new ArrayList<>();

        SeleteAdapter() {
        }

        @Override
        public int getItemCount() {
            return this.contacts.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Contacts and groups both load their avatar URL into the same view; a null entry, or
            // one missing its contact or group, loads nothing.
            ContactsEntry contactsEntry = this.contacts.get(position);
            if (contactsEntry != null) {
                if (!contactsEntry.isGroup) {
                    if (contactsEntry.contact != null) {
                        FrescoImageLoader.getInstance().displayUrl(viewHolder.avatarView, contactsEntry.contact.getAvatar(), "user_avatar");
                    }
                } else if (contactsEntry.group != null) {
                    FrescoImageLoader.getInstance().displayUrl(viewHolder.avatarView, contactsEntry.group.getAvatar(), "user_avatar");
                }
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ahe, viewGroup, false));
        }

        public void setData(ArrayList<ContactsEntry> arrayList) {
            // A null list keeps the current items instead of clearing them.
            if (arrayList == null) {
                return;
            }
            this.contacts.clear();
            this.contacts.addAll(arrayList);
            this.notifyDataSetChanged();
        }

        class ViewHolder
        extends RecyclerView.ViewHolder {
            private SimpleDraweeView avatarView;

            /**
             * Looks up the avatar view once, so binding does not search the view tree again.
             */
            ViewHolder(View view) {
                super(view);
                this.avatarView = (SimpleDraweeView) view.findViewById(R.id.b2b);
            }
        }

    }

}
