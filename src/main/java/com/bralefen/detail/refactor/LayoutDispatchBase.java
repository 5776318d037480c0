/*
 * Abstract base for a layout that shows the live room in one mode state. The state and the
 * ModeListener are fixed when the object is built. Subclasses render chat, gifts, feed lists,
 * tips, watch and income counters, and react to lifecycle, network, login and orientation events.
 * Hooks such as onEnter, onPause, onAttach, onDetach, onLayoutReady, onRoomVisibilityChanged,
 * onVirtualUseNotice and onPkProgress do nothing by default, so subclasses override only the ones
 * they need. getStateBean exposes the subclass's BaseStateBean.
 */
package com.bralefen.detail.refactor;

import android.view.View;

import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.DispatchChannelInfo;
import com.bralefen.push.bean.PushVirtualUseNotice;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.bean.LiveRoomConfigBean;

import java.util.List;

import org.json.JSONObject;

public abstract class LayoutDispatchBase {
    /**
     * Private with no setter, so a layout keeps the state it was created for.
     */
    private ModeStateMatch.State state;
    /**
     * Protected so subclasses can call back to whoever owns the mode.
     */
    protected ModeListener listener;

    public LayoutDispatchBase(ModeStateMatch.State state, ModeListener listener) {
        this.state = state;
        this.listener = listener;
    }

    public ModeStateMatch.State getState() {
        return state;
    }

    public abstract void bindChannelInfo(DispatchChannelInfo info);

    public abstract void bindLiveFeed(LiveFeed feed);

    public abstract void onPushMessage(String cmd, JSONObject data);

    public void onEnter() {

    }

    public abstract void clearChat();

    public abstract void showChat(BaseChat chat);

    public abstract void showTextChat(BaseChatText chat);

    public abstract void showJoinQuit(IJoinQuit joinQuit);

    public abstract void showGift(ChatGift chatGift);

    /**
     * Shows the gift with an explicit count; showStealth is passed through to the subclass
     * unchanged.
     */
    public abstract void showGiftWithCount(ChatGift chatGift, int count, boolean showStealth);

    public abstract void showFeedList(List<LiveFeed> list, boolean refresh, boolean networkError);

    public abstract void showFeedBanner(LiveFeed feed, boolean show);

    public abstract void showChatTextWithTag(BaseChatText chat, int tagType, String path);

    public abstract void showTip(String text);

    public abstract void showErrorTip(int code, String text);

    public abstract void onLiveEnd();

    public abstract void onLiveStart();

    /**
     * Receives both counters in one call so the watch and income views are refreshed together.
     */
    public abstract void onWatchAndIncome(long watches, long income);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void setPlaying(boolean isPlaying);

    public abstract void setLoading(boolean isLoading);

    /**
     * Each subclass supplies the BaseStateBean whose data it shows.
     */
    public abstract BaseStateBean getStateBean();

    public void onPause() {

    }

    public abstract void onResume();

    public abstract void refreshAll();

    public abstract void refreshUi();

    public abstract void onFeedUpdated(LiveFeed feed);

    public abstract void onLoginChanged();

    public abstract void onNetworkChanged();

    public abstract void onReset();

    public abstract void onExit();

    public abstract void bindLiveRoomConfig(LiveRoomConfigBean bean);

    public void onVirtualUseNotice(PushVirtualUseNotice use) {

    }

    public abstract void attachView(View view);

    public abstract void onMultiSync(MultiSyncData mMultiSyncData);

    public void onRoomVisibilityChanged(boolean visibilityChanged) {

    }

    public void onAttach() {

    }

    public void onDetach() {

    }

    public void onLayoutReady() {

    }

    public abstract void onVideoLandChanged(boolean isVideoLand);

    public abstract void onWatchLandChanged(boolean isWatchLand);

    public void onPkProgress(PKActionItem.PKProgress data) {

    }
}
