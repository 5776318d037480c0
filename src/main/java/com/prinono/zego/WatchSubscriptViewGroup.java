package com.prinono.zego;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.lashou.LashouSubscriptManager;
import com.bralefen.lashou.bean.LashouActivityBean;
import com.bralefen.lashou.bean.LashouPushActivityBean;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.bralefen.lashou.bean.LiveCustomActivityBean;
import com.prinono.zego.bean.LiveRoomConfigBean;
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
    private LiveStateListener liveStateListener;
    /** The room whose activities show; another room's activity lines are left out. */
    private String roomId;
    /** The anchor of that room. */
    private String anchorUid;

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
                // The room's activities are not opened over a clip being recorded.
                if (liveStateListener != null && liveStateListener.isRecording()) {
                    return;
                }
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

    public void setLiveStateListener(LiveStateListener listener) {
        this.liveStateListener = listener;
    }

    public void setAnchorUid(String anchorUid) {
        this.anchorUid = anchorUid;
    }

    /** The room whose activities the group lists; the more dialog is told the room too. */
    public void setRoomId(String roomId) {
        this.roomId = roomId;
        if (iconListListener != null) {
            iconListListener.onLiveIdChanged(roomId);
        }
    }

    /**
     * The room's activity config: its icons (the room's and the user's, merged) go to the more
     * dialog, and the group shows unless the screen is cleared.
     */
    public void setConfig(LiveRoomConfigBean config, boolean visible) {
        if (config == null) {
            return;
        }
        config.handleUserIcon();
        if (iconListListener != null) {
            iconListListener.onNewIconList(LashouSubscriptManager.getInstance().getIcons());
        }
        refreshMoreIcons();
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** The game room lays its activities in a row over the video; a live room in a column. */
    public void setGameMode(boolean gameMode) {
        setOrientation(gameMode ? HORIZONTAL : VERTICAL);
    }

    /** A room message with an activity subscript (types 127, 270). */
    public void addActivity(BaseChat chat) {
        if (chat instanceof LashouActivityBean) {
            addActivity((LashouActivityBean) chat);
        } else if (chat instanceof LiveCustomActivityBean) {
            addCustomActivity((LiveCustomActivityBean) chat);
        }
    }

    public void addActivity(LashouActivityBean bean) {
        if (bean != null) {
            addSubscript(bean.mScriptBean);
        }
    }

    /** An activity subscript pushed to the user. */
    public void addPushActivity(LashouPushActivityBean bean) {
        if (bean != null) {
            addSubscript(bean.mScriptBean);
        }
    }

    /** A tangram (template) activity; its icon is already with the subscript manager. */
    public void addTangram(LashouSubscriptTangramBean bean) {
        if (bean == null || !isThisRoom(bean.liveid)) {
            return;
        }
        if (iconListListener != null) {
            iconListListener.onTangramSubscript(bean);
        }
        iconsChanged();
    }

    /** A custom activity of the room; its icon is already with the subscript manager. */
    public void addCustomActivity(LiveCustomActivityBean bean) {
        if (bean == null || bean.mScriptBean == null
                || (!TextUtils.isEmpty(bean.liveid) && roomId != null && !TextUtils.equals(bean.liveid, roomId))) {
            return;
        }
        iconsChanged();
    }

    private void addSubscript(LashouSubscriptDefaultBean bean) {
        if (bean == null || !isThisRoom(bean.liveid)) {
            return;
        }
        if (bean instanceof LashouSubscriptTangramBean) {
            addTangram((LashouSubscriptTangramBean) bean);
            return;
        }
        if (iconListListener != null) {
            iconListListener.onDefaultSubscript(bean);
        }
        iconsChanged();
    }

    /** A subscript without a room (0) belongs to the room shown. */
    private boolean isThisRoom(long liveId) {
        return liveId == 0 || roomId == null || TextUtils.equals(String.valueOf(liveId), roomId);
    }

    private void iconsChanged() {
        if (iconListListener != null) {
            iconListListener.onIconListRefreshed(LashouSubscriptManager.getInstance().getIcons());
        } else {
            refreshMoreIcons();
        }
    }
}
