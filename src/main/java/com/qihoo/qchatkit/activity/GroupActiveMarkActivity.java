/*
 * Loads the whole member list once in onCreate, and show turns it into the adapter's rows. Along
 * the way show learns the user's own role, which haveKickPermission answers from, and picks the
 * day's first active member for the top row; addSection then builds each group of members. Each
 * member row comes from markBean and points back to its section header, whose list holds those
 * same rows. The adapter asks this screen, as its listener, for the group id and whether the user
 * may remove members.
 */
package com.qihoo.qchatkit.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchat.model.QHGroupMemberExtendsBean;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.adapter.GroupActiveMarksAdapter;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.bean.GroupActiveMarkBean;
import com.qihoo.qchatkit.bean.GroupActiveMarkItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of one group ("group_id") by today's activity, through GroupActiveMarksAdapter: the
 * day's first active member, then the owner and admins, then the other members in one section per
 * activity status, the most active first. The owner or an admin may remove the members of the two
 * least active sections, one by one or a section at once. Opened from the group settings and from
 * a group's activity notice in the chat.
 */
public class GroupActiveMarkActivity extends BaseActivity implements GroupActiveMarksAdapter.ActiveMarksListener {
    /**
     * Long extra with the group's id; when it is missing, groupId is 0.
     */
    public static final String EXTRA_GROUP_ID = "group_id";

    /**
     * Order of the status sections, most active first. STATUS_NAMES holds each section's title at
     * the same index, so the two arrays must keep the same length and order.
     */
    private static final int[] STATUSES = {QHGroupMemberActiveMark.STATUS_ACTIVE, QHGroupMemberActiveMark.STATUS_BUBBLE,
            QHGroupMemberActiveMark.STATUS_SLACK_OFF, QHGroupMemberActiveMark.STATUS_DIVE, QHGroupMemberActiveMark.STATUS_NONE};
    private static final int[] STATUS_NAMES = {R.string.group_member_active_active, R.string.group_member_active_bubble,
            R.string.group_member_active_slack_off, R.string.group_member_active_dive, R.string.group_member_active_none};

