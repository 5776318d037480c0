/*
 * Spreads flying items across a list of FlyView lanes. The add methods convert chat beans into
 * FlyItems and call enqueue, which hands an item straight to the first idle lane or else files it
 * into one of three LinkedList queues by level. Lanes pull waiting items back through pollItem,
 * which drains the high queue before mid and mid before low. clearQueues and releaseAll empty all
 * three queues and clear every lane, and releaseAll also releases each lane.
 */
package com.bralefen.detail.fly;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatShareVideo;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;

import java.util.LinkedList;
import java.util.List;

public class FlyManager implements FlyView.FlyItemProvider {

    public List<FlyView> flyViews;

    /**
     * Waiting items by FlyItem.level: 3 is high, 2 is mid, and every other value is low.
     */
    LinkedList<FlyItem> lowQueue = new LinkedList<FlyItem>();
    LinkedList<FlyItem> midQueue = new LinkedList<FlyItem>();
    LinkedList<FlyItem> highQueue = new LinkedList<FlyItem>();

    /**
     * Each lane gets a duration one second longer than the one before, starting at 9000 ms: three
     * lanes get 9000, 10000 and 11000. The manager registers itself as every lane's item provider.
     */
    public FlyManager(List<FlyView> flyViews) {
        this.flyViews = flyViews;
        if (flyViews != null) {
            int i = 9;
            for (FlyView path : flyViews) {
                path.setDuration(i * 1000);
                path.setFlyItemProvider(this);
                i++;
            }
        }
    }

    /**
     * Returns the head of the highest non-empty queue, and null only when all three are empty.
     */
    @Override
    public FlyItem pollItem() {
        if (highQueue.size() > 0) {
            return highQueue.poll();
        }

        if (midQueue.size() > 0) {
            return midQueue.poll();
        }

        if (lowQueue.size() == 0) {
            return null;
        }

        return lowQueue.poll();
    }


    public void onResume() {
    }

    public void onPause() {
    }
    /*
     * 清除队列
     */
    public void clearQueues() {
        lowQueue.clear();
        midQueue.clear();
        highQueue.clear();
        if (flyViews != null) {
            for (FlyView flyView : flyViews) {
                if (flyView != null) {
                    flyView.clear();
                }
            }
        }
    }

    /**
     * 清除队列并释放所有滑道
     */
    public void releaseAll() {
        lowQueue.clear();
        midQueue.clear();
        highQueue.clear();
        if (flyViews != null) {
            for (FlyView flyView : flyViews) {
                if (flyView != null) {
                    flyView.clear();
                    flyView.release();
                }
            }
        }
    }


    /**
     * level stays 0 here, so every chat text waits in the low queue.
     */
    public void addTextItem(BaseChatText chatText) {
        if (chatText == null) {
            return;
        }
        FlyItem faceItem = new FlyItem(chatText.text, chatText.mAuthorBean);

        // mAuthorBean may be null. Senders at or above the threshold get
        // type -1, the three-part colored rendering.
        if(chatText.mAuthorBean != null && chatText.mAuthorBean.level >= PreferenceManager.getHighLevelThreshold()){
            faceItem.type = -1;
        }
        faceItem.chatType = chatText.type;
        enqueue(faceItem, false);
    }

    /**
     * Empty text is dropped. Type -3 gives the default-avatar styling in FlyItemView, and level 0
     * puts the item in the low queue.
     */
    public void addGroupLevelItem(ChatFansGroupMemberLevel groupLevel) {
        if (groupLevel == null || TextUtils.isEmpty(groupLevel.text)) {
            return;
        }
        FlyItem faceItem = new FlyItem(groupLevel.text, groupLevel.mAuthorBean);
        faceItem.chatType = groupLevel.type;
        faceItem.type = -3;
        enqueue(faceItem, false);
    }

