/*
 * Merges push messages for follows, praises, forwards and some comments, and records the ids of
 * other comment and official notifications so they can be cancelled later. filterMessage runs once
 * per incoming message: it rewrites the message's text, id and tag, then returns true to show it
 * now or false to hold it. Each held category keeps its latest bean and a counter. A repeating
 * timer started by start() runs once a minute, and on every 11th run it passes each category's
 * latest held bean to the callback if anything was held. filterMessage and the timer thread share
 * the counters and beans, and both lock this instance.
 */
package com.bralefen.push;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushOfficialBean;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushMsgTogether {

    private static PushMsgTogether instance;
    /**
     * Fixed notification ids: every aggregated praise, forward or comment message gets the same
     * id, so flushForwards and flushComments can cancel it by this id and its tag.
     */
    public static final int praiseMsgId = 631143817;
    public static final int forwardMsgId = 2030699608;
    public static final int commentMsgId = -636723214;
    private PushNotificationBean praiseBean;
    private PushNotificationBean forwardBean;
    private PushCommentBean commentBean;
    private PushFollowerBean followerBean;
    private TogetherNotificationCallback callback;
    private Timer timer;
    /**
     * Own ids of non-aggregated comment notifications and of official notifications, kept so
     * flushComments and flushOfficials can cancel each one; CopyOnWriteArrayList lets the flush
     * loops iterate while filterMessage adds.
     */
    private CopyOnWriteArrayList<Integer> commentIds = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<Integer> officialIds = new CopyOnWriteArrayList<>();

    /**
     * Per category, ticks counts timer runs down to the next flush, and count tracks messages. A
     * count of -1 means idle, so the next message goes to 0 and shows at once; from 0 upward a
     * window is open, each further message is held, and count equals the number held.
     */
    private int praiseTicks = 10;
    private int praiseCount = -1;

    private int forwardTicks = 10;
    private int forwardCount = -1;

    private int commentTicks = 10;
    private int commentCount = -1;

    private int followTicks = 10;
    private int followCount = -1;

    /**
     * Used as both the timer's initial delay and its period; with ticks reset to 10, each category
     * flushes on every 11th run, about 11 minutes apart.
     */
    private int intervalMs = 60 * 1000;

    /**
     * Runs on the timer thread under the same lock as filterMessage, so counters and beans never
     * change mid-step; the four blocks differ only in their category, and all four reach zero on
     * the same run.
     */
    private TimerTask flushTask = new TimerTask() {
        @Override
        public void run() {
          synchronized (PushMsgTogether.this) {
            // Example: the first run sees 10 and leaves 9; the 11th run is the one that finds 0,
            // so it flushes and resets to 10.
            if (praiseTicks == 0) {
                // Messages were held during the window, so the latest bean goes to the callback;
                // its text was already set to match the held count.
                if (praiseCount >= 1) {
                    notifyCallback(praiseBean);
                    // A count of 0 keeps the window open after a flush, so the next message
                    // becomes 1 and is held rather than shown at once.
                    praiseCount = 0;
                    praiseTicks = 10;
                } else {
                    // Nothing arrived since the last flush, so the category goes idle and its next
                    // message shows immediately again.
                    praiseCount = -1;
                    praiseTicks = 10;
                }
            } else {
                praiseTicks--;
            }

            if (forwardTicks == 0) {
                if (forwardCount >= 1) {
                    notifyCallback(forwardBean);
                    forwardCount = 0;
                    forwardTicks = 10;
                } else {
                    forwardCount = -1;
                    forwardTicks = 10;
                }
            } else {
                forwardTicks--;
            }

            if (commentTicks == 0) {
                if (commentCount >= 1) {
                    notifyCallback(commentBean);
                    commentCount = 0;
                    commentTicks = 10;
                } else {
                    commentCount = -1;
                    commentTicks = 10;
                }
            } else {
                commentTicks--;
            }

            if (followTicks == 0) {
                if (followCount >= 1) {
                    notifyCallback(followerBean);
                    followCount = 0;
                    followTicks = 10;
                } else {
                    followCount = -1;
                    followTicks = 10;
                }
            } else {
                followTicks--;
            }
          }
        }
    };

    private PushMsgTogether() {
    }

    /**
     * Creates the shared instance on first use; synchronized so that two threads cannot each
     * create one.
     */
    public static synchronized PushMsgTogether getInstance() {
        if (instance == null) {
            instance = new PushMsgTogether();
        }
        return instance;
    }

    /**
     * @return 过滤掉不需要的消息
     */
    public synchronized boolean filterMessage(BasePushMessage im) {
        // A null message, or a type not matched below, passes through unchanged with true.
        if (im != null) {
            // The follow message replaces any earlier followerBean and gets fixed id 1111 and its
            // tag, the pair flushFollows cancels.
            if (im.mType == 1) {//关注
                if (!UserUtils.isFollowPushOn()) {
                    return false;
                }
                PushFollowerBean bean = (PushFollowerBean) im;
                followerBean = bean;
                followerBean.mnID = 1111;
                followerBean.tag = "push_time_follow";
                // Example: going from idle -1 to 0, the message shows now with the single-user
                // text; at 1 it is held with the same text; at 3 it is held with the multi text
                // carrying 3.
                followCount++;
                if (followCount == 1) {
                    followerBean.mText = StringUtilsLite.getString(R.string.push_follow_single, followerBean.user.getVerifiedName());
                    return false;
                } else if (followCount > 1) {
                    followerBean.mText = StringUtilsLite.getString(R.string.push_follow_multi, followCount);
                    return false;
                } else if (followCount == 0) {
                    followerBean.mText = StringUtilsLite.getString(R.string.push_follow_single, followerBean.user.getVerifiedName());
                }
            } else if (im.mType == 28 || im.mType == 10001) {
                if (!UserUtils.isOfficialPushOn()) {
                    return false;
                }
                PushOfficialBean offcial = (PushOfficialBean) im;
                offcial.mTitle = PushMsgConstant.OFFICIAL_TITLE;
                // An innertype of 1 keeps whatever mText the message already carries; any other
                // value shows contents.
                if (offcial.innertype != 1) {
                    offcial.mText = offcial.contents;
                }
                offcial.tag = "push_time_official";
                officialIds.add(offcial.mnID);
            } else if (im.mType == 25) {
                if (!UserUtils.isOfficialPushOn()) {
                    return false;
                }
                PushOfficialBean office = (PushOfficialBean) im;
                office.mTitle = PushMsgConstant.OFFICIAL_TITLE;
                office.mText = StringUtilsLite.getString(R.string.push_topic_official);
                office.tag = "push_time_official";
                officialIds.add(office.mnID);
            } else if (im.mType == 22) {//点赞
                if (!UserUtils.isPraisePushOn()) {
                    return false;
                }
                PushNotificationBean bean = (PushNotificationBean) im;
                praiseBean = bean;
                praiseBean.mnID = praiseMsgId;
                praiseBean.tag = "push_time_praise";
                praiseCount++;
                // A non-empty accumulated text from the message overrides the generated single or
                // multi string at every count.
                String cache = praiseBean.getAccumulateText();
                if (praiseCount == 1) {//一条时取不到缓存，就补全了
                    praiseBean.mText = TextUtils.isEmpty(cache) ?
                            StringUtilsLite.getString(R.string.push_praise_single, praiseBean.author.getVerifiedName()) : cache;
                    return false;
                } else if (praiseCount > 1) {
                    praiseBean.mText = TextUtils.isEmpty(cache) ?
                            StringUtilsLite.getString(R.string.push_praise_multi, praiseCount) : cache;
                    return false;
                } else if (praiseCount == 0) {
                    praiseBean.mText = TextUtils.isEmpty(cache) ?
                            StringUtilsLite.getString(R.string.push_praise_single, praiseBean.author.getVerifiedName()) : cache;
                }
            } else if (im.mType == 23) {//转发
                // Forwards are gated by the praise setting; otherwise their count rules match
                // those for follows.
                if (!UserUtils.isPraisePushOn()) {
                    return false;
                }
                PushNotificationBean bean = (PushNotificationBean) im;
                forwardBean = bean;
                forwardBean.mnID = forwardMsgId;
                forwardBean.tag = "push_time_forward";
                forwardCount++;
                if (forwardCount == 1) {
                    forwardBean.mText = StringUtilsLite.getString(R.string.push_forward_single, forwardBean.author.getVerifiedName());
                    return false;
                } else if (forwardCount > 1) {
                    forwardBean.mText = StringUtilsLite.getString(R.string.push_forward_multi, forwardCount);
                    return false;
                } else if (forwardCount == 0) {
                    forwardBean.mText = StringUtilsLite.getString(R.string.push_forward_single, forwardBean.author.getVerifiedName());
                }
            } else if (im.mType == 24) {//评论
                if (!UserUtils.isCommentPushOn()) {
                    return false;
                }
                // Gift text, when non-empty, replaces the generated string in both comment paths
                // below.
                String cache = ((PushCommentBean) im).getGiftText();
                commentBean = (PushCommentBean) im;
                // Only comments whose author uid equals the current user id are aggregated under
                // the fixed comment id.
                if (commentBean.author != null && commentBean.operator != null && UserUtilsLite.getUserId().equals(commentBean.author.uid)) {
                    commentBean.mnID = commentMsgId; //评论的Notification Id保持不变
                    commentBean.tag = "push_time_comment";
                    commentCount++;
                    if (commentCount == 1) {
                        commentBean.mText = TextUtils.isEmpty(cache) ?
                                StringUtilsLite.getString(R.string.push_comment_single, commentBean.operator.getVerifiedName()) : cache;
                        return false;
                    } else if (commentCount > 1) {
                        commentBean.mText = TextUtils.isEmpty(cache) ?
                                StringUtilsLite.getString(R.string.push_comment_multi, commentCount) : cache;
                        return false;
                    } else if (commentCount == 0) {
                        commentBean.mText = TextUtils.isEmpty(cache) ?
                                StringUtilsLite.getString(R.string.push_comment_single, commentBean.operator.getVerifiedName()) : cache;
                    }
                } else if (commentBean.operator != null) {
                    // When the author is missing or is not the current user, the comment shows at
                    // once under its own id, which is recorded so flushComments can cancel it.
                    commentBean.mText = TextUtils.isEmpty(cache) ?
                            StringUtilsLite.getString(R.string.push_comment_other, commentBean.operator.getVerifiedName()) : cache;
                    commentBean.tag = "push_time_comment";
                    commentIds.add(commentBean.mnID);
                } else {
                    // Without an operator there is no name for the text, so the message is held
                    // back.
                    return false;
                }
            }
        }
        // True means show this message now; the held and disabled cases have already returned
        // false.
        return true;
    }

    /**
     * Cancels the fixed aggregated comment notification and each recorded comment id, then forgets
     * those ids; the counters are left as they are.
     */
    public void flushComments() {
        Utils.cancelNotification("push_time_comment", commentMsgId);
        for (Integer id : commentIds) {
            Utils.cancelNotification("push_time_comment", id);
        }
        commentIds.clear();
    }

    public void flushForwards() {
        // Cancels both praise and forward ids, each under its own tag.
        Utils.cancelNotification("push_time_praise", praiseMsgId);
        Utils.cancelNotification("push_time_forward", forwardMsgId);

    }

    /**
     * 1111 is the id filterMessage gives follow messages.
     */
    public void flushFollows() {
        Utils.cancelNotification("push_time_follow", 1111);
    }


    public void flushOfficials() {
        // Locks the list itself, not this instance, so it does not wait on filterMessage or the
        // timer.
        synchronized (officialIds) {
            for (Integer id : officialIds) {
                Utils.cancelNotification("push_time_official", id);
            }
            officialIds.clear();
        }
    }

    /**
     * Cancels the notifications of every category; counters, held beans and the timer are left
     * unchanged.
     */
    public void flushAll() {
        flushComments();
        flushForwards();
        flushFollows();
        flushOfficials();
    }

    public void setCallback(TogetherNotificationCallback callback) {
        this.callback = callback;
    }

    /**
     * Without a callback the flush is dropped, though the caller has already reset the count.
     */
    private void notifyCallback(BasePushMessage bean) {
        if (callback != null) {
            callback.onNotify(bean);
        }
    }

    /**
     * Call this once only: a second call would schedule the already-scheduled flushTask, and Timer
     * throws IllegalStateException. Until it runs, filterMessage still counts and holds messages,
     * but nothing is flushed.
     */
    public void start() {
        timer = new ShadowTimer("\u200bcom.bralefen.push.PushMsgTogether");
        timer.schedule(flushTask, intervalMs, intervalMs);
    }

    public interface TogetherNotificationCallback {
        void onNotify(BasePushMessage bean);
    }

}
