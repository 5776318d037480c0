/*
 * onCreate builds the Done button, the member list and, in MODE_ADMIN, a sideways strip of the
 * current admins, then loads all members; show sorts them into the two lists by mode and by the
 * user's own role. A tap flips a member's isSelected. submit gathers the selected ids, sends the
 * kick or grant requests, and hands one Answer to all of them, which finishes the screen with a
 * result once every request has succeeded. In MODE_ADMIN, deleting an admin from the strip goes
 * through recoverAdmin, which moves that member back into the choosable list.
 */
package com.qihoo.qchatkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.QChatCallback;
import com.qihoo.qchat.model.QHGroupMember;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.adapter.GroupAdminsManageAdapter;
import com.qihoo.qchatkit.adapter.GroupChooseMembersAdapter;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.utils.GroupUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks members of one group ("chat_id"): in MODE_CLEAR those the user may remove (the owner: all
 * but themself; an admin: plain members), removed with Done, the result telling how many went
 * ("key_intent_return_form_clear_person"); in MODE_ADMIN plain members, whom Done makes admins,
 * under the group's admins (GroupAdminsManageAdapter), whose delete mark takes the role back.
 */
public class GroupChooseMembersActivity extends BaseActivity {
    /**
     * Int extra that picks the mode; when it is missing, the mode is MODE_CLEAR.
     */
    public static final String EXTRA_MODE = "mode";
    public static final int MODE_CLEAR = 1;
    public static final int MODE_ADMIN = 2;
    /**
     * Result extra holding how many members were chosen, set once all requests have succeeded.
     */
    public static final String RESULT_CLEARED = "key_intent_return_form_clear_person";

    /**
     * The choosable members. show refills this list in place and only notifies the adapter, and
     * recoverAdmin adds to it.
     */
    private final List<QHGroupMember> members = new ArrayList<>();
    private GroupChooseMembersAdapter adapter;
    /**
     * The group's admins for the strip. show refills this list in both modes, though only
     * MODE_ADMIN displays it.
     */
    private final List<QHGroupMember> admins = new ArrayList<>();
    private GroupAdminsManageAdapter adminsAdapter;
    private long groupId;
    private int mode;
    private TextView done;

    /**
     * Builds the launch intent. The group id goes under "chat_id", which onCreate reads, next to
     * the group type and the user id.
     */
    public static Intent intent(Context context, int mode, long groupId, int groupType, long userId) {
        return new Intent(context, GroupChooseMembersActivity.class).putExtra(EXTRA_MODE, mode)
                .putExtra("chat_id", groupId).putExtra("group_type", groupType).putExtra("user_id", userId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getLongExtra("chat_id", 0L);
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_CLEAR);
        setTitle(mode == MODE_ADMIN ? R.string.group_choose_admins : R.string.group_choose_remove);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new TextView(this);
        done.setId(R.id.txt_right);
        done.setText(R.string.finish);
        done.setPadding(32, 24, 32, 24);
        done.setOnClickListener(v -> submit());
        root.addView(done);
        // The admin strip and its adapter exist only in MODE_ADMIN, so adminsAdapter stays null in
        // MODE_CLEAR, which is why show checks it.
        if (mode == MODE_ADMIN) {
            RecyclerView adminList = new RecyclerView(this);
            adminList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            adminsAdapter = new GroupAdminsManageAdapter();
            adminsAdapter.setOnAdminManageListener(new GroupAdminsManageAdapter.OnAdminManageListener() {
                @Override
                public void onItemClicked(QHGroupMember member) {
                    GroupUtils.gotoPersonalActivity(GroupChooseMembersActivity.this, member.getUserId());
                }

                @Override
                public void onAdminDeleted(QHGroupMember member) {
                    recoverAdmin(member);
                }
            });
            adminsAdapter.setData(admins);
            adminList.setAdapter(adminsAdapter);
            root.addView(adminList);
        }
        RecyclerView list = new RecyclerView(this);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupChooseMembersAdapter();
        // A tap toggles the member's isSelected, the flag that chosen reads later; the whole list
        // is then redrawn.
        adapter.setOnItemClickListener(member -> {
            member.isSelected = !member.isSelected;
            adapter.notifyDataSetChanged();
        });
        adapter.setData(members);
        list.setAdapter(adapter);
        // Height 0 with weight 1 lets the list take all the height that the button and the strip
        // leave.
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        QChatKitAgent.asyncGetGroupMembers(groupId, 0L, new QChatCallback<List<QHGroupMember>>() {
            @Override
            public void onSuccess(final List<QHGroupMember> data) {
                runOnUiThread(() -> show(data));
            }

            @Override
            public void onError(int code, final String message) {
                // A failed load leaves the list empty and only shows the message.
                runOnUiThread(() -> ToastUtils.showToast(GroupChooseMembersActivity.this, message));
            }
        });
    }

