package com.qihoo.qchatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.common.ImChatViewControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Group chat screen of one group ("chat_id"): the group's name, its stored messages (newest
 * last, a page of PAGE_SIZE) with the ones that arrive while it is open, shown by the chat kit's
 * message list (ImChatViewControl, MessageAdapter's rows), and an input row whose text message
 * the list sends to the group as it shows it; a long press on a member's avatar puts "@name "
 * into the input. Opening it marks the conversation read. A caller that hands
 * "ExitGroupSuccess" = true (the user just left the group) closes it at once.
 */
public class PepperGroupChatActivity extends Activity {
    public static final String EXTRA_CHAT_ID = "chat_id";
    public static final String EXTRA_EXIT_GROUP_SUCCESS = "ExitGroupSuccess";
    static final int PAGE_SIZE = 20;

    private long mGroupId;
    private ImChatViewControl mChatView;
    private TextView mEmptyView;
    private EditText mInput;

    private final NewMessageListener mNewMessageListener = new NewMessageListener() {
        @Override
        public void onReceived(final List<Message> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        mChatView.addMessages(messages);
                        showEmpty();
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
        mInput = (EditText) findViewById(R.id.qc_chat_input);
        mChatView = new ImChatViewControl(this, (ListView) findViewById(R.id.qc_chat_list), mGroupId, group != null ? group.getType() : 0);
        mChatView.getAdapter().setAvatorOnLongClickListener(message -> {
            if (message.getFrom() != null && !TextUtils.isEmpty(message.getFrom().getNickname())) {
                mInput.append("@" + message.getFrom().getNickname() + " ");
            }
        });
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
        if (mChatView != null) {
            mChatView.onDestroy();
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
                        List<Message> messages = new ArrayList<>(content);
                        Collections.reverse(messages);
                        mChatView.addMessages(messages);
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

    private void showEmpty() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mChatView.getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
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
        message.setStatus(Message.Status.CREATE);
        mInput.setText("");
        mChatView.addMessages(Collections.singletonList(message));
        showEmpty();
    }
}
