package com.bralefen.comm.chatroom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bralefen.comm.chatroomresults.InComingMessage;
import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.common.AccountInfo;
import com.bralefen.comm.common.ClientConfig;
import com.bralefen.comm.im.packet.MsgPacket;
import com.bralefen.comm.im.packet.Packet;
import com.bralefen.network.HttpConstant;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
 * The connection's pushes come from the app's server (the kuaiya.server setting; none when it is
 * unset): held requests to /pushlink/wait bring the account's pushes, and each goes to the receiver
 * service of the config as a message packet (intent extra "key8"), as the client delivers packets;
 * a message of a room joined here, as that room's incoming message.
 * One connection runs in the process: a new helper (the push started again) takes it over.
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
    private static volatile ChatroomHelper connected;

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
        connected = this;
        startPushLink();
    }

    /** Held requests for the account's pushes while this helper has the connection and the setting names the same server. */
    private void startPushLink() {
        final String server = System.getProperty(HttpConstant.SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return;
        }
        final String url = Uri.parse(server.replaceAll("/+$", "") + "/pushlink/wait").buildUpon()
                .appendQueryParameter("uid", accountInfo.getUid())
                .appendQueryParameter("token", accountInfo.getToken()).build().toString();
        Thread link = new Thread(new Runnable() {
            @Override
            public void run() {
                while (connected == ChatroomHelper.this && server.equals(System.getProperty(HttpConstant.SERVER_PROPERTY))) {
                    try {
                        JSONObject answer = get(url);
                        JSONObject data = answer.optJSONObject("data");
                        JSONArray pushes = data == null ? null : data.optJSONArray("pushes");
                        if (answer.optInt("errno", -1) != 0 || pushes == null) {
                            Thread.sleep(1000);
                            continue;
                        }
                        // A held request can outlast its helper: its pushes are the connection's,
                        // so the helper that has taken the connection over delivers them.
                        for (int i = 0; i < pushes.length(); i++) {
                            connected.deliver(pushes.getString(i));
                        }
                    } catch (Exception e) {
                        CRLogger.log("ChatroomHelper", "push link: " + e);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException stop) {
                            return;
                        }
                    }
                }
            }
        }, "chatroom-push-link");
        link.setDaemon(true);
        link.start();
    }

    /**
     * Hands a push to the receiver service as a message packet; a message of a room joined here
     * (its "roomid") as a chat-room packet that carries it as the room's incoming message.
     */
    private void deliver(String push) {
        byte[] content = push.getBytes(StandardCharsets.UTF_8);
        JSONObject message = null;
        try {
            message = new JSONObject(push);
        } catch (Exception notJson) {
            // delivered as it is
        }
        String room = message == null ? "" : message.optString("roomid");
        boolean joined;
        synchronized (this) {
            joined = rooms.containsKey(room);
        }
        MsgPacket packet = new MsgPacket(config.getAppId(), joined ? "chatroom" : "push", content);
        if (joined) {
            JSONObject ext = message.optJSONObject("extends");
            JSONObject sender = ext == null ? null : ext.optJSONObject("sender");
            packet.addResult(new InComingMessage(0, room, sender == null ? "" : sender.optString("uid"), 0, content));
        }
        context.startService(new Intent().setClassName(context, config.getReceiverClassName()).putExtra("key8", packet));
    }

    private static JSONObject get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            c.disconnect();
        }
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
