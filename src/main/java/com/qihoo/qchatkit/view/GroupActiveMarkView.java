/*
 * A row holding a padded role label and a 28 by 14 dp icon, both built in code. Every visibility
 * decision, for each child and for the whole row, is made in the three-argument setData.
 */
package com.qihoo.qchatkit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.utils.DisplayUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;
import com.qihoo.qchatkit.R;

/**
 * A group member's marks beside the name: the role (owner 1, admin 2; members have none) when
 * asked for, and today's activity icon (the first-time icon on the first activity of the day).
 * Nothing active and no role shown: the view is gone.
 */
public class GroupActiveMarkView extends LinearLayout {
    private final TextView roleView;
    private final SimpleDraweeView iconView;

    public GroupActiveMarkView(Context context) {
        this(context, null);
    }

    public GroupActiveMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        roleView = new TextView(context);
        roleView.setTextSize(10);
        roleView.setTextColor(0xFFFFFFFF);
        roleView.setBackgroundColor(0xFFFF8E23);
        roleView.setPadding(DisplayUtils.dip2px(3), 0, DisplayUtils.dip2px(3), 0);
        addView(roleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        iconView = new SimpleDraweeView(context);
        int size = DisplayUtils.dip2px(14);
        LayoutParams iconParams = new LayoutParams(size * 2, size);
        iconParams.leftMargin = DisplayUtils.dip2px(2);
        addView(iconView, iconParams);
        // Starting with no mark and no role leaves the whole view gone until real data is set.
        setData(null);
    }

    public void setData(QHGroupMemberActiveMark mark) {
        // This short form never shows a role, only the activity icon.
        setData(mark, 0, false);
    }

    public void setData(QHGroupMemberActiveMark mark, int role, boolean showRole) {
        // Only roles 1 and 2 map to a label. Any other value gives 0, which hides the label even
        // when showRole is true.
        int roleText = role == 1 ? R.string.group_role_owner : role == 2 ? R.string.group_role_admin : 0;
        boolean roleShown = showRole && roleText != 0;
        roleView.setVisibility(roleShown ? VISIBLE : GONE);
        if (roleShown) {
            roleView.setText(roleText);
        }
        // No icon when mark is null or inactive. first_icon is used when this is the day's first
        // activity and first_icon is non-empty; otherwise icon is used, and if icon is empty the
        // icon view hides too.
        String icon = mark == null || !mark.isActive() ? null : mark.isActiveFirst() && !TextUtils.isEmpty(mark.first_icon) ? mark.first_icon : mark.icon;
        boolean iconShown = !TextUtils.isEmpty(icon);
        iconView.setVisibility(iconShown ? VISIBLE : GONE);
        if (iconShown) {
            FrescoImageLoader.getInstance().loadImage(iconView, icon, "group_member_active_mark");
        }
        // When both children are hidden, the row itself goes GONE and takes no layout space.
        setVisibility(roleShown || iconShown ? VISIBLE : GONE);
    }
}
