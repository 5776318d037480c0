/*
 * Builds a fresh popup menu on every show() from the state last given to setState(), so calling
 * setState() after the menu is open does not change it. Which rows appear depends on whether the
 * page belongs to the signed-in user and whether that user is followed. Each row closes the popup
 * that is currently open before it runs its callback.
 */
package com.bralefen.personal;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" menu of a personal page, dropped under its button: live-start notices on/off (only
 * for a followed user), share, report and block. One's own page offers share only.
 */
public class PersonalMorePopupMenu {

    /**
     * Each callback runs after the menu has already been dismissed.
     */
    public interface ButtonMoreListener {
        void onNoticeClick();

        void onBlockClick();

        void onReportClick();

        void onShareClick();
    }

    private final String pageUid;
    private boolean followed;
    /**
     * When true, the notice row offers to turn notices off.
     */
    private boolean notice;
    private PopupWindow popupWindow;

    public PersonalMorePopupMenu(String pageUid) {
        this.pageUid = pageUid;
    }

    /** Whether the page's user is followed and whether their live-start notices are on. */
    public void setState(boolean followed, boolean notice) {
        this.followed = followed;
        this.notice = notice;
    }

    public void show(Activity activity, View anchor, ButtonMoreListener listener) {
        // An activity that is finishing cannot host a window, so nothing is shown.
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        // The open window is dismissed before the field is replaced, because otherwise the old
        // window would stay on screen with no reference left to close it.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundColor(Color.WHITE);
        // A null page id is never treated as one's own page, so it gets report and block.
        boolean self = pageUid != null && pageUid.equals(UserUtilsLite.getUserId());
        List<TextView> items = new ArrayList<>();
        if (!self && followed) {
            // Rows always appear in this order: notice, share, report, block.
            items.add(item(activity, notice ? R.string.personal_more_notice_off : R.string.personal_more_notice_on,
                    listener == null ? null : listener::onNoticeClick));
        }
        items.add(item(activity, R.string.personal_more_share, listener == null ? null : listener::onShareClick));
        if (!self) {
            items.add(item(activity, R.string.personal_more_report, listener == null ? null : listener::onReportClick));
            items.add(item(activity, R.string.personal_more_block, listener == null ? null : listener::onBlockClick));
        }
        for (TextView item : items) {
            menu.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(44f)));
        }
        // Passing true for focusable, together with a non-null background and outside-touchable,
        // makes a touch outside the popup close it.
        popupWindow = new PopupWindow(menu, DisplayUtils.dip2px(140f), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    private TextView item(Activity activity, int textRes, Runnable action) {
        TextView view = new TextView(activity);
        view.setText(textRes);
        view.setTextColor(Color.parseColor("#333333"));
        view.setTextSize(15);
        view.setGravity(Gravity.CENTER);
        // The click handler reads the popupWindow field at click time, so it dismisses whichever
        // popup is current. With a null action the row only closes the menu.
        view.setOnClickListener(v -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            if (action != null) {
                action.run();
            }
        });
        return view;
    }
}
