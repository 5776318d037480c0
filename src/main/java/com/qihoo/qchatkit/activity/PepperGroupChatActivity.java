package com.qihoo.qchatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.chat.NewMessageListener;
import com.qihoo.qchat.conversation.ConversationManager;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Group chat screen of one group ("chat_id"): the group's name, its stored messages (newest
 * last, a page of PAGE_SIZE) with the ones that arrive while it is open, and an input row that
 * sends a text message to the group. Opening it marks the conversation read. A caller that hands
 * "ExitGroupSuccess" = true (the user just left the group) closes it at once.
 */
public class PepperGroupChatActivity extends Activity {
    public static final String EXTRA_CHAT_ID = "chat_id";
    public static final String EXTRA_EXIT_GROUP_SUCCESS = "ExitGroupSuccess";
    static final int PAGE_SIZE = 20;

    private long mGroupId;
    private final List<String> mLines = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmptyView;
    private EditText mInput;

    private final NewMessageListener mNewMessageListener = new NewMessageListener() {
        @Override
        public void onReceived(final List<Message> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (Message m : messages) {
                        addLine(m);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGroupId = getIntent().getLongExtra(EXTRA_CHAT_ID, 0L);
        if (getIntent().getBooleanExtra(EXTRA_EXIT_GROUP_SUCCESS, false) || mGroupId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.qc_group_chat);
        TextView title = (TextView) findViewById(R.id.qc_chat_title);
        QHGroup group = QChatAgent.getInstance().getGroupInfo(mGroupId);
        title.setText(group != null && !TextUtils.isEmpty(group.getGroupName()) ? group.getGroupName() : String.valueOf(mGroupId));
        mEmptyView = (TextView) findViewById(R.id.qc_chat_empty);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLines);
        ((ListView) findViewById(R.id.qc_chat_list)).setAdapter(mAdapter);
        mInput = (EditText) findViewById(R.id.qc_chat_input);
        findViewById(R.id.qc_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        loadMessages();
        QChatKitAgent.registNewMessageListener(mGroupId, NewMessageListener.FilterType.Any, mNewMessageListener);
        ConversationManager conversations = QChatAgent.getInstance().getConversationManager();
        if (conversations != null) {
            conversations.setRead(mGroupId, Conversation.ConversationType.Normal);
        }
    }

    @Override
    protected void onDestroy() {
        if (mGroupId > 0) {
            QChatKitAgent.unregistNewMessageListener(mGroupId, NewMessageListener.FilterType.Any, mNewMessageListener);
        }
        super.onDestroy();
    }

    private void loadMessages() {
        ChatManager chat = QChatAgent.getInstance().getChatManager();
        if (chat == null) {
            showEmpty();
            return;
        }
        chat.asyncQueryMessageList(mGroupId, 0, PAGE_SIZE, new QChatCallback<List<Message>>() {
            @Override
            public void onSuccess(final List<Message> content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = content.size() - 1; i >= 0; i--) {
                            addLine(content.get(i));
                        }
                        showEmpty();
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showEmpty();
                    }
                });
            }
        });
    }

    /** "nickname：brief" for a received message, the brief alone for one of the user's own. */
    private void addLine(Message message) {
        if (message == null || message.isRubbish()) {
            return;
        }
        mLines.add(MessageUtils.getLastMsgBrief(message));
        mAdapter.notifyDataSetChanged();
        showEmpty();
    }

    private void showEmpty() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mLines.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    private void sendText() {
        String text = mInput.getText() == null ? "" : mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Message message = new Message(Message.Type.TXT);
        BizUser self = new BizUser();
        self.setId(QChatKitAgent.getUserId());
        message.setFrom(self);
        Contact to = new Contact();
        to.setId(mGroupId);
        message.setTo(to);
        message.setConversationId(mGroupId);
        message.setChatType(Message.ChatType.GroupChat);
        message.setDirect(Message.Direct.SEND);
        message.setTraceId(CommonUtils.genTraceId());
        message.addBody(new TextMessageBody(text));
        mInput.setText("");
        addLine(message);
        QChatKitAgent.asyncSendMsg(message, null);
    }
}