    private void show(List<QHGroupMember> data) {
        if (onDestroy || data == null) {
            return;
        }
        long me = QChatKitAgent.getUserId();
        int myRole = 0;
        // The user's own role is found first because the rule for who can be chosen depends on it.
        // It stays 0 when the user isn't in the list.
        for (QHGroupMember m : data) {
            if (m.getUserId() == me) {
                myRole = m.getRole();
            }
        }
        members.clear();
        admins.clear();
        for (QHGroupMember m : data) {
            if (m.isAdmin()) {
                admins.add(m);
            }
            // In MODE_ADMIN every plain member can be chosen. In MODE_CLEAR the user themself
            // never can be: an owner (role 1) can choose everyone else, an admin (role 2) only
            // plain members, and anyone else no one, so the list stays empty.
            boolean choosable = mode == MODE_ADMIN ? m.isCommonMember()
                    : m.getUserId() != me && (myRole == 1 || (myRole == 2 && m.isCommonMember()));
            if (choosable) {
                // Selection is cleared on every load because isSelected lives on the member object
                // itself.
                m.isSelected = false;
                members.add(m);
            }
        }
        adapter.notifyDataSetChanged();
        if (adminsAdapter != null) {
            adminsAdapter.notifyDataSetChanged();
        }
    }

    /** The admin becomes a plain member again, whom the list below then offers. */
    private void recoverAdmin(final QHGroupMember admin) {
        QChatKitAgent.recoverAdmin(groupId, admin.getUserId(), new QChatCallback<Object>() {
            @Override
            public void onSuccess(Object content) {
                runOnUiThread(() -> {
                    // Locally, the former admin becomes an unselected plain member (role 0) and
                    // moves from the strip to the list below without a reload.
                    admin.setRole(0);
                    admin.isSelected = false;
                    adminsAdapter.removeItem(admin);
                    members.add(admin);
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public void onError(int code, final String message) {
                // An empty message is replaced by the generic failure text.
                runOnUiThread(() -> ToastUtils.showToast(GroupChooseMembersActivity.this, TextUtils.isEmpty(message) ? getString(R.string.modify_failure) : message));
            }
        });
    }

    /**
     * Collects the ids of the selected members, in list order.
     */
    private List<Long> chosen() {
        List<Long> ids = new ArrayList<>();
        for (QHGroupMember m : members) {
            if (m.isSelected) {
                ids.add(m.getUserId());
            }
        }
        return ids;
    }

    private void submit() {
        final List<Long> ids = chosen();
        // With nothing selected, no request is sent and Done stays enabled.
        if (ids.isEmpty()) {
            return;
        }
        // Done stays disabled while the requests are out, so a second tap can't send them again;
        // Answer's onError turns it back on.
        done.setEnabled(false);
        if (mode == MODE_CLEAR) {
            // MODE_CLEAR removes all chosen members in one request, so the Answer waits for a
            // single reply.
            QChatKitAgent.asyncKickGroup(groupId, ids, "", new Answer(ids.size(), 1));
        } else {
            // MODE_ADMIN sends one grant per member, all sharing this Answer, which waits for that
            // many replies. With 3 members chosen, the screen finishes on the third success.
            Answer answer = new Answer(ids.size(), ids.size());
            for (Long id : ids) {
                QChatKitAgent.grantAdmin(groupId, String.valueOf(id), answer);
            }
        }
    }

    /** Finishes with the count once every request has answered; a refusal shows its message. */
    private class Answer extends QChatCallback<Object> {
        /**
         * The number of chosen members, put into the result under RESULT_CLEARED.
         */
        private final int count;
        /**
         * Replies still awaited. It changes only inside runOnUiThread, so every update happens on
         * the main thread.
         */
        private int waiting;

        Answer(int count, int requests) {
            this.count = count;
            this.waiting = requests;
        }

        @Override
        public void onSuccess(Object content) {
            runOnUiThread(() -> {
                // The screen finishes only on the last success, and only while it is still alive.
                if (--waiting == 0 && !onDestroy) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra(RESULT_CLEARED, count));
                    finish();
                }
            });
        }

        @Override
        public void onError(int code, final String message) {
            runOnUiThread(() -> {
                // A failure doesn't count down, so the screen stays open. Done is enabled again,
                // and a new submit starts a fresh Answer.
                done.setEnabled(true);
                ToastUtils.showToast(GroupChooseMembersActivity.this, TextUtils.isEmpty(message) ? getString(R.string.modify_failure) : message);
            });
        }
    }
}
