package com.bralefen.comm.chatroom;

import android.content.Context;

import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.common.AccountInfo;
import com.bralefen.comm.common.ClientConfig;
import com.bralefen.comm.im.packet.Packet;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's handle on the chat-room client: joins and quits rooms on the long connection of the
 * signed-in account, and turns the packets that the receiver service gets into results. Each
 * request gets a sequence number, which the server's result for it carries back (Result.getSn).
 */
public class ChatroomHelper {

    private final Context context;
    private final AccountInfo accountInfo;
    private final ClientConfig config;
    private final String appInfo;
    private final AtomicLong sequence = new AtomicLong();
    /** Rooms joined and not yet quit or left, with the parameters each join carried. */
    private final Map<String, TreeMap<String, String>> rooms = new LinkedHashMap<>();
    private boolean chatroomFlag;
    private boolean foregroundService;

    public ChatroomHelper(Context context, AccountInfo accountInfo, ClientConfig config, String appInfo,
                          CRLogger.LoggerWriterCallback logger) {
        if (context == null || accountInfo == null || config == null) {
            throw new IllegalArgumentException("context, account and config are required");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.accountInfo = accountInfo;
        this.config = config;
        this.appInfo = appInfo;
        CRLogger.setWriter(logger);
        CRLogger.log("ChatroomHelper", "init uid=" + accountInfo.getUid() + " app=" + config.getAppId() + " " + appInfo);
    }

    /** Whether message contents go to the chat-room log (a switch the server config sets). */
    public static void setSaveMessageLog(boolean save) {
        CRLogger.setSaveMessageLog(save);
    }

    /** @return the request's sequence number, or -1 for an empty room id */
    public synchronized long joinChatroom(String chatroomId, TreeMap<String, String> extParameters) {
        if (chatroomId == null || chatroomId.isEmpty()) {
            return -1;
        }
        long sn = sequence.incrementAndGet();
        rooms.put(chatroomId, extParameters != null ? new TreeMap<>(extParameters) : new TreeMap<String, String>());
        CRLogger.log("ChatroomHelper", "join " + chatroomId + " sn=" + sn);
        return sn;
    }

    /** @return the request's sequence number, or -1 when the room was not joined */
    public synchronized long quitChatroom(String chatroomId) {
        if (rooms.remove(chatroomId) == null) {
            return -1;
        }
        long sn = sequence.incrementAndGet();
        CRLogger.log("ChatroomHelper", "quit " + chatroomId + " sn=" + sn);
        return sn;
    }

    /** Leaves a room on the way to another (fromAddress/fromPinId: where the user goes; newIM: the new im flag). */
    public synchronized void leaveChatroom(String chatroomId, String fromAddress, String fromPinId, long newIM) {
        if (rooms.remove(chatroomId) != null) {
            CRLogger.log("ChatroomHelper", "leave " + chatroomId + " to " + fromAddress + "/" + fromPinId + " im=" + newIM);
        }
    }

    /** The chat-room results that a received packet carries; none for a null packet or another app's packet. */
    public List<Result> sendPacket(Packet packet) {
        if (packet == null || packet.getAppId() != config.getAppId()) {
            return Collections.emptyList();
        }
        List<Result> results = Packet.resultsOf(packet);
        for (Result result : results) {
            CRLogger.logMessage("ChatroomHelper", "result type=" + result.getType() + " sn=" + result.getSn());
        }
        return results;
    }

    public synchronized void setChatroomFlag(boolean flag) {
        this.chatroomFlag = flag;
    }

    public synchronized void setForegroundService(boolean foregroundService) {
        this.foregroundService = foregroundService;
    }
}
