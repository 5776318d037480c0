/*
 * Keeps the chat list shown in a room's recycler view. Incoming messages are filtered, appended to
 * a list shared with ChatAdapter, trimmed, and collapsed so that passing join notices replace one
 * another at the tail. addMessage filters by blocked type, then either hands off to appendMessage
 * while isLive is set or applies its own live-room and room-admin join rules. Both paths add
 * viewer-milestone tips, set the layout's fade mode, pass full-screen notice text to the listener
 * and notify the adapter. A WeakHandler drives timed work: a repeating rate check that toggles
 * join throttling, delayed scroll unlocks, and a one-per-second drip of queued notice strings.
 */
package com.bralefen.push.chat;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatForgid;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGuard;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatKickOut;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatSilence;
import com.bralefen.bean.chat.ChatSystemForbid;
import com.bralefen.detail.Comment.block.CommentAreaBlockManager;
import com.bralefen.detail.Comment.block.LiveCommentAreaBlockManager;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.ParseFullScreenJson;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.gradual.GradualRecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements WeakHandler.IHandler so that the handler field below delivers its delayed what-codes
 * back to handleMessage on this object.
 */
public class ChatManager implements WeakHandler.IHandler {

    private ChatAdapter adapter;
    /**
     * This is the same list instance the adapter renders, so every add, remove or clear here must
     * be followed by an adapter notify to keep the view in step.
     */
    private List<BaseChatText> messages = new ArrayList<>();
    /**
     * Size cap checked before each add. initView overwrites it from preferences, and a value of 0
     * or less turns trimming off.
     */
    private int maxMessages = 1000;
    private AuchorBean anchor;
    private ChatBeanListener listener;
    /**
     * isLive sends addMessage down the appendMessage path, while isLiveRoom is fixed at
     * construction and picks the block list and join rules.
     */
    private boolean isLive;
    private boolean isRoomAdmin;
    /**
     * Highest viewer count seen so far. buildPeopleUpTip only reacts when a message reports more
     * than this, and setPeopleCount can seed it.
     */
    private int lastWatchCount = 0;
    private GradualLayout layout;
    /**
     * Read once in initView. When true, appendMessage applies join throttling and setLiveState
     * starts the rate check.
     */
    private boolean joinSwitch = false;
    private List<BaseChatText> pendingMessages = new ArrayList<>();
    WeakHandler handler = new WeakHandler(this);
    private boolean isLandscape;
    /**
     * Set by the what-1 rate check when more than rateLimit messages arrived in the last window.
     * While it is true, consecutive joins in appendMessage replace each other.
     */
    private boolean throttled = false;
    private int rateLimit = 5;
    private int messageCount = 0;
    /**
     * Length of one rate-check window in milliseconds, 10 s.
     */
    private int rateDelay = 10 * 1000;
    private boolean showJoinTips = true;
    private GradualRecycleView recyclerView;
    private List<String> noticeQueue;
    private boolean isLiveRoom;

    public ChatManager(Context context, GradualLayout layout, boolean isLiveRoom) {
        this.layout = layout;
        this.isLiveRoom = isLiveRoom;
        initView(context, layout.getRecyclerView());
    }

    /**
     * Returns a tip only when the reported count grew and lands exactly on 50, 100, 500, 1000 or a
     * multiple of 10000. The baseline rises on every increase, even when no tip results. Example:
     * with a baseline of 99, a report of 100 gives a tip; a next report of 101 gives null and
     * moves the baseline to 101. A jump straight from 99 to 101 gives no tip at all.
     */
    private BaseChatText buildPeopleUpTip(BaseChatText sc) {
        if (lastWatchCount >= sc.mAuthorBean.watches) {
            return null;
        }
        lastWatchCount = sc.mAuthorBean.watches;
        boolean match;
        if (lastWatchCount == 50 || lastWatchCount == 100 || lastWatchCount == 500 || lastWatchCount == 1000) {
            match = true;
        } else if (lastWatchCount >= 10000 && lastWatchCount % 10000 == 0) {
            match = true;
        } else {
            match = false;
        }
        return match ? ChatLocalTips.createPeopleUp(lastWatchCount) : null;
    }