    private GroupActiveMarksAdapter adapter;
    private long groupId;
    /**
     * The user's role in this group, taken from their own entry in the loaded list. It stays 0
     * until show finds it, so removal is refused before the members arrive.
     */
    private int myRole;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.group_active_marks_title);
        groupId = getIntent().getLongExtra(EXTRA_GROUP_ID, 0L);
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupActiveMarksAdapter();
        adapter.setActiveMarksListener(this);
        // An empty list goes in first, so the adapter has data to bind before the members load.
        adapter.setData(new ArrayList<>());
        list.setAdapter(adapter);
        setContentView(list);
        QChatKitAgent.asyncGetGroupMembers(groupId, 0L, new QChatCallback<List<QHGroupMember>>() {
            @Override
            public void onSuccess(final List<QHGroupMember> data) {
                // The callback answers off the main thread, so show runs on the main thread, and
                // show itself drops the result once the screen is gone.
                runOnUiThread(() -> show(data));
            }

            @Override
            public void onError(int errno, String errmsg) {
                runOnUiThread(() -> {
                    if (!onDestroy) {
                        Toast.makeText(GroupActiveMarkActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public long getGroupId() {
        return groupId;
    }

    @Override
    public boolean haveKickPermission() {
        // Roles 1 and 2 are the owner and the admins, the same pair that addSection files under
        // the managers section.
        return myRole == 1 || myRole == 2;
    }

    private void show(List<QHGroupMember> data) {
        // No rows are built when the screen is gone or the load gave no list; the empty list set
        // in onCreate stays.
        if (onDestroy || data == null) {
            return;
        }
        long me = QChatKitAgent.getUserId();
        GroupActiveMarkItemBean first = new GroupActiveMarkItemBean();
        first.setType(GroupActiveMarkItemBean.TYPE_MEMBER_FIRST);
        for (QHGroupMember member : data) {
            if (member.getUserId() == me) {
                myRole = member.getRole();
            }
            // Only the first member marked first-active is kept. When no member is, the top row is
            // still added, with no member in it.
            if (first.getActiveMarkBean() == null && member.getActiveMarkInfo() != null && member.getActiveMarkInfo().isActiveFirst()) {
                first.setActiveMarkBean(markBean(member));
            }
        }
        List<GroupActiveMarkItemBean> rows = new ArrayList<>();
        rows.add(first);
        GroupActiveMarkItemBean divider = new GroupActiveMarkItemBean();
        divider.setType(GroupActiveMarkItemBean.TYPE_BLANK_DIVIDER);
        rows.add(divider);
        // Status -1 selects the managers section, and removal is off for it.
        addSection(rows, getString(R.string.group_member_active_managers), false, data, -1);
        for (int i = 0; i < STATUSES.length; i++) {
            // Only the dive and none sections allow removal, which the adapter offers per row and
            // per section.
            boolean leastActive = STATUSES[i] == QHGroupMemberActiveMark.STATUS_DIVE || STATUSES[i] == QHGroupMemberActiveMark.STATUS_NONE;
            addSection(rows, getString(STATUS_NAMES[i]), leastActive, data, STATUSES[i]);
        }
        adapter.setData(rows);
    }

    /** A section of the members with this status (-1: the owner and admins), shown expanded; none when it has no one. */
    private void addSection(List<GroupActiveMarkItemBean> rows, String name, boolean allowKick, List<QHGroupMember> data, int status) {
        GroupActiveMarkItemBean section = new GroupActiveMarkItemBean();
        section.setType(GroupActiveMarkItemBean.TYPE_TITLE_SECTION);
        section.setSectionName(name);
        section.setAllowKick(allowKick);
        section.setSectionList(new ArrayList<>());
        for (QHGroupMember member : data) {
            QHGroupMemberActiveMark mark = member.getActiveMarkInfo();
            boolean manager = member.getRole() == 1 || member.getRole() == 2;
            // Status -1 takes every owner or admin, whatever their mark. Any other status takes
            // the plain members whose mark has that status, and a member with no mark counts as
            // STATUS_NONE. For example, a plain member without mark info lands in the last
            // section, while an admin never appears in a status section.
            if (status == -1 ? manager : !manager && (mark == null ? QHGroupMemberActiveMark.STATUS_NONE : mark.status) == status) {
                GroupActiveMarkItemBean row = new GroupActiveMarkItemBean();
                row.setType(GroupActiveMarkItemBean.TYPE_MEMBER_MARK);
                row.setActiveMarkBean(markBean(member));
                row.setSectionName(name);
                row.setAllowKick(allowKick);
                row.setParentItemBean(section);
                section.getSectionList().add(row);
            }
        }
        // A section with no members adds neither a header nor rows.
        if (section.getSectionList().isEmpty()) {
            return;
        }
        section.setExpanded(true);
        rows.add(section);
        // The member rows follow their header because the section starts expanded.
        rows.addAll(section.getSectionList());
    }

    /**
     * Copies what a row shows from the member: the id becomes its decimal string, and the activity
     * mark goes inside a new extends bean.
     */
    private static GroupActiveMarkBean markBean(QHGroupMember member) {
        GroupActiveMarkBean bean = new GroupActiveMarkBean();
        bean.setUid(String.valueOf(member.getUserId()));
        bean.setNickname(member.getNickname());
        bean.setRole(member.getRole());
        bean.setJointime(member.getJoinTime());
        bean.setAvatar(member.getAvatarUrl());
        QHGroupMemberExtendsBean extendsBean = new QHGroupMemberExtendsBean();
        extendsBean.active_mark = member.getActiveMarkInfo();
        bean.setExtends(extendsBean);
        return bean;
    }
}
