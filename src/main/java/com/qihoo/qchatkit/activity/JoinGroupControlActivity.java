package com.qihoo.qchatkit.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.chat.ChatManager;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.utils.MessageUtils;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The group notices of one group ("chat_id"), such as requests to join it, newest first. It only
 * shows them: there is no input row.
 */
public class JoinGroupControlActivity extends Activity {
    public static final String EXTRA_CHAT_ID = "chat_id";
    static final int PAGE_SIZE = 50;

    private final List<String> mLines = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qc_group_chat);
        ((TextView) findViewById(R.id.qc_chat_title)).setText(R.string.qc_join_requests_title);
        findViewById(R.id.qc_chat_input_bar).setVisibility(View.GONE);
        mEmptyView = (TextView) findViewById(R.id.qc_chat_empty);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mLines);
        ((ListView) findViewById(R.id.qc_chat_list)).setAdapter(mAdapter);
        long groupId = getIntent().getLongExtra(EXTRA_CHAT_ID, 0L);
        ChatManager chat = QChatAgent.getInstance().getChatManager();
        if (groupId <= 0 || chat == null) {
            showEmpty();
            return;
        }
        chat.asyncQueryMessageList(groupId, 0, PAGE_SIZE, new QChatCallback<List<Message>>() {
            @Override
            public void onSuccess(final List<Message> content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (Message m : content) {
                            if (m != null && m.getType() == Message.Type.NOTICE) {
                                mLines.add(MessageUtils.getLastMsgBrief(m));
                            }
                        }
                        mAdapter.notifyDataSetChanged();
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
        mEmptyView.setVisibility(mLines.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
