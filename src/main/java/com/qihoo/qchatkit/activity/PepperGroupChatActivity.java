/*
 * onCreate leaves at once when the caller says the group was left or the id isn't positive.
 * Otherwise it wires the views, loads the newest page of stored messages and registers for new
 * ones, a registration that onDestroy removes. Text and voice messages are both built by
 * newMessage and handed to send, which puts them into the message list. Mentions build up across
 * calls: onActivityResult adds each picked member's id to mAtUserIds, and the next sendText turns
 * them into an at message and clears them.
 */
package com.qihoo.qchatkit.activity;

import androidx.fragment.app.FragmentActivity;
import android.content.Intent;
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
import com.qihoo.qchat.model.AtMessageBody;
import com.qihoo.qchat.model.AudioMeaasgeBody;
import com.qihoo.qchat.model.BizUser;
import com.qihoo.qchat.model.Contact;
import com.qihoo.qchat.model.Conversation;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.MessageBody;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchat.model.TextMessageBody;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.audio.GroupImRecordCallback;
import com.qihoo.qchatkit.audio.GroupImRecorderManager;
import com.qihoo.qchatkit.audio.view.GroupImRecordView;
import com.qihoo.qchatkit.common.ImChatViewControl;
import com.qihoo.qchatkit.view.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Group chat screen of one group ("chat_id"): the group's name, its stored messages (newest
 * last, a page of PAGE_SIZE) with the ones that arrive while it is open, shown by the chat kit's
 * message list (ImChatViewControl, MessageAdapter's rows), and an input row whose text message
 * the list sends to the group as it shows it; a long press on a member's avatar puts "@name "
 * into the input. Typing "@" opens the member picker (GroupAtPersonActivity); the picked name
 * takes the "@"'s place, and the message then mentions the picked members. The voice button opens
 * the hold-to-talk panel (GroupImRecordView, GroupImRecorderManager): a take of a second or more
 * goes to the group as a voice message. Opening it marks the conversation read. A caller that hands
 * "ExitGroupSuccess" = true (the user just left the group) closes it at once.
 */
public class PepperGroupChatActivity extends FragmentActivity {
    public static final String EXTRA_CHAT_ID = "chat_id";
    public static final String EXTRA_EXIT_GROUP_SUCCESS = "ExitGroupSuccess";
    /**
     * Number of messages requested when the screen opens.
     */
    static final int PAGE_SIZE = 20;
    static final int REQUEST_AT = 1;

    private long mGroupId;
    private ImChatViewControl mChatView;
    private TextView mEmptyView;
    private EditText mInput;
    /**
     * Ids of the members picked for the message being typed, where an id of 0 means everyone. They
     * are kept until the next sendText clears them.
     */
    private final List<Long> mAtUserIds = new ArrayList<>();

    private final NewMessageListener mNewMessageListener = new NewMessageListener() {
        @Override
        public void onReceived(final List<Message> messages) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Messages that arrive after the screen starts finishing are dropped.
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
        // Finishes before any views or listeners are set up, which is why onDestroy checks
        // mGroupId and mChatView.
        if (getIntent().getBooleanExtra(EXTRA_EXIT_GROUP_SUCCESS, false) || mGroupId <= 0) {
            finish();
            return;
        }
        setContentView(R.layout.qc_group_chat);
        TextView title = (TextView) findViewById(R.id.qc_chat_title);
        QHGroup group = QChatAgent.getInstance().getGroupInfo(mGroupId);
        // Falls back to the id as text when the group isn't known locally or has no name.
        title.setText(group != null && !TextUtils.isEmpty(group.getGroupName()) ? group.getGroupName() : String.valueOf(mGroupId));
        mEmptyView = (TextView) findViewById(R.id.qc_chat_empty);
        mInput = (EditText) findViewById(R.id.qc_chat_input);
        // The group type is 0 when the group isn't known locally.
        mChatView = new ImChatViewControl(this, (ListView) findViewById(R.id.qc_chat_list), mGroupId, group != null ? group.getType() : 0);
        mChatView.getAdapter().setAvatorOnLongClickListener(message -> {
            if (message.getFrom() != null && !TextUtils.isEmpty(message.getFrom().getNickname())) {
                // A long press only puts the name into the input and adds no id to mAtUserIds, so
                // such a message goes out as plain text unless a member was also picked.
                mInput.append("@" + message.getFrom().getNickname() + " ");
            }
        });
        mInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // A count of 1 means a single character was inserted at start, so only a typed '@'
                // opens the picker. The avatar's appended "@name " inserts several characters at
                // once and opens nothing.
                if (count == 1 && text.charAt(start) == '@') {
                    startActivityForResult(new Intent(PepperGroupChatActivity.this, GroupAtPersonActivity.class)
                            .putExtra(EXTRA_CHAT_ID, mGroupId), REQUEST_AT);
                }
            }
        });
        findViewById(R.id.qc_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        final GroupImRecordView recordView = (GroupImRecordView) findViewById(R.id.qc_chat_record);
        findViewById(R.id.qc_chat_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordView.setVisibility(recordView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        GroupImRecorderManager recorder = new GroupImRecorderManager();
        // The recorder drives the record panel and the cancel view for this group, and reports to
        // the callback below.
        recorder.init(recordView, findViewById(R.id.qc_chat_voice_cancel), mGroupId);
        recorder.setRecorderCallback(new GroupImRecordCallback() {
            @Override
            public void onReadyRecord() {
                // Stops any voice message playing in the list before recording starts.
                mChatView.getAdapter().stopCurrentAudio();
            }

            @Override
            public void onFinishRecord(long time, String recordFile) {
                AudioMeaasgeBody body = new AudioMeaasgeBody();
                body.setAudioLocalPath(recordFile);
                // Length in whole seconds, truncated: a time of 2500 gives 2.
                body.setLength((int) (time / 1000));
                send(newMessage(Message.Type.VOICE, body));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result that carries data is used.
        if (requestCode != REQUEST_AT || resultCode != RESULT_OK || data == null) {
            return;
        }
        String name = data.getStringExtra("name");
        // The last '@' in the input is taken as the one that opened the picker, and it is replaced
        // by the name exactly as the picker returned it.
        int at = mInput.getText().toString().lastIndexOf('@');
        if (TextUtils.isEmpty(name) || at < 0) {
            return;
        }
        mInput.getText().replace(at, at + 1, name);
        // The id extra is read as a string, trimmed and converted to a long before it joins the
        // mentions.
        mAtUserIds.add(CommonUtils.str2long(String.valueOf(data.getStringExtra("id")).trim()));
    }

    @Override
    protected void onDestroy() {
        // Registration only happens for a positive id, so a non-positive id has nothing to
        // unregister.
        if (mGroupId > 0) {
            QChatKitAgent.unregistNewMessageListener(mGroupId, NewMessageListener.FilterType.Any, mNewMessageListener);
        }
        // mChatView is null when onCreate finished early.
        if (mChatView != null) {
            mChatView.onDestroy();
        }
        super.onDestroy();
    }

    private void loadMessages() {
        // Without a chat manager, only the empty view is updated.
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
                        // The content is reversed in a copy, leaving the callback's list
                        // untouched, so the newest message comes last.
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
                        // A failed load still updates the empty view.
                        showEmpty();
                    }
                });
            }
        });
    }

    private void showEmpty() {
        if (mEmptyView != null) {
            // The empty view shows only while the message list has no rows.
            mEmptyView.setVisibility(mChatView.getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    private void sendText() {
        // The text is trimmed, so input of only spaces sends nothing and keeps the collected
        // mentions.
        String text = mInput.getText() == null ? "" : mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        MessageBody body;
        if (mAtUserIds.isEmpty()) {
            body = new TextMessageBody(text);
        } else {
            AtMessageBody at = new AtMessageBody(text);
            // A pick with id 0 makes the message mention everyone, and the other picked ids are
            // then not set.
            if (mAtUserIds.contains(0L)) {
                at.setAtAll();
            } else {
                at.setAtUserIds(new ArrayList<>(mAtUserIds));
            }
            body = at;
            // Mentions are used once, so the next message starts without any.
            mAtUserIds.clear();
        }
        mInput.setText("");
        // The AT type goes with an at body, and TXT with a plain one.
        send(newMessage(body instanceof AtMessageBody ? Message.Type.AT : Message.Type.TXT, body));
    }

    /**
     * Builds an outgoing group message from the current user to this group, with the group id as
     * its conversation and status CREATE.
     */
    private Message newMessage(Message.Type type, MessageBody body) {
        Message message = new Message(type);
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
        message.addBody(body);
        message.setStatus(Message.Status.CREATE);
        return message;
    }

    /** The list shows the new message and sends it to the group. */
    private void send(Message message) {
        // One call covers text and voice alike, and the empty view is hidden once the message is
        // in the list.
        mChatView.addMessages(Collections.singletonList(message));
        showEmpty();
    }
}
