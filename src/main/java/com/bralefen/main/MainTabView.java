package com.bralefen.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The main screen's bottom bar: 0 home, 1 nearby, 2 publish (a button, never selected), 3 follow,
 * 4 me. It draws the selection and the badges; what a tap does is decided by the listener.
 * The me tab carries the message count, or a dot for unread notices, the me tip and the check-in tip.
 */
public class MainTabView extends LinearLayout implements View.OnClickListener {

    public interface MainTabClickedListener {
        /** Returns false when the tap was refused (e.g. login needed). */
        boolean onTabClicked(int oldIndex, int index);
    }

    public static final int TAB_COUNT = 5;
    public static final int TAB_PUBLISH = 2;
    public static final int TAB_FOCUS = 3;
    public static final int TAB_ME = 4;
    private static final int TAB_NEARBY = 1;

    private static final int[] LABELS = {R.string.main_tab_home, R.string.main_tab_nearby,
            R.string.main_tab_publish, R.string.main_tab_focus, R.string.main_tab_me};

    public boolean msgIndicatorState = false;
    public boolean checkinIndicatorState = false;
    public int msgUnreadCount = 0;

    private final FrameLayout[] tabs = new FrameLayout[TAB_COUNT];
    private final TextView[] labels = new TextView[TAB_COUNT];
    private final TextView[] badges = new TextView[TAB_COUNT];
    private int currentTab = 0;
    private int focusLiveCount = 0;
    private boolean nearbyTip = false;
    private boolean meTip = false;
    private MainTabClickedListener listener;

    public MainTabView(Context context) {
        this(context, null);
    }

    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.main_tab_background);
        for (int i = 0; i < TAB_COUNT; i++) {
            FrameLayout tab = new FrameLayout(context);
            tab.setTag(i);
            tab.setOnClickListener(this);
            TextView label = new TextView(context);
            label.setText(LABELS[i]);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(i == TAB_PUBLISH ? 22 : 14);
            tab.addView(label, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView badge = new TextView(context);
            badge.setTextSize(10);
            badge.setGravity(Gravity.CENTER);
            badge.setTextColor(getResources().getColor(R.color.main_tab_badge_text));
            badge.setBackgroundResource(R.drawable.main_tab_badge_start);
            badge.setVisibility(GONE);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = getResources().getDimensionPixelOffset(R.dimen.main_tab_badge_offset);
            tab.addView(badge, badgeParams);
            addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs[i] = tab;
            labels[i] = label;
            badges[i] = badge;
        }
        refreshState();
    }

    public void setOnTabClickedListener(MainTabClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // a tap that the listener takes marks its tab (the publish tab is never marked)
        if (listener != null && listener.onTabClicked(currentTab, index)) {
            setCurrentTab(index);
        }
    }

    /** Marks the tab as the one shown; the publish tab only opens a menu and is never marked. */
    public void setCurrentTab(int index) {
        if (index < 0 || index >= TAB_COUNT || index == TAB_PUBLISH) {
            return;
        }
        currentTab = index;
        refreshState();
    }

    /** Shows that the current tab reloads: its label turns once. */
    public void showRefreshing() {
        TextView label = labels[currentTab];
        label.animate().cancel();
        label.setRotation(0f);
        label.animate().rotation(360f).setDuration(600).start();
    }

    public void clearNearbyTip() {
        nearbyTip = false;
        refreshState();
    }

    public void setFocusLiveCount(int count) {
        focusLiveCount = Math.max(0, count);
        refreshState();
    }

    public void setTabTipVisible(boolean visible) {
        checkinIndicatorState = visible;
        refreshState();
    }

    public void setMeTipVisible(boolean visible) {
        meTip = visible;
        refreshState();
    }

    public void setMessageCount(int count) {
        msgUnreadCount = Math.max(0, count);
        refreshState();
    }

    public void setMessageDotVisible(boolean visible) {
        msgIndicatorState = visible;
        refreshState();
    }

    /** The view that popups about the me tab point at. */
    public View getAnchorView() {
        return tabs[TAB_ME];
    }

    /** Lays the tabs out again, e.g. after a configuration change. */
    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    /** Applies the selection and the badge state to the views. */
    public void refreshState() {
        for (int i = 0; i < TAB_COUNT; i++) {
            boolean selected = i == currentTab;
            labels[i].setSelected(selected);
            labels[i].setTextColor(getResources().getColor(selected ? R.color.main_tab_text_selected : R.color.main_tab_text));
        }
        showBadge(TAB_NEARBY, nearbyTip ? "" : null);
        showBadge(TAB_FOCUS, focusLiveCount > 0 ? String.valueOf(focusLiveCount) : null);
        String meBadge = null;
        if (msgUnreadCount > 0) {
            meBadge = msgUnreadCount > 99 ? "99+" : String.valueOf(msgUnreadCount);
        } else if (msgIndicatorState || meTip || checkinIndicatorState) {
            meBadge = "";
        }
        showBadge(TAB_ME, meBadge);
    }

    /** null hides the badge, "" shows a dot, other text shows a number. */
    private void showBadge(int index, String text) {
        TextView badge = badges[index];
        if (text == null) {
            badge.setVisibility(GONE);
            return;
        }
        badge.setText(text);
        int pad = text.isEmpty() ? 0 : getResources().getDimensionPixelOffset(R.dimen.main_tab_badge_padding);
        badge.setPadding(pad, 0, pad, 0);
        badge.setMinWidth(getResources().getDimensionPixelOffset(text.isEmpty() ? R.dimen.main_tab_dot_size : R.dimen.main_tab_badge_height));
        badge.setMinHeight(getResources().getDimensionPixelOffset(text.isEmpty() ? R.dimen.main_tab_dot_size : R.dimen.main_tab_badge_height));
        badge.setVisibility(VISIBLE);
    }
}