    /**
     * giftLevel becomes the queue priority, and height becomes the layout that selects the "full"
     * background in FlyItemView.
     */
    public void addChatMsgItem(ChatMsg chatMsg) {
        if (chatMsg == null) {
            return;
        }
        FlyItem faceItem = new FlyItem(chatMsg.text, chatMsg.mAuthorBean);

        faceItem.chatType = chatMsg.type;
        faceItem.level = chatMsg.giftLevel;
        faceItem.songid = chatMsg.songid;
        faceItem.icon = chatMsg.flyIcon;
        faceItem.color = chatMsg.flyColor;
        String fontSize = chatMsg.flyType;

        faceItem.layout = chatMsg.height;
        enqueue(faceItem, false);
    }

    /**
     * The receiver set here lets FlyItemView compare sender and receiver uids for chatType 84;
     * level 0 sends the item to the low queue.
     */
    public void addShareVideoItem(ChatShareVideo chatShareVideo) {
        if (chatShareVideo == null) {
            return;
        }
        FlyItem faceItem = new FlyItem(chatShareVideo.text, chatShareVideo.mAuchorBean);

        faceItem.chatType = chatShareVideo.type;
        faceItem.url = chatShareVideo.url;
        faceItem.videoId = chatShareVideo.videoid;
        faceItem.coverUrl = chatShareVideo.coverurl;
        faceItem.receiver = chatShareVideo.receiver;
        enqueue(faceItem, false);
    }

    /**
     * 查找队列，如果当前有空闲控件直接展示，否者分别加入下中高优先级队列
     *
     * @param faceItem 具体项目
     * @param first    是否放在队首
     */
    public void enqueue(FlyItem faceItem, boolean first) {
        // flyViews must be non-null here; unlike the other methods, enqueue has no null check.
        for (FlyView flyView : flyViews) {
            // 状态1表示空闲
            if (flyView.getState() == 1) {
                LivingLog.logInfo("FlyItem", "find idle flyview");
                // An idle lane takes the item directly and the queues are skipped, so priority
                // only orders items that have to wait.
                flyView.show(faceItem);
                return;
            }
        }
        // first puts the item at the head of its queue. For example, a level 2 item with
        // first=true is the next mid item polled, but still comes after any high items.
        switch (faceItem.level) {
            case 1:
            default:
                if (first) {
                    lowQueue.addFirst(faceItem);
                } else {
                    lowQueue.add(faceItem);
                }
                break;
            case 2:
                if (first) {
                    midQueue.addFirst(faceItem);
                } else {
                    midQueue.add(faceItem);
                }
                break;
            case 3:
                if (first) {
                    highQueue.addFirst(faceItem);
                } else {
                    highQueue.add(faceItem);
                }
                break;
        }
    }

    /**
     * True only when the sender's uid equals the current user's uid; a null chat text or sender
     * gives false.
     */
    public boolean isSelfMessage(BaseChatText chatText) {
        return chatText != null && chatText.mAuthorBean != null && TextUtils.equals(chatText.mAuthorBean.getUid(), UserUtilsLite.getUid());
    }

    /**
     * Only the lane at index 1 is paused or resumed; with fewer than two lanes nothing happens.
     */
    public void setPaused(boolean pause) {
        if(flyViews.size() > 1){
            FlyView view = flyViews.get(1);
            if(pause){
                view.pause();
            }else {
                view.resume();
            }
        }
    }

    public void setItemClickListener(FlyItemView.OnFlyItemClickListener listener) {
        if (flyViews != null) {
            for (FlyView flyView : flyViews) {
                flyView.setOnFlyItemClickListener(listener);
            }
        }
    }

    /**
     * false sets GONE rather than INVISIBLE, so hidden lanes take no layout space.
     */
    public void setVisible(boolean val) {
        int visibility = val ? View.VISIBLE : View.GONE;
        if (flyViews != null) {
            for (FlyView flyView : flyViews) {
                flyView.setVisibility(visibility);
            }
        }
    }

    public void onStateChanged(boolean livingRoom, boolean generalLiving) {

    }
}
