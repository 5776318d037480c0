package com.qihoo.qchatkit.view;

import android.content.Context;
import android.util.AttributeSet;

/** A member cell's mark in the group settings' grid: the owner's or an admin's role, else today's activity. */
public class GroupMemberActiveStatusView extends GroupActiveMarkView {
    public GroupMemberActiveStatusView(Context context) {
        super(context);
    }

    public GroupMemberActiveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayAdminIcon(int role) {
        setData(null, role, true);
    }
}
