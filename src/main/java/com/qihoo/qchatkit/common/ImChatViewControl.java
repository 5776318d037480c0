package com.qihoo.qchatkit.common;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchatkit.adapter.MessageAdapter;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.config.Constant;

import java.util.List;

/**
 * The message list of a group chat: its rows are MessageAdapter's; it keeps the newest message
 * in view while the first page loads, and does what a row's menu asks (copy, delete, send again).
 */
public class ImChatViewControl {
    /** True until the user first touches the list: rows that grow as their pictures load keep the newest in view. */
    public boolean init_first = true;
    /** True while an older page is being put above the rows. */
    public boolean LoadMoreMsgMark;
    public boolean setAvatorOnLongClickListener_mark;
    public boolean ListView_ACTION_DOWN_Yes;

    private final Activity activity;
    private final ListView listView;
    private final MessageAdapter adapter;
    private final long groupId;

    public ImChatViewControl(Activity activity, ListView listView, long groupId, int groupType) {
        this.activity = activity;
        this.listView = listView;
        this.groupId = groupId;
        adapter = new MessageAdapter(activity, this, Constant.ChatViewType.PORTRAIT, QChatKitAgent.getUserId(), false, groupId, groupType);
        adapter.setAvatorOnLongClickListener(message -> { });
        listView.setAdapter(adapter);
        listView.setOnTouchListener((View v, MotionEvent event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                ListView_ACTION_DOWN_Yes = true;
                init_first = false;
            }
            return false;
        });
    }

    public MessageAdapter getAdapter() {
        return adapter;
    }

    /** Messages in the order they were sent; the list ends on the newest. */
    public void addMessages(List<Message> messages) {
        for (Message message : messages) {
            if (message != null && !message.isRubbish()) {
                adapter.addMessage(message, "ImChatViewControl");
            }
        }
        adapter.notifyDataSetChanged();
        dealScrollNewItem();
    }

    public void dealScrollNewItem() {
        listView.setSelection(adapter.getCount() - 1);
    }

    /** Sends a message that failed again, through the row that shows it. */
    public void ReSendMessage(Message message, int position) {
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row != null) {
            adapter.updateItemView(row, position, message);
        } else {
            message.setStatus(Message.Status.CREATE);
            QChatKitAgent.asyncSendMsg(message, null);
        }
    }

    public void CopyMessage(Message message) {
        if (message.getBody() instanceof TextMessageBody) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, ((TextMessageBody) message.getBody()).getMessage()));
        }
    }

    /** Deletes the message from the store and from the list. */
    public void DeleteMessage(Message message) {
        ChatManager chat = QChatAgent.getInstance().getChatManager();
        if (chat != null) {
            chat.deleteMessage(groupId, Conversation.ConversationType.Normal, message);
        }
        adapter.removeMessage(message.getMsgId());
        adapter.notifyDataSetChanged();
    }

    public void onDestroy() {
        adapter.onDestroy();
    }
}