    //返回 false 表示消息与当前用户有关，不按类型屏蔽
    private boolean shouldShow(BaseChatText msg) {
        // In a live room only ChatMsg authorship is checked. Elsewhere, silence and kick-out also
        // count as the user's own when the user is the operator, and type -104 always counts as
        // own.
        boolean isMeOp = false;
        if (msg instanceof ChatMsg) {
            if (msg.mAuthorBean != null && TextUtils.equals(msg.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                isMeOp = true;
            }
        } else if (!isLiveRoom) {
            if (msg instanceof ChatSystemForbid) {
                if (msg.mAuthorBean != null && TextUtils.equals(msg.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                    isMeOp = true;
                }
            } else if (msg instanceof ChatSilence) {
                if (msg.mAuthorBean != null && TextUtils.equals(msg.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                    isMeOp = true;
                } else if (((ChatSilence) msg).mOperator != null && TextUtils.equals(((ChatSilence) msg).mOperator.getUid(), UserUtilsLite.getUid())) {
                    isMeOp = true;
                }
            } else if (msg instanceof ChatKickOut) {
                if (msg.mAuthorBean != null && TextUtils.equals(msg.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                    isMeOp = true;
                } else if (((ChatKickOut) msg).mOperator != null && TextUtils.equals(((ChatKickOut) msg).mOperator.getUid(), UserUtilsLite.getUid())) {
                    isMeOp = true;
                }
            } else if (msg instanceof ChatForgid) {
                if (msg.mAuthorBean != null && TextUtils.equals(msg.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                    isMeOp = true;
                }
            } else if (msg instanceof ChatGift) {
                if (msg.mAuthorBean != null && TextUtils.equals(msg.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                    isMeOp = true;
                }
            } else if (msg instanceof ChatGuard) {
                if (msg.mAuthorBean != null && TextUtils.equals(msg.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                    isMeOp = true;
                }
            } else if (msg != null && msg.type == -104) {
                isMeOp = true;
            }
        }
        return !isMeOp;
    }

    /**
     * A join that carries either source field is always kept. Without one, it is kept only if its
     * author has level 20 or more, a valid title card, a club or a valid noble id. Example: a
     * level-15 author with none of these gives false, so the next message replaces that join.
     */
    private boolean shouldKeepJoin(ChatJoinQuit join) {
        if (join == null) return false;
        if (TextUtils.isEmpty(join.joinFrom) && TextUtils.isEmpty(join.NewJoinFrom)) {
            if (join.mAuthorBean == null) return false;
            if (join.mAuthorBean.level < 20 && !join.mAuthorBean.isTitleCardValid() && join.mAuthorBean.club == null
                    && !NobilityManager.getInstance().isNobleValid(join.mAuthorBean.getNobleId())) return false;
        }
        return true;
    }

    private boolean isMemberJoinEnabled() {
        String value = PreferenceManagerLite.getString("chat_member_join_switch");
        // Only the exact string "1" enables the switch; a missing or different value leaves joins
        // unthrottled.
        return "1".equals(value);
    }

    private void initView(Context context, GradualRecycleView recyclerView) {
        this.recyclerView = recyclerView;
        UserUtilsLite.ensureLoaded();
        // The adapter gets the messages list itself, so it sees every change made by addMessage
        // and appendMessage.
        adapter = new ChatAdapter(context, messages);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.addItemDecoration(new ChatAdapterDecoration(context));
        if (isLiveRoom) this.recyclerView.setTopFading(true);
        joinSwitch = isMemberJoinEnabled();
        // Preference values replace the field defaults of 5 messages per window and a 1000-message
        // cap.
        rateLimit = PreferenceManager.getChatJoinRateLimit();
        maxMessages = PreferenceManager.getChatMaxCount();
        fullScreenParser = new ParseFullScreenJson(PreferenceManager.getFullScreenConfig());
    }

    /**
     * Filters run in this order: a blocked type, unless it concerns the current user; the isLive
     * hand-off; authors flagged isYouke; then fan-group notices that are not shown. Surviving
     * messages are appended, may replace a trailing join, and may be followed by a milestone tip
     * before the adapter is notified.
     */
    public void addMessage(BaseChatText message) {
        if (message == null) return;
        {//按类型屏蔽，与自己有关的消息不屏蔽
            if (isLiveRoom) {
                if (LiveCommentAreaBlockManager.getInstance().isBlocked(message.type) && shouldShow(message)) {
                    LivingLog.d("chatdev", "chatType blocked:" + message.type);
                    return;
                }
            } else {
                if (CommentAreaBlockManager.getInstance().isBlocked(message.type) && shouldShow(message)) {
                    LivingLog.d("chatdev", "chatType blocked:" + message.type);
                    return;
                }

            }
        }
        // Type 9 is cast to ChatMsg. The listener hears non-history chat before the live-state and
        // isYouke checks, so it is told even when this list later drops the message or routes it
        // to appendMessage.
        if (message.type == 9) {
            ChatMsg chatMsg = (ChatMsg) message;
            if (!chatMsg.isHistory && listener != null)
                listener.onMsgReceived(chatMsg);
        }
        if (isLive) {
            appendMessage(message);
            return;
        }
        if (message.mAuthorBean != null && message.mAuthorBean.isYouke) {
            return;
        }
        // A fan-group level message is kept only when show_notice is 1 and notice_text is
        // non-empty; any other combination drops it.
        if (message instanceof ChatFansGroupMemberLevel) {
            ChatFansGroupMemberLevel join = (ChatFansGroupMemberLevel) message;
            if (join.show_notice == 1 && !TextUtils.isEmpty(join.notice_text)) {

            } else {
                return;
            }
        }
        if (!isLiveRoom) {
            // Outside live rooms, the current user's own join carries is_room_admin. Setting the
            // flag moves later joins onto the admin branch below until clear() resets it.
            if (message.type == 10 && TextUtils.equals(message.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                isRoomAdmin = ((ChatJoinQuit) message).is_room_admin;
            }
            // A blank type-0 tip seeds an empty list so there is always a last item to compare
            // against. Outside live rooms, this keeps the list non-empty from here on.
            if (messages.size() == 0) {
                ChatLocalTips tips = new ChatLocalTips();
                tips.type = 0;
                tips.text = "  ";
                messages.add(tips);
            }
        }
        int insertPosition = 0;
        boolean notifyPositionChange = true;

        if (messages.size() > 0) {
            // Trims the oldest entries before adding, in chunks set by the cap: a cap of 1000 or
            // more removes 500, 500 to 999 removes 100, 11 to 499 removes 10, and 10 or less
            // removes half. Example: a cap of 200 with 201 items leaves 191; a cap of 1000 with
            // 1001 items leaves 501. The seed tip at index 0 is removed with the oldest entries.
            if (messages.size() > maxMessages && maxMessages > 0) {
                int removeCount = 500;
                if (maxMessages < 1000) {
                    if (maxMessages >= 500) {
                        removeCount = 100;
                    } else if (10 >= maxMessages) {
                        removeCount = maxMessages / 2;
                    } else {
                        removeCount = 10;
                    }
                }
                int count = messages.size();
                // Copying the tail into a new list and refilling keeps the same messages instance
                // that the adapter holds.
                List<BaseChatText> temp = new ArrayList<>(count - removeCount + 1);
                temp.addAll(messages.subList(removeCount, count));
                messages.clear();
                messages.addAll(temp);
            }
            BaseChatText lastBaseChat = messages.get(messages.size() - 1);
            // For live rooms and room admins, a trailing join (type 10 or 193) is replaced unless
            // shouldKeepJoin keeps it or it is the admin's own join. A trailing 193 that is not a
            // ChatJoinQuit is always replaced.
            if (isLiveRoom || isRoomAdmin) {
                boolean lastNeedReplaced = true;
                if (lastBaseChat != null && (
                        lastBaseChat.type == 10
                                || lastBaseChat.type == 193)
                ) {
                    if (lastBaseChat instanceof ChatJoinQuit) {
                        lastNeedReplaced = !shouldKeepJoin((ChatJoinQuit) lastBaseChat);
                    } else {
                        lastNeedReplaced = true;
                    }
                    if (isRoomAdmin && lastBaseChat.type == 10 && TextUtils.equals(lastBaseChat.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                        lastNeedReplaced = false;
                    }
                    LivingLog.d("chat", "lastNeedReplaced:" + lastNeedReplaced);
                    if (lastNeedReplaced) {
                        messages.remove(lastBaseChat);
                    }
                    messages.add(message);
                    insertPosition = messages.size() - 1;
                    notifyPositionChange = true;
                } else {
                    messages.add(message);
                    insertPosition = messages.size() - 1;
                    notifyPositionChange = true;
                }
                // Fade mode 1 is set when the new join is the user's own or passes shouldKeepJoin.
                if (message.type == 10 && (TextUtils.equals(message.mAuthorBean.getUid(), UserUtilsLite.getUid())
                        || shouldKeepJoin((ChatJoinQuit) message))) {
                    layout.setFadeMode(1);
                }
            } else {
                // For ordinary viewers, a trailing join survives only if it is the current user's
                // own. Example: joins by A then B leave only B, while the user's own join followed
                // by A's leaves both.
                if (lastBaseChat != null && (
                        lastBaseChat.type == 10
                                || lastBaseChat.type == 193)
                ) {
                    if (TextUtils.equals(lastBaseChat.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                        messages.add(message);
                        insertPosition = messages.size() - 1;
                        notifyPositionChange = true;
                    } else {
                        messages.remove(lastBaseChat);
                        messages.add(message);
                        insertPosition = messages.size() - 1;
                        notifyPositionChange = true;
                    }
                } else {
                    messages.add(message);
                    insertPosition = messages.size() - 1;
                    notifyPositionChange = true;
                }
                if (message.type == 10 && TextUtils.equals(message.mAuthorBean.getUid(), UserUtilsLite.getUid())) {
                    layout.setFadeMode(1);
                }
            }
        } else {
            // Reached only in a live room whose list is empty. The first item is skipped when it
            // is the anchor's own join.
            if (!(anchor != null
                    && message.mAuthorBean != null
                    && message.type == 10
                    && TextUtils.equals(anchor.uid, message.mAuthorBean.getUid()))) {
                messages.add(message);
            }
        }

        //观众人气通知
        if (message.type == 10 || message.type == 193) {
            // A milestone tip follows the join. The join is removed first unless it passes the
            // same keep rule as above: shouldKeepJoin for live rooms and admins, own join
            // otherwise. Example: a plain join reporting 100 viewers is swapped for the tip.
            BaseChatText sc = buildPeopleUpTip(message);
            if (sc != null) {
                if (
                        (isLiveRoom || isRoomAdmin) ?
                                shouldKeepJoin((ChatJoinQuit) message) : TextUtils.equals(message.mAuthorBean.getUid(), UserUtilsLite.getUid())
                ) {
                } else {
                    messages.remove(message);
                }
                messages.add(sc);
            }
        }

        if (layout != null) {
            // Types 9, 30, 35 and 268 set fade mode 1, and types 11, 17 and 18 set fade mode 0.
            // Other types leave the mode as it is.
            switch (message.type) {
                case 9:
                case 30:
                case 35:
                case 268:
                    layout.setFadeMode(1);
                    break;
                case 11:
                case 17:
                case 18:
                    layout.setFadeMode(0);
                    break;

            }
        }

        if (message.type == 9) {
            // Type 9 text goes through the full-screen parser, and only a non-empty result is
            // passed to the listener.
            String text = fullScreenParser.parse(message.text);
            if (!TextUtils.isEmpty(text)) {
                if (listener != null) listener.onNoticeText(text);
            }
        }

        adapter.notifyItemAppended(notifyPositionChange, insertPosition);
        // Auto-scroll to the last item is skipped while the user is touching the list or
        // auto-scroll is off.
        if (!recyclerView.isTouching() && recyclerView.isAutoScroll()) {
            recyclerView.scrollToPosition(messages.size() - 1);
        }
        // Each timed type cancels its pending handler message before posting again, so repeated
        // events restart the countdown instead of stacking. Type -101 posts what 2 after 5 s (only
        // in live rooms on this path), -103 locks scrolling for 6 s via what 2001, and 99999 locks
        // it for 20 s via what 201. handleMessage unlocks scrolling for each.
        if (isLiveRoom && message.type == -101) {
            handler.removeMessages(2);
            recyclerView.setTopFading(true);
            handler.sendEmptyMessageDelayed(2, 5000);
        }
        if (message.type == -103) {
            handler.removeMessages(2001);
            recyclerView.setScrollLocked(true);
            handler.sendEmptyMessageDelayed(2001, 6000);
        }
        if (message != null && message.type == 99999) {
            handler.removeMessages(201);
            recyclerView.setScrollLocked(true);
            handler.sendEmptyMessageDelayed(201, 20000);
        }
    }

    /**
     * The list argument is not read; the adapter refreshes from the shared messages list.
     */
    public void onDataChanged(List<BaseChatText> dataList) {
        adapter.notifyDataSetChanged();
    }

    /**
     * Path used while isLive. It has no type blocking or room-admin rules, always seeds the list,
     * and counts every added message toward the rate check. With joinSwitch on and throttled set,
     * a new join replaces a trailing join, and the adapter is notified with notifyPositionChange
     * false.
     */
    public void appendMessage(BaseChatText message) {
        if (message.mAuthorBean != null && message.mAuthorBean.isYouke) {
            return;
        }
        if (message instanceof ChatFansGroupMemberLevel) {
            ChatFansGroupMemberLevel join = (ChatFansGroupMemberLevel) message;
            if (join.show_notice == 1 && !TextUtils.isEmpty(join.notice_text)) {

            } else {
                return;
            }
        }
        if (messages.size() == 0) {
            ChatLocalTips tips = new ChatLocalTips();
            tips.type = 0;
            tips.text = "  ";
            messages.add(tips);
        }
        int insertPosition = 0;
        boolean notifyPositionChange = true;

        if (messages.size() > 0) {
            if (messages.size() > maxMessages && maxMessages > 0) {
                int removeCount = 500;
                if (maxMessages < 1000) {
                    if (maxMessages >= 500) {
                        removeCount = 100;
                    } else if (10 >= maxMessages) {
                        removeCount = maxMessages / 2;
                    } else {
                        removeCount = 10;
                    }
                }
                int count = messages.size();
                List<BaseChatText> temp = new ArrayList<>(count - removeCount + 1);
                temp.addAll(messages.subList(removeCount, count));
                messages.clear();
                messages.addAll(temp);
            }
            BaseChatText lastBaseChat = messages.get(messages.size() - 1);
            if (joinSwitch && (lastBaseChat.type == 10
                    || lastBaseChat.type == 193)
                    && (message.type != 10
                    && message.type != 193)) {
                messageCount++;
                messages.add(message);
                insertPosition = messages.size() - 1;
                notifyPositionChange = true;
            } else if (joinSwitch && (lastBaseChat.type == 10
                    || lastBaseChat.type == 193)
                    && (message.type == 10
                    || message.type == 193)) {
                // Example: with rateLimit 5, eight messages in one 10 s window set throttled. A
                // burst of joins then collapses into the newest one until a window with 5 or fewer
                // messages clears the flag.
                messageCount++;
                if (throttled) {
                    messages.remove(lastBaseChat);
                    messages.add(message);
                    insertPosition = messages.size() - 1;
                    notifyPositionChange = false;
                } else {
                    messages.add(message);
                    insertPosition = messages.size() - 1;
                    notifyPositionChange = true;
                }
            } else {
                messageCount++;
                messages.add(message);
                insertPosition = messages.size() - 1;
                notifyPositionChange = true;
            }
        } else {
            if (!(anchor != null
                    && message.mAuthorBean != null
                    && message.type == 10
                    && TextUtils.equals(anchor.uid, message.mAuthorBean.getUid()))) {
                messages.add(message);
            }
        }

        //观众人气通知
        if (message.type == 10 || message.type == 193) {
            // Unlike addMessage, the join stays and the milestone tip is simply appended after it.
            BaseChatText sc = buildPeopleUpTip(message);
            if (sc != null) {
                messages.add(sc);
            }
        }

        if (layout != null) {
            switch (message.type) {
                case 9:
                case 30:
                case 35:
                case 268:
                    layout.setFadeMode(1);
                    break;
                case 11:
                case 17:
                case 18:
                    layout.setFadeMode(0);
                    break;
            }
        }
        if (message.type == 9) {
            String text = fullScreenParser.parse(message.text);
            if (!TextUtils.isEmpty(text)) {
                if (listener != null) listener.onNoticeText(text);
            }
        }
        adapter.notifyItemAppended(notifyPositionChange, insertPosition);
        if (!recyclerView.isTouching() && recyclerView.isAutoScroll()) {
            recyclerView.scrollToPosition(messages.size() - 1);
        }
        if (message.type == -101) {
            handler.removeMessages(2);
            recyclerView.setTopFading(true);
            handler.sendEmptyMessageDelayed(2, 5000);
        }
        if (message.type == -103) {
            handler.removeMessages(2001);
            recyclerView.setScrollLocked(true);
            handler.sendEmptyMessageDelayed(2001, 6000);
        }
        if (message != null && message.type == 99999) {
            handler.removeMessages(201);
            recyclerView.setScrollLocked(true);
            handler.sendEmptyMessageDelayed(201, 20000);
        }
    }

    /**
     * Resets per-room state: the room-admin flag, the notice queue (the caller's list, emptied in
     * place), messages, the pending list, the message count and the scroll lock. It also cancels
     * what-codes 0, 1, 2 and 201, so the rate check stays stopped until scheduleRateCheck runs
     * again.
     */
    public void clear() {
        isRoomAdmin = false;
        handler.removeMessages(0);
        if (noticeQueue != null) {
            noticeQueue.clear();
        }
        messages.clear();
        clearPendingMessages();
        adapter.notifyDataSetChanged();
        messageCount = 0;
        if (recyclerView != null) recyclerView.setScrollLocked(false);
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(201);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // Drains noticeQueue one string per second. The head is removed and shown as a notice
            // tip through appendMessage if non-empty, and the next tick is posted only while items
            // remain. Empty strings are consumed without a tip.
            case 0:
                if (noticeQueue != null && noticeQueue.size() > 0) {
                    String word = noticeQueue.get(0);
                    noticeQueue.remove(0);
                    if (!TextUtils.isEmpty(word)) {
                        appendMessage(ChatLocalTips.createNoticeTip(word));
                    }
                    if (noticeQueue != null && noticeQueue.size() > 0) {
                        handler.sendEmptyMessageDelayed(
                                0, 1000);
                    }
                }
                break;
            case 2:
                handler.removeMessages(2);
                recyclerView.setScrollLocked(false);
                break;
            case 2001:
                handler.removeMessages(2001);
                recyclerView.setScrollLocked(false);
                break;
            case 201:
                recyclerView.setScrollLocked(false);
                break;
            // Compares the messages counted in the elapsed window with rateLimit, resets the
            // count, and reposts itself every rateDelay, so the check repeats until clear()
            // cancels what 1.
            case 1:
                if (messageCount > rateLimit) {
                    throttled = true;
                } else {
                    throttled = false;
                }
                messageCount = 0;
                handler.sendEmptyMessageDelayed(1, rateDelay);
                break;
        }
    }

    /**
     * After the first call pendingMessages is null, so later calls return at the null check.
     */
    public void clearPendingMessages() {
        if (pendingMessages == null) {
            return;
        }
        pendingMessages.clear();
        pendingMessages = null;
    }

    /**
     * Runs clear() first, then drops the listener and releases the adapter.
     */
    public void destroy() {
        clear();
        listener = null;
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Seeds the milestone baseline. Later reports at or below it give no tip; a tip appears only
     * when a higher count lands exactly on a milestone.
     */
    public void setPeopleCount(int count) {
        this.lastWatchCount = count;
    }

    public void setChatBeanListener(ChatBeanListener l) {
        this.listener = l;
    }

    private ParseFullScreenJson fullScreenParser;

    /**
     * The landscape state and showJoinTips are pushed to the adapter together on each call.
     */
    public void setLandscapeMode(boolean isLandscapeMode) {
        this.isLandscape = isLandscapeMode;
        updateAdapterFlags();
    }

    public void updateAdapterFlags() {
        adapter.setDisplayFlags(showJoinTips, isLandscape);
    }


    /**
     * Click callbacks handed to the adapter through setOnItemCommentClickListener.
     */
    public interface OnItemCommentClickListener {
        void onClose();

        void onCommentClick(BaseChatText chat);

        void onCommentLongClick(BaseChatText chat);

        void onReplyClick();

        void onMoreClick();

        void onAvatarClick();
    }

    public void setOnItemCommentClickListener(OnItemCommentClickListener l) {
        adapter.setOnItemCommentClickListener(l);
    }

    /** The viewer is the party room's boss club author: the room's joins show as to a room admin. */
    public void setBossClubAuthor(boolean author) {
        // Passing false leaves the flag unchanged; only clear() turns it off.
        if (author) {
            isRoomAdmin = true;
        }
    }

    public void setAnchor(AuchorBean anchor, String linkId) {
        // The stored anchor is used to skip the anchor's own join when it would be the first item
        // of an empty live-room list.
        this.anchor = anchor;
        adapter.setAnchor(anchor, linkId);
    }

    /**
     * onMsgReceived gets non-history type 9 chat from addMessage, and onNoticeText gets parsed
     * full-screen text from either add path.
     */
    public interface ChatBeanListener {
        void onMsgReceived(ChatMsg msg);

        void onNoticeText(String text);
    }

    public void setLiveState(boolean isLive) {
        this.isLive = isLive;
        // The rate check starts only when joinSwitch and isLive are both true. Setting isLive to
        // false does not stop a check that is already running.
        if (joinSwitch && isLive) {
            scheduleRateCheck();
        }
    }

    public void setNoticeQueue(List<String> noticeQueue) {
        // The list is stored as given. The what-0 handler consumes it and clear() empties it.
        this.noticeQueue = noticeQueue;
    }

    public void scheduleRateCheck() {
        // Removing first keeps a single rate-check chain even when this is called repeatedly.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, rateDelay);
    }
}
