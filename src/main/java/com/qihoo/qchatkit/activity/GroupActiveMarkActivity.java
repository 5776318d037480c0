package com.qihoo.qchatkit.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.view.GroupActiveMarkView;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of one group ("group_id") with their role and today's activity mark, the active
 * ones first; a tap opens the member's page. Opened from a group's activity notice in the chat.
 */
public class GroupActiveMarkActivity extends BaseActivity {
    public static final String EXTRA_GROUP_ID = "group_id";

    private final List<QHGroupMember> members = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_active_marks_title);
        ListView list = new ListView(this);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return members.size();
            }

            @Override
            public QHGroupMember getItem(int position) {
                return members.get(position);
            }

            @Override
            public long getItemId(int position) {
                return members.get(position).getUserId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(parent.getContext());
                    int padding = DisplayUtils.dip2px(12);
                    row.setPadding(padding, padding, padding, padding);
                    row.addView(new TextView(parent.getContext()));
                    row.addView(new GroupActiveMarkView(parent.getContext()));
                }
                QHGroupMember member = getItem(position);
                ((TextView) row.getChildAt(0)).setText(GroupUtils.nickName2DisplayName(member.getNickname()));
                ((GroupActiveMarkView) row.getChildAt(1)).setData(member.getActiveMarkInfo(), member.getRole(), true);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> GroupUtils.gotoPersonalActivity(this, id));
        setContentView(list);
        QChatKitAgent.asyncGetGroupMembers(getIntent().getLongExtra(EXTRA_GROUP_ID, 0L), 0L, new QChatCallback<List<QHGroupMember>>() {
            @Override
            public void onSuccess(final List<QHGroupMember> data) {
                runOnUiThread(() -> show(data));
            }

            @Override
            public void onError(int errno, String errmsg) {
            }
        });
    }

    private void show(List<QHGroupMember> data) {
        if (onDestroy || data == null) {
            return;
        }
        members.clear();
        for (QHGroupMember member : data) {
            if (member.getActiveMarkInfo() != null && member.getActiveMarkInfo().isActive()) {
                members.add(member);
            }
        }
        for (QHGroupMember member : data) {
            if (!members.contains(member)) {
                members.add(member);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
