package com.prinono.zego;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.lashou.view.ActivitySubscriptView;
import com.bralefen.lashou.view.ActivitySubscriptViewPager;
import com.ixvavan.kuaiya.R;

/**
 * The activity corner of a watched live room: the red packet subscript (the world packet and the
 * room's popularity packet, which RedPacketGroup fills) and a "more" button that opens the list of
 * the room's activities.
 */
public class WatchSubscriptViewGroup extends LinearLayout {

    /** Status of a popularity red packet that has been opened (ActivitySubscriptView). */
    private static final int STATUS_OPENED = 20;

    public interface OnMoreClickListener {
        void onMoreClick();
    }

    private final ActivitySubscriptView subscriptView;
    private final TextView moreView;
    private OnMoreClickListener moreClickListener;
    /** Told of the room's activity icon lists (the more dialog's content). */
    private ActivitySubscriptViewPager.OnGetNewShowIconListListener iconListListener;

    public WatchSubscriptViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        subscriptView = new ActivitySubscriptView(context, null);
        subscriptView.setVisibility(GONE);
        addView(subscriptView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        moreView = new TextView(context);
        moreView.setText(R.string.watch_subscript_more_media);
        moreView.setTextColor(0xFFFFFFFF);
        moreView.setGravity(Gravity.CENTER);
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick();
                }
            }
        });
        addView(moreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The red packet subscript, which the red packet group writes its amounts and times into. */
    public ActivitySubscriptView getSubscriptPager() {
        return subscriptView;
    }

    public void setMoreClickListener(OnMoreClickListener listener) {
        this.moreClickListener = listener;
    }

    public void setIconListListener(ActivitySubscriptViewPager.OnGetNewShowIconListListener listener) {
        this.iconListListener = listener;
    }

    /** The room's activity icons were refreshed: the more button shows to list them. */
    public void refreshMoreIcons() {
        moreView.setVisibility(VISIBLE);
        moreView.invalidate();
    }

    /** The world red packet is out: the subscript shows. */
    public void show() {
        subscriptView.setVisibility(VISIBLE);
    }

    /** No valid world red packet: the subscript goes. */
    public void hide() {
        subscriptView.setVisibility(GONE);
    }

    /**
     * The room's popularity red packet, counting down (canOpen false: its time left) or ready to
     * open or opened (its status). The second argument is not used here (its callers pass false).
     */
    public void updatePacket(RenqiRedPacketInfo info, boolean reserved, boolean canOpen) {
        if (info == null) {
            return;
        }
        subscriptView.setVisibility(VISIBLE);
        if (!canOpen) {
            subscriptView.setCountdown(info.leftTime);
        } else if (info.status == STATUS_OPENED) {
            subscriptView.setStatus(STATUS_OPENED);
        } else {
            subscriptView.setCountdown(0);
        }
    }

    /** The popularity red packet is over. */
    public void setVisible(boolean visible) {
        if (visible) {
            show();
        } else {
            hide();
        }
    }

    public void clear() {
        subscriptView.reset();
    }

    /** The live ended: its red packets go with it. */
    public void clear(String liveId) {
        subscriptView.reset();
        subscriptView.setVisibility(GONE);
    }
}
