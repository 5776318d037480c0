package com.bralefen.detail.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.bossclub.IsClubAuchorState;
import com.ixvavan.kuaiya.R;

/**
 * The party room's header: the room's name, the "collect" (favourite) button while the viewer
 * has not collected the room, and the boss club light. In party mode the header hides the collect
 * button for good until reset.
 */
public class PRoomTaiView extends LinearLayout implements IsClubAuchorState {

    private final TextView nameView;
    private final TextView collectView;
    private final View lightView;
    private PRoomBean roomInfo;
    private boolean partyMode;
    private boolean collectVisible;

    public PRoomTaiView(Context context) {
        this(context, null);
    }

    public PRoomTaiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setTextColor(0xFFFFFFFF);
        addView(nameView);
        collectView = new TextView(context);
        collectView.setId(R.id.cwb);
        collectView.setText(R.string.proom_collect_watch);
        collectView.setTextColor(0xFFFFFFFF);
        collectView.setBackgroundResource(R.drawable.proom_collect_bg_watch);
        collectView.setVisibility(GONE);
        addView(collectView);
        lightView = new View(context);
        lightView.setId(R.id.b8x);
        lightView.setBackgroundResource(R.drawable.watch_red_dot_watch);
        int size = Math.round(8 * getResources().getDisplayMetrics().density);
        addView(lightView, new LayoutParams(size, size));
        lightView.setVisibility(GONE);
    }

    public void setRoomInfo(PRoomBean bean) {
        this.roomInfo = bean;
        updateRoomName(bean == null ? null : bean.prname);
    }

    public void updateRoomName(String name) {
        if (roomInfo != null && name != null) {
            roomInfo.prname = name;
        }
        nameView.setText(TextUtils.isEmpty(name) ? "" : name);
    }

    public void setCollectVisible(boolean visible) {
        this.collectVisible = visible;
        collectView.setVisibility(visible && !partyMode ? VISIBLE : GONE);
    }

    /** The viewer collected the room. */
    public void onCollected() {
        setCollectVisible(false);
    }

    public void setPartyMode(boolean partyMode) {
        this.partyMode = partyMode;
        setCollectVisible(collectVisible);
    }

    /** A tap on the header's collect button or club light goes to the room (by the view's id). */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        collectView.setOnClickListener(listener);
        lightView.setOnClickListener(listener);
    }

    /** The boss club state of the room: the light shows while it is on. */
    @Override
    public void onStateChanged(boolean isAuthor, boolean isLightOn, boolean isMember) {
        lightView.setVisibility(isLightOn ? VISIBLE : GONE);
    }

    public void reset() {
        roomInfo = null;
        partyMode = false;
        nameView.setText("");
        setCollectVisible(false);
        lightView.setVisibility(GONE);
    }

    public void release() {
        reset();
    }
}
