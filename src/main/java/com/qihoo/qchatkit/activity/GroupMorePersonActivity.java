/*
 * onCreate reads the group's members from GroupMemberContainer, so the screen shows whatever the
 * settings stored there and loads nothing itself; when nothing was stored, the list is empty. An
 * inline BaseAdapter binds each member to a row of avatar, display name and status view. Each
 * row's item id is the member's user id, which the click handler passes on to open that member's
 * page.
 */
package com.qihoo.qchatkit.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bralefen.utils.DisplayUtils;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.ImageUtils;
import com.qihoo.qchatkit.utils.GroupUtils;
import com.qihoo.qchatkit.view.GroupMemberActiveStatusView;

import android.widget.TextView;

import java.util.List;

/**
 * All members of a group ("chat_id", titled "key_intent_go_more_name (member_count)"), as the
 * group settings loaded them: avatar, name, role or today's activity; a tap opens the member's page.
 */
public class GroupMorePersonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the title from two extras: for example, "Members" and 12 give "Members (12)". The
        // count is the extra's value, not the size of the list.
        setTitle(getIntent().getStringExtra("key_intent_go_more_name") + " (" + getIntent().getIntExtra("member_count", 0) + ")");
        final List<QHGroupMember> members = GroupMemberContainer.INSTANCE.getMembers(getIntent().getLongExtra("chat_id", 0L));
        ListView list = new ListView(this);
        list.setAdapter(new BaseAdapter() {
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
                // The user id serves as the item id, which the click listener receives as id.
                return members.get(position).getUserId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row already has its three children. A new row gets them in the order
                // avatar, name, status, which the binding below finds by index 0, 1 and 2.
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(parent.getContext());
                    int padding = DisplayUtils.dip2px(12);
                    row.setPadding(padding, padding, padding, padding);
                    int size = DisplayUtils.dip2px(40);
                    row.addView(new ImageView(parent.getContext()), new LinearLayout.LayoutParams(size, size));
                    row.addView(new TextView(parent.getContext()));
                    row.addView(new GroupMemberActiveStatusView(parent.getContext()));
                }
                QHGroupMember member = getItem(position);
                ImageUtils.showAvator(member.getAvatarUrl(), (ImageView) row.getChildAt(0));
                ((TextView) row.getChildAt(1)).setText(GroupUtils.nickName2DisplayName(member.getNickname()));
                GroupMemberActiveStatusView mark = (GroupMemberActiveStatusView) row.getChildAt(2);
                // The owner and admins show their role icon; everyone else shows their activity
                // mark.
                if (member.isLord() || member.isAdmin()) {
                    mark.displayAdminIcon(member.getRole());
                } else {
                    mark.setData(member.getActiveMarkInfo());
                }
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> GroupUtils.gotoPersonalActivity(this, id));
        setContentView(list);
    }
}
