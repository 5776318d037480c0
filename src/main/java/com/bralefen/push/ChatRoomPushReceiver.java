/*
 * Keeps a push-service chat-room membership for one numeric room id, joining and quitting through
 * PushInitManager and logging each attempt. Each constructor starts a private looper thread whose
 * handler calls joinRoom on any message. A join whose push id is zero or negative schedules
 * message 0 one second later, so joining retries until it succeeds, the id changes or quit runs.
 * join and joinWithParams quit the current room first when the id differs, and otherwise simply
 * join again.
 */
package com.bralefen.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.WeakHandler;
import com.bralefen.push.core.BralefenPushUtils;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.youke.YoukeHelper;

import java.util.TreeMap;

public class ChatRoomPushReceiver {
    private static ChatRoomPushReceiver instance;
    /**
     * Written on the worker thread and polled by the constructor's spin loop; volatile makes that
     * write visible so the loop can end.
     */
    private volatile Handler handler;

    /**
     * Empty means no room; leaveRoom and quit reset it to empty after quitting.
     */
    private String roomId = "";
    private String userId;

    public ChatRoomPushReceiver() {
        Thread thread = new ShadowThread(new Runnable() {
            @Override
            public void run() {
                // prepare must come before the handler is built so that the handler binds to this
                // thread's looper; loop then blocks here dispatching messages until quit stops it.
                Looper.prepare();
                WeakHandler.IHandler callback = new WeakHandler.IHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // The message code is not checked, and only code 0 is ever sent, as the
                        // delayed retry; it always calls joinRoom, so a retry after
                        // joinRoomWithParams joins without params.
                        joinRoom();
                    }
                };
                handler = new WeakHandler(callback);
                Looper.loop();
            }
        }, "ChatRoomPushReceiver" , "\u200bcom.bralefen.push.ChatRoomPushReceiver");
        ShadowThread.setThreadName(thread, "\u200bcom.bralefen.push.ChatRoomPushReceiver");
        thread.start();
        // wait until the worker thread has created the handler
        while (handler == null) {
            Thread.yield();
        }
        initUserId();
    }

    /**
     * Stores the id but does not join; the caller must still call join or joinRoom.
     */
    public ChatRoomPushReceiver(String roomId) {
        this.roomId = roomId;
        Thread thread = new ShadowThread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                WeakHandler.IHandler callback = new WeakHandler.IHandler() {
                    @Override
                    public void handleMessage(Message msg) {
                        joinRoom();
                    }
                };
                handler = new WeakHandler(callback);
                Looper.loop();
            }
        }, "ChatRoomPushReceiver-roomId" , "\u200bcom.bralefen.push.ChatRoomPushReceiver");
        ShadowThread.setThreadName(thread, "\u200bcom.bralefen.push.ChatRoomPushReceiver");
        thread.start();
        // wait until the worker thread has created the handler
        while (handler == null) {
            Thread.yield();
        }
        initUserId();
    }

    private void initUserId() {
        userId = UserUtilsLite.getUid();
        if (TextUtils.isEmpty(userId)) {
            userId = YoukeHelper.getYoukeId();
        }
    }

    @Deprecated
    public static synchronized ChatRoomPushReceiver getInstance(String roomid) {
        ChatRoomPushReceiver chatRoomPushReceiver;
        synchronized (ChatRoomPushReceiver.class) {
            if (instance == null) {
                instance = new ChatRoomPushReceiver();
            }
            instance.setRoomId(roomid);
            chatRoomPushReceiver = instance;
        }
        return chatRoomPushReceiver;
    }

    private void setRoomId(String roomid) {
        roomId = roomid;
    }

    /**
     * Quits the old room before changing the id; leaveRoom clears roomId, so the assignment must
     * come after it.
     */
    private void switchRoom(String roomId) {
        leaveRoom();
        this.roomId = roomId;
        joinRoom();
    }

    private void switchRoomWithParams(String roomId, TreeMap<String, String> params) {
        leaveRoom();
        this.roomId = roomId;
        joinRoomWithParams(params);
    }

    /**
     * Cancels any pending retry first, even when no room is set; an empty id then returns without
     * calling the push service.
     */
    private synchronized void leaveRoom() {
        handler.removeMessages(0);
        if (TextUtils.isEmpty(roomId)) {
            return;
        }
        long pushId = PushInitManager.getInstance().quitChatRoom(roomId);
        BralefenPushUtils.logPushMessage("quit：" + roomId + " - " + pushId, roomId, true);
        roomId = "";
    }

    public synchronized void joinRoom() {
        if (!TextUtils.isEmpty(roomId)) {
            // Ids that are not numeric return early and schedule no retry: "abc" parses to the
            // default -1 and is skipped, as is the literal "-1", while "12345" goes on to join.
            if (NumberUtils.parseLong(roomId, -1L) == -1L) {
                return;
            }
            long pushId = PushInitManager.getInstance().joinChatRoom(roomId, null);
            BralefenPushUtils.logPushMessage("join：" + roomId + " - " + pushId, roomId, false);
            // Clearing before scheduling keeps at most one retry queued; with push id 0, the
            // worker thread calls joinRoom again 1000 ms later.
            handler.removeMessages(0);
            if (pushId <= 0) {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    public void join(String roomId) {
        if (!TextUtils.equals(this.roomId, roomId)) {
            switchRoom(roomId);
        } else {
            joinRoom();
        }
    }

    public void joinWithParams(String roomId, TreeMap<String, String> params) {
        if (!TextUtils.equals(this.roomId, roomId)) {
            switchRoomWithParams(roomId, params);
        } else {
            joinRoomWithParams(params);
        }
    }

    public synchronized void joinRoomWithParams(TreeMap<String, String> params) {
        if (!TextUtils.isEmpty(roomId)) {
            if (NumberUtils.parseLong(roomId, -1L) == -1L) {
                return;
            }
            long pushId = PushInitManager.getInstance().joinChatRoom(roomId, params);
            BralefenPushUtils.logPushMessage("join：" + roomId + " - " + pushId, roomId, false);
            handler.removeMessages(0);
            if (pushId <= 0) {
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    }

    /**
     * Stops the worker looper first, which drops any queued retry and ends that thread, then quits
     * the current room if one is set.
     */
    public synchronized void quit() {
        if (handler != null) {
            handler.removeMessages(0);
            Looper looper = handler.getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
        if (TextUtils.isEmpty(roomId)) {
            return;
        }

        long pushId = PushInitManager.getInstance().quitChatRoom(roomId);
        BralefenPushUtils.logPushMessage("quit：" + roomId + " - " + pushId, roomId, true);

        roomId = "";
    }
}
