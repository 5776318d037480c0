/*
 * Holds the state of one live room (feed, anchor, income, watch count, user and naming lists,
 * display flags) and passes changes to a single OnDataChangeListener. Most update methods either
 * store a value and then notify, or only notify. Every notification is skipped while no listener
 * is set. Watches only move upward, and income only moves upward within a day, with the day
 * tracked in the static GiftConstant.cachedDay that all instances share. releaseRoom resets the
 * counters and lists and keeps the listener. destroy clears the lists and drops the listener, so
 * any later update reaches no one.
 */
package com.bralefen.detail.refactor;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.gift.model.list.GiftHalfBean;
import com.bralefen.lashou.bean.LashouPushActivityBean;
import com.bralefen.main.message.chatlist.MessageUnReadNumBean;
import com.bralefen.proom.bean.NamingUser;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.bean.LiveRoomConfigBean;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class BaseStateBean {
    private boolean isShowBuff;
    public boolean startNoNet;
    public boolean videoLand;
    public LiveFeed mLiveFeed;
    public boolean watchLand;
    /**
     * Last accepted income; updateIncome compares new values against it within the same day.
     */
    public long mIncome;
    public boolean recordState;
    /**
     * Created with the object and only ever cleared, never reassigned, so it is never null.
     */
    public List<AuchorBean> mUserList=new ArrayList<>();
    public List<NamingUser> mNamingList=new ArrayList<>();
    public int realNameVerType=0;
    /**
     * Changed only by updateWatches, which refuses smaller counts, and by releaseRoom, which
     * resets it to 0.
     */
    private long mWatches;
    public AuchorBean mAuthorBean;
    private LiveRoomConfigBean mLiveRoomConfigBean;
    public String mRelateId;
    public int maiXuListCap;
    public TreeMap<String,String> treeMap;
    /**
     * Single listener: each setter call replaces the previous one, and destroy sets it to null.
     */
    public OnDataChangeListener onDataChangeListener;

    public BaseStateBean() {}

    public void updateGiftButtonState (GiftHalfBean currentGift) {
        if (onDataChangeListener != null) {
            LivingLog.logInfo("GiftListBean","BaseStateBean-----updateGiftButtonState");
            onDataChangeListener.onGiftButtonStateChanged(currentGift);
        }
    }

    /**
     * Clears the follow flag of the current anchor whatever user is passed in. The listener is
     * told only when an anchor is set.
     */
    public void updateBlackAuchor(UserBean userBean) {
        if (mAuthorBean != null) {
            mAuthorBean.followed = false;
            if (onDataChangeListener != null) {
                onDataChangeListener.onAuthorBlacklisted(userBean);
            }
        }
    }
	public long getWatches() {
        return mWatches;
    }

    /**
     * Callbacks run directly in the thread that called the matching update method on this bean.
     */
    public interface OnDataChangeListener {
        void onLiveRoomConfigChanged(LiveRoomConfigBean liveRoomConfigBean);
        void onAuthorBlacklisted(UserBean userBean);
        void onIncomeChanged(long income);
        void onActiveDialogUpdated(PushActiveDialogBean pushBean);
        void onAuthorFollowChanged(boolean followed, UserBean userBean);
        void onUnreadNumChanged(MessageUnReadNumBean bean);
        void onWatchesChanged(long watches);
        void onPushActivityUpdated(LashouPushActivityBean pushActivityBean);
        void onLiveStateChanged(Integer bean);
        void onPushSimuUpdated(PushSimuBean bean);
        void onAccountUpdated();
        void onVirtualWearTip(BasePushMessage basePushMessage);
        void onGiftButtonStateChanged(GiftHalfBean bean);
        void onLiveFollowRemind();
        void onSixinStateChanged(boolean isAllowSixinPush);
    }

    /**
     * False when no feed is bound.
     */
    public boolean isPartyRoom() {
        return mLiveFeed != null && mLiveFeed.isPartyRoom();
    }

    public boolean isShowBuff() {
        return this.isShowBuff;
    }

    /**
     * A room counts as usable only when both the anchor and the feed are set.
     */
    public boolean isValid() {
        return mAuthorBean != null && mLiveFeed != null;
    }

    public void liveFollowRemind() {
        if (onDataChangeListener != null) {
            onDataChangeListener.onLiveFollowRemind();
        }
    }

    /**
     * Resets the per-room values so the bean can serve another room; the listener stays attached.
     */
    public void releaseRoom() {
        mWatches = 0;
        // Runs after the reset so the check 0 <= 0 passes and the listener receives 0 watches. If
        // the order were swapped, a stored larger count would reject the 0.
        updateWatches(mWatches);
        this.mIncome = 0L;
        this.videoLand = false;
        realNameVerType = 0;
        this.recordState = false;
        mUserList.clear();
        mNamingList.clear();
        this.isShowBuff = false;
}
    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }
    /**
     * The listener is told for any user while an anchor is set. The anchor's own follow flag
     * changes only when the user id matches the anchor uid.
     */
    public void updateAuthorFollow(boolean followed, UserBean userBean) {
        if (mAuthorBean != null) {
            // TextUtils.equals treats two null ids as equal, so an anchor and a user that both
            // lack an id still count as a match.
            if (userBean != null && TextUtils.equals(mAuthorBean.uid, userBean.mUserId)) {
                mAuthorBean.followed = followed;
            }
            if (onDataChangeListener != null) {
                onDataChangeListener.onAuthorFollowChanged(followed, userBean);
            }
        }
    }

    /**
     * With cachedDay 5: day 6 with income 20 replaces an mIncome of 100 and notifies. Day 5 with
     * income 80 against 100 is ignored, while 120 is accepted. Day 4 is always ignored. cachedDay
     * is static, so a newer day seen by any instance moves the day forward for all of them.
     */
    public void updateIncome(long day, long income) {
        if (day > GiftConstant.cachedDay) {//大于当前的天就替换掉，否则获取比较
            LogManager.getInstance().log("gift day = today:" + day + " - cacheday:" + GiftConstant.cachedDay);
            GiftConstant.cachedDay = day;//设置新的天
            mIncome = income;
            if (onDataChangeListener != null) {
                onDataChangeListener.onIncomeChanged(income);
            }
        } else if (day == GiftConstant.cachedDay) {
            // Within the same day, equal values also notify, so a repeated push re-sends the same
            // income.
            if (income >= mIncome) {
                mIncome = income;
                if (onDataChangeListener != null) {
                    onDataChangeListener.onIncomeChanged(income);
                }
            }
        }
    }

    /**
     * Stores the config before notifying, so a listener that reads it back sees the new value.
     */
    public void updateLiveRoomConfig(LiveRoomConfigBean liveRoomConfigBean) {
        mLiveRoomConfigBean = liveRoomConfigBean;
        if (onDataChangeListener != null) {
            onDataChangeListener.onLiveRoomConfigChanged(liveRoomConfigBean);
        }
    }

    public void updateActiveDialog(PushActiveDialogBean pushBean) {
        if (onDataChangeListener != null) {
            onDataChangeListener.onActiveDialogUpdated(pushBean);
        }
    }

    public void updatePushSimu(PushSimuBean bean) {
        if (onDataChangeListener != null) {
            onDataChangeListener.onPushSimuUpdated(bean);
        }
    }

    public void updatePushActivity(LashouPushActivityBean pushActivityBean) {
        if (onDataChangeListener != null) {
            onDataChangeListener.onPushActivityUpdated(pushActivityBean);
        }
    }
    public void updateMultiSync(MultiSyncData multiSyncData) {
    }

    /**
     * Counts equal to the current one are accepted and notified again. Only smaller counts are
     * dropped, e.g. 50 after 80.
     */
    public void updateWatches(long watches) {
        if(mWatches<=watches){
            mWatches = watches;
            if (onDataChangeListener != null) {
                onDataChangeListener.onWatchesChanged(mWatches);
            }
        }

    }

    public void updateLiveStateChange(Integer liveEndBean) {
        if (onDataChangeListener != null) {
            onDataChangeListener.onLiveStateChanged(liveEndBean);
        }
    }

    public void setVideoLand(boolean isVideoLand) {
        this.videoLand = isVideoLand;
    }

    public void showVirtualWearTip(BasePushMessage basePushMessage) {
        if (this.onDataChangeListener != null) {
            this.onDataChangeListener.onVirtualWearTip(basePushMessage);
        }
    }
    public void setRecordState(boolean recordState) {
        this.recordState = recordState;
    }

    /**
     * Passes the boolean push permission to onSixinStateChanged.
     */
    public void updateSixinState(boolean allowSixinPush) {
        if (this.onDataChangeListener != null) {
            this.onDataChangeListener.onSixinStateChanged(allowSixinPush);
        }
    }

    /**
     * This overload takes an unread-count bean and passes it to onUnreadNumChanged.
     */
    public void updateSixinState(MessageUnReadNumBean bean) {
        if (onDataChangeListener != null) {
            onDataChangeListener.onUnreadNumChanged(bean);
        }
    }

    public void updateAccount() {
        if (onDataChangeListener != null) {
            onDataChangeListener.onAccountUpdated();
        }
    }
    public void setShowBuff(boolean isShowBuff) {
        this.isShowBuff = isShowBuff;
    }
    /**
     * Unlike releaseRoom, this keeps the counters and flags. After the listener is set to null,
     * the update methods still store values but notify no one.
     */
    public void destroy() {
        mUserList.clear();
        mNamingList.clear();
        onDataChangeListener=null;
    }
}
