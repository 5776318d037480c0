/*
 * Receives packets from the push/IM connection and routes each one to chat-room, IM, push or
 * connection-state handling. Packets arrive either as the "key8" extra of a start intent or, when
 * a client binds with the messenger flag, as Messenger messages. Each packet is wrapped in an
 * SdkBean with an id and timestamp and emitted into one RxJava pipeline. The pipeline filters
 * beans, moves them onto this service's single-thread scheduler and groups them by packet action
 * and then by message info type. Chat-room results and connection changes become pooled
 * ChatEventMessages, which postChatMessage turns into chat objects for the event bus. The pipeline
 * must be built in onCreate before anything is enqueued, and onDestroy ends it.
 */
package com.bralefen.push.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManager;
import com.engine.logfile.LogManagerLite;
import com.bralefen.base.ApplicationLifeCycleListener;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatFactory;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.chip.ChatChipGift;
import com.bralefen.comm.chatroomresults.InComingMessage;
import com.bralefen.comm.chatroomresults.JoinResult;
import com.bralefen.comm.chatroomresults.MemberJoinedinNotification;
import com.bralefen.comm.chatroomresults.MemberQuitNotification;
import com.bralefen.comm.chatroomresults.Result;
import com.bralefen.comm.im.ConnectionState;
import com.bralefen.comm.im.packet.CurrentStatePacket;
import com.bralefen.comm.im.packet.MsgPacket;
import com.bralefen.comm.im.packet.Packet;
import com.bralefen.comm.im.packet.StateChangedPacket;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.logic.ImMsgReceiver;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.push.PushMessage;
import com.bralefen.push.bean.ChatEventMessage;
import com.bralefen.push.core.DefaultClientConfig;
import com.bralefen.push.core.BralefenPushUtils;
import com.bralefen.push.core.PushInitManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.utils.LivingLog;
import com.qihoo.alliance.QihooAllianceApi;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.Scheduler;
import io.reactivex.flowables.GroupedFlowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.schedulers.SingleScheduler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound or started service that also serves as the IHandler for its own WeakHandler, so Messenger
 * traffic arrives in handleMessage.
 */
public class BusinessHJReceiver extends Service implements WeakHandler.IHandler {
    private static final String TAG = "BusinessHJReceiver";

    /**
     * Filtered Flowable already shifted onto scheduler; dispatchByAction subscribes to it exactly
     * once, and onDestroy clears it.
     */
    private Flowable<SdkBean> pipeline;
    /**
     * Captured inside the Flowable.create callback when dispatchByAction subscribes, so it stays
     * null until initPipeline has run; enqueueBean pushes every bean through it.
     */
    private FlowableEmitter<SdkBean> emitter;
    /**
     * One worker thread, so every grouped handler below runs serially and sees beans in the order
     * they were emitted; onDestroy shuts it down.
     */
    Scheduler scheduler = new SingleScheduler();
    /**
     * Chooses the single input path: when true, start-intent packets are dropped and only
     * handleMessage enqueues; when false, handleMessage ignores everything. It is set on each
     * onBind from the bind intent.
     */
    private boolean useMessenger = false;

    /**
     * Adds 0–999 to the millisecond clock for bean ids, which spreads beans created in the same
     * millisecond but does not make ids unique: 1000+5 and 1003+2 both give 1005.
     */
    private Random random = new Random();
    /*
     * Chat types sent by the server that are not posted to the event bus.
     */
    public List<Integer> ignoredChatTypes = Arrays.asList(80, 123, 127, 269, 270, 147, -103, -106, 130, 134, 144, 149,
            154, 217, 159, 174, 267, 160, 161, 162, 176, 209, 225, 228, 220, 181, 262, 193, 195, 231, 245, 250, 257,
            256, 265, 266, 278, 280, 279, 1, 199, 200, 31, 196, 73, 292, 291, 35, 87, 88, 89, 90, 91, 145, 146, 275, 84,
            308);
    /**
     * Messages posted to this handler are passed to handleMessage.
     */
    private Handler handler = new WeakHandler(this);
    /**
     * Handed out by onBind when the bind intent asks for it; messages clients send through it
     * reach handler.
     */
    private final Messenger messenger = new Messenger(handler);

    /**
     * Reports wake-up events, then wraps a "key8" packet into a bean and enqueues it. Every path
     * returns START_STICKY, so a killed service is recreated, possibly with a null intent, which
     * is why intent is checked before each extra is read.
     */
    private int handleStartIntent(Intent intent) {
        HashMap<String, String> map;
        // A non-null result from processIntent records an alliance wake-up event tagged with the
        // app channel; this check runs before the intent null check.
        if (QihooAllianceApi.processIntent(intent) != null) {
            map = new HashMap<String, String>();

            map.put("from", AppEnvLite.getChannel());
            EventAgentWrapper.onEvent(this, Events.ALLIANCE_WAKEUP, map);
        }

        if (intent != null && intent.hasExtra("jg_wakeup")) {
            EventAgentWrapper.onEvent(this, "jiagu_wakeup");
        }
        if (intent != null && intent.hasExtra("key8")) {
            // While a Messenger client is bound, packets carried in start intents are discarded so
            // that only the Messenger path feeds the pipeline.
            if (useMessenger) {
                return START_STICKY;
            }
            Packet packet = (Packet) intent.getSerializableExtra("key8");
            if (packet == null) {
                return START_STICKY;
            }
            SdkBean bean = new SdkBean();
            // Id is the current millisecond plus a random 0–999, e.g. 1700000000000 + 417.
            bean._id = System.currentTimeMillis() + random.nextInt(1000);
            bean.packet = packet;
            // Read from the clock separately from the id base; handleResultBean and
            // handleConnectionState copy it into each message's createTime, and it is passed to
            // the message-loss manager.
            bean.createtime = System.currentTimeMillis();
            enqueueBean(bean);
        }

        return START_STICKY;
    }

    /**
     * Splits the pipeline by packet action. groupBy creates one GroupedFlowable the first time an
     * action value appears, and every branch of the switch subscribes to its group, so each later
     * bean with that action goes to the same handler.
     */
    private void dispatchByAction() {
        pipeline.groupBy(new Function<SdkBean, Integer>() {
            @Override
            public Integer apply(SdkBean bean) throws Exception {
                return bean.packet.getAction();
            }
        }).subscribe(new Consumer<GroupedFlowable<Integer, SdkBean>>() {
            @Override
            public void accept(GroupedFlowable<Integer, SdkBean> packetGroupedFlowable) throws Exception {
                switch (packetGroupedFlowable.getKey()) {
                    case 8:
                        handleAuthState(packetGroupedFlowable);
                        break;
                    case 1:
                        handleMsgTypeGroup(packetGroupedFlowable);
                        break;
                    case 4:
                        handleConnectionState(packetGroupedFlowable);
                        break;
                    // Any action other than 8, 1 and 4 is parsed into results, the same as
                    // chat-room messages.
                    default:
                        packetGroupedFlowable.subscribe(new Consumer<SdkBean>() {
                            @Override
                            public void accept(SdkBean bean) throws Exception {
                                handleResultBean(bean);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * Flowable.create with BUFFER queues beans without limit if the scheduler falls behind. The
     * filter runs on the thread that calls enqueueBean, and only accepted beans cross to
     * scheduler. The dispatchByAction call at the end performs the subscription that sets emitter.
     */
    private void initPipeline() {
        pipeline = Flowable.create(new FlowableOnSubscribe<SdkBean>() {
            @Override
            public void subscribe(FlowableEmitter<SdkBean> flowableEmitter) throws Exception {
                emitter = flowableEmitter;
            }
        }, BackpressureStrategy.BUFFER).filter(new Predicate<SdkBean>() {
            @Override
            public boolean test(SdkBean bean) throws Exception {
                // Null beans and beans without a packet are dropped here, so later stages can read
                // bean.packet without checks.
                if (bean == null) {
                    return false;
                }
                Packet packet = bean.packet;
                if (packet == null) {
                    return false;
                }
                int appId = packet.getAppId();
                LivingLog.trace("jdoe", "packet.getAction()=====" + packet.getAction() + "   appid====" + packet.getAppId());
                switch (packet.getAction()) {
                    case 8:
                    case 4:
                        // connection state packets always pass
                        return true;
                    case 1:
                        // Action-1 beans must be MsgPacket because handleMsgTypeGroup,
                        // handleImGroup and handlePushGroup cast to it; any other packet class is
                        // dropped before those casts.
                        if (!(packet instanceof MsgPacket)) {
                            return false;
                        } else {
                            return true;
                        }
                    default:
                        // with app id 2080 only packets of the same app id pass
                        if (DefaultClientConfig.defaultConfig.getAppId() == 2080) {
                            return ((appId == DefaultClientConfig.defaultConfig.getAppId()) ? true : false
                            );
                        }
                        // Under any other configured app id, packets with other actions pass
                        // whatever their own app id.
                        return true;
                }
            }
        }).observeOn(scheduler);
        // Must run after pipeline is assigned; subscribing here triggers the create callback and
        // fills emitter.
        dispatchByAction();
    }

    /**
     * Info type of a message packet. parseType lowercases the text, so "ChatRoom" and "CHATROOM"
     * both map to ChatRoom; any unrecognised text maps to Other, which handlePushGroup receives. A
     * null type throws from toLowerCase.
     */
    static enum MsgPacketInfoType {
        ChatRoom, IM, Other;

        static MsgPacketInfoType parseType(String type) {
            switch (type.toLowerCase()) {
                case "chatroom":
                    return ChatRoom;
                case "im":
                    return IM;
                default:
                    return Other;
            }
        }
    }


    /**
     * Requires initPipeline to have run, since emitter is only set then. The emission and the
     * filter run on the caller's thread: the main thread for start intents and handler's thread
     * for Messenger messages.
     */
    private void enqueueBean(SdkBean bean) {
        emitter.onNext(bean);
    }

    /**
     * True for null, for 0 and for any value with the 8 bit set, e.g. 12 (binary 1100) gives true
     * and 4 gives false. handleImGroup and handlePushGroup drop a message when this is false.
     */
    public static boolean isNonKuaiyaApp(Long l) {
        if (l == null) {
            return true;
        }
        if (l == 0L) {
            return true;
        }
        if ((l & 8) != 0) {
            return true;
        }

        return false;
    }


    /**
     * Parses a bean's packet into results through PushInitManager; a null or empty list ends here
     * without touching the loss manager. Otherwise the loss manager gets the bean's createtime
     * once, and each result gets its own pooled ChatEventMessage, filled by result type, stamped
     * with the bean's id and createtime and passed to postChatMessage.
     */
    private void handleResultBean(SdkBean bean) {
        if (bean == null) {
            return;
        }
        Packet packet = bean.packet;
        List<Result> results = PushInitManager.getInstance().parseResults(packet);
        if (results == null || results.size() == 0) {
            return;
        }
        ChatMessageLossManager.onChatMessage(bean.createtime);
        for (int i = 0; i < results.size(); i++) {
            ChatEventMessage message = ChatEventMessage.obtain();
            Result result = results.get(i);
            if (result != null) {
                // The casts below depend on the type number matching the Result subclass: 103
                // JoinResult, 100 InComingMessage, 201 and 202 member notifications.
                if (result.getType() == 103) {
                    if (result != null) {
                        JoinResult joinresult = (JoinResult) result;
                        int ret = joinresult.getRet();
                        int totalnum = joinresult.getTotalNum();
                        byte[] bUserInfo = joinresult.getUserInfo();
                        message.roomId = joinresult.getRoomId();

                        if (ret == 0) {
                            if (bUserInfo != null) {
                                message.action = 103;
                                message.totalNum = totalnum;
                                // Byte arrays are decoded with the platform default charset, which
                                // is UTF-8 on Android.
                                message.content = new String(bUserInfo);
                            } else {
                                message.action = 103;
                                message.totalNum = totalnum;
                            }
                            // Called for every ret of 0, whether or not user info was present.
                            BralefenPushUtils.onJoinRoomSuccess();
                        } else {
                            // Stays empty when the result carries no reason bytes, so errmsg is
                            // never null.
                            String reason = "";
                            byte[] bReason = result.getReason();
                            if (bReason != null && bReason.length > 0) {
                                reason = new String(bReason);
                            }
                            message.errno = ret;
                            message.errmsg = reason;
                            LogManager.getInstance().error("joinroom result error: roomid:" + joinresult.getRoomId() + " - ret:" + ret + " reason:" + reason + " - sn:" + result.getSn());
                            LivingLog.debug("chat", "join error = " + " - " + ret + " - " + reason);
                            // A failed join is reported under action 10001 with fixed content; the
                            // server's ret code survives only in errno and the log line.
                            message.action = 10001;
                            message.content = "join room error";
                        }
                    }
                } else if (result.getType() == 100) {
                    InComingMessage incomingMessage = (InComingMessage) result;
                    byte[] buffer = null;
                    // A message without content leaves the action and the other fields unset.
                    if (incomingMessage != null && incomingMessage.getContent() != null) {
                        buffer = incomingMessage.getContent();
                        String content = new String(buffer);
                        message.action = 100;
                        message.sendUserId = incomingMessage.getSender();
                        message.roomId = incomingMessage.getRoomId();
                        message.content = content;
                        message.totalNum = incomingMessage.getTotalNum();
                    }
                } else if (result.getType() == 101 || result.getType() == 102) {
                    // nothing is posted for these results
                } else if (result.getType() == 201) {
                    // 观众加入
                    MemberJoinedinNotification noti = (MemberJoinedinNotification) result;
                    message.roomId = noti.getRoomId();
                    message.totalNum = noti.getTotalNum();
                    message.action = 201;
                    message.content = noti.getContent();
                } else if (result.getType() == 202) {
                    // 观众离开
                    MemberQuitNotification noti = (MemberQuitNotification) result;
                    message.roomId = noti.getRoomId();
                    message.totalNum = noti.getTotalNum();
                    message.action = 202;
                    message.content = noti.getContent();
                }
            }
            message.recordId = bean._id;
            message.createTime = bean.createtime;
            postChatMessage(message);
        }
    }

    /**
     * Handles action-8 beans by casting them to CurrentStatePacket. Only a state whose text equals
     * "AuthFailed", ignoring case, has an effect: it sets the auth-failed flag in PushInitManager.
     * No chat message is posted on this path.
     */
    private void handleAuthState(GroupedFlowable<Integer, SdkBean> action1Type) {
        action1Type.map(new Function<SdkBean, CurrentStatePacket>() {
            @Override
            public CurrentStatePacket apply(SdkBean bean) throws Exception {
                return (CurrentStatePacket) bean.packet;
            }
        }).subscribe(new Consumer<CurrentStatePacket>() {
            @Override
            public void accept(CurrentStatePacket currentStatePacket) throws Exception {
                if (currentStatePacket.getState().toString().equalsIgnoreCase("AuthFailed")) {
                    LogManagerLite.getInstance().d("Current State >> AuthFailed");
                    PushInitManager.getInstance().setAuthFailed(true);
                }
            }
        });
    }

    /**
     * Chat-room message packets go through the same result parsing as the default actions.
     */
    private void handleChatRoomGroup(GroupedFlowable<MsgPacketInfoType, SdkBean> fConnectionState) {
        fConnectionState.subscribe(new Consumer<SdkBean>() {
            @Override
            public void accept(SdkBean bean) throws Exception {
                handleResultBean(bean);
            }
        });

    }

    /**
     * Decodes IM packet content as text and parses it as JSON for logging and the app check. When
     * isNonKuaiyaApp returns false the message is dropped. A JSONException, including one from
     * getLong when "app" is missing or not numeric, is only logged and the text is still enqueued.
     */
    private void handleImGroup(GroupedFlowable<MsgPacketInfoType, SdkBean> fConnectionState) {
        fConnectionState.map(new Function<SdkBean, String>() {
            @Override
            public String apply(SdkBean bean) throws Exception {
                return new String(((MsgPacket) bean.packet).getContent());
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String str) throws Exception {
                try {
                    // 添加IM消息log
                    JSONObject o = new JSONObject(str);
                    LivingLog.trace("rroe", "Msg IM ---- " + str);
                    if (!isNonKuaiyaApp(o.getLong("app"))) {
                        LivingLog.info(TAG, "processGotImMsg not kuaiya. " + o);
                        return;
                    }
                    LogManagerLite.getInstance()
                            .info("Msg IM traceid---- " + o.optString("traceid"));
                } catch (JSONException e) {
                    Log.e("rroe", "Msg IM traceid ---- 解析traceid失败", e);
                    LogManagerLite
                            .getInstance()
                            .info("Msg IM traceid ---- 解析traceid失败 "
                                    + e);
                }

                // Reached after a passing app check or after any JSON parse failure.
                ImMsgReceiver.getInstance().enqueue(str);
            }
        });
    }

    /**
     * Second split of action-1 beans by info type; each type's group is subscribed once and keeps
     * its handler for all later beans.
     */
    private void handleMsgTypeGroup(GroupedFlowable<Integer, SdkBean> fConnectionState) {
        fConnectionState.groupBy(new Function<SdkBean, MsgPacketInfoType>() {
            @Override
            public MsgPacketInfoType apply(SdkBean bean) throws Exception {
                //消息的类型（IM、Chatroom、Other）
                return MsgPacketInfoType.parseType(((MsgPacket) bean.packet).getInfoType());
            }
        }).subscribe(new Consumer<GroupedFlowable<MsgPacketInfoType, SdkBean>>() {
            @Override
            public void accept(GroupedFlowable<MsgPacketInfoType, SdkBean> conn) throws Exception {
                switch (conn.getKey()) {
                    case ChatRoom:
                        handleChatRoomGroup(conn);
                        break;
                    case IM:
                        handleImGroup(conn);
                        break;
                    default:
                        handlePushGroup(conn);
                        break;
                }
            }
        });
    }

    /**
     * Same decoding and app check as handleImGroup, but the text goes to
     * PushMessage.processMessage with 100. JSON parse failures still deliver, and a null
     * PushMessage instance skips delivery.
     */
    private void handlePushGroup(GroupedFlowable<MsgPacketInfoType, SdkBean> fConnectionState) {
        fConnectionState.map(new Function<SdkBean, String>() {
            @Override
            public String apply(SdkBean bean) throws Exception {
                return new String(((MsgPacket) bean.packet).getContent());
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String str) throws Exception {

                // 添加push消息log
                try {
                    JSONObject o = new JSONObject(str);
                    LivingLog.trace("rroe", "Msg push ---- " + str);
                    if (!isNonKuaiyaApp(o.getLong("app"))) {
                        LivingLog.info(TAG, "processGotPushMsg not kuaiya. " + o);
                        return;
                    }
                    LogManagerLite
                            .getInstance()
                            .info("Msg push traceid ---- "
                                    + o.optString("traceid"));
                } catch (JSONException e) {
                    Log.e("rroe", "Msg push traceid ---- 解析traceid失败", e);
                    LogManagerLite
                            .getInstance()
                            .info("Msg push traceid ---- 解析traceid失败 "
                                    + e);
                }
                if (PushMessage.getInstance(BusinessHJReceiver.this) != null) {
                    PushMessage.getInstance(BusinessHJReceiver.this).processMessage(
                            str, 100);
                }
            }
        });
    }

    /**
     * Handles action-4 beans as StateChangedPacket, dropping those with no state. AuthFailed first
     * triggers a token refresh and push re-init. Each remaining bean is then mapped by state name
     * and always posted: Disconnected gives action 3, Connected gives 1 and marks the app
     * lifecycle active, LoggedInElsewhere gives 2, and other names leave the action at its
     * obtained value.
     */
    private void handleConnectionState(GroupedFlowable<Integer, SdkBean> fConnectionState) {
        fConnectionState.filter(new Predicate<SdkBean>() {
            @Override
            public boolean test(SdkBean bean) throws Exception {
                StateChangedPacket statePacket = (StateChangedPacket) bean.packet;
                if (statePacket.getState() != null) {
                    return true;
                }
                return false;
            }
        }).subscribe(new Consumer<SdkBean>() {
            @Override
            public void accept(SdkBean bean) throws Exception {
                StateChangedPacket statePacket = (StateChangedPacket) bean.packet;
                Enum<?> newState = statePacket.getState();
                if (newState.equals(ConnectionState.AuthFailed)) {
                    LogManagerLite.getInstance().d("State Change >> AuthFailed");
                    PushReInitKt.refreshTokenAndReInitPush();
                } else if (newState.equals(ConnectionState.Connected)) {
                }
                // Action codes are chosen by comparing the state's name as text, not by enum
                // identity.
                String state = newState.toString();
                ChatEventMessage chatEventMessage = ChatEventMessage.obtain();

                if (TextUtils.equals(state, "Disconnected")) {
                    chatEventMessage.action = 3;
                    EventAgentWrapper.onEvent(AppEnvLite.getContext(), "qchat_disconnected");
                } else if (TextUtils.equals(state, "Connected")) {
                    chatEventMessage.action = 1;
                    ApplicationLifeCycleListener listener = ApplicationLifeCycleListener.INSTANCE;
                    // Only sets the flag when it is off; an already active listener is left
                    // untouched.
                    if (listener.isActive() == false) {
                        listener.setActive(true);
                    }
                } else if (TextUtils.equals(state, "LoggedInElsewhere")) {
                    chatEventMessage.action = 2;
                }
                chatEventMessage.recordId = bean._id;
                chatEventMessage.createTime = bean.createtime;
                postChatMessage(chatEventMessage);
            }
        });
    }

    /**
     * Used only while useMessenger is true. Message code 2600001 carries a Bundle whose "key8"
     * entry is read as a serializable; only a Packet is enqueued, and anything else is silently
     * dropped.
     */
    @Override
    public void handleMessage(Message message) {
        if (!useMessenger) {
            return;
        }

        switch (message.what) {
            case 2600001:
                Bundle data = message.getData();
                if (data == null) {
                    return;
                }
                try {
                    Object object = data.getSerializable("key8");
                    if (object instanceof Packet) {
                        Packet packet = (Packet) object;
                        SdkBean bean = new SdkBean();
                        bean._id = System.currentTimeMillis() + random.nextInt(1000);
                        bean.packet = packet;
                        bean.createtime = System.currentTimeMillis();
                        enqueueBean(bean);
                    }
                } catch (NoClassDefFoundError e) {
                    LogManager.getInstance().i(TAG,
                            "---handleMessage---errMsg:" + e.getMessage());
                }

                break;
            // Other message codes are ignored.
            default:
        }
    }

    /**
     * Builds a chat object from the event through ChatFactory; a null result posts nothing. Types
     * listed in ignoredChatTypes and official ChatMsg objects are dropped. Gifts in a public room
     * are split into a list whose items are posted instead of the original. Everything else is
     * posted unchanged, and exceptions are logged.
     */
    public void postChatMessage(ChatEventMessage chatEventMsg) {

        if (chatEventMsg != null) {
            LivingLog.info("chatroom", "chatroom通道" + "---" + "直播间消息" + "-" + "action = " + chatEventMsg.action + "\n content = " + chatEventMsg.content);
        }

        try {
            BaseChat msg = ChatFactory.createFromEvent(chatEventMsg);
            if (msg != null) {
                // Boxes msg.type to an Integer so contains compares with equals against the list
                // entries.
                if (ignoredChatTypes.contains(msg.type) || isOfficialChat(msg)) {
                    LivingLog.info("chatroom4", "chat_type = " + msg.type + "\n message: " + chatEventMsg.content);
                    return;
                }

                switch (msg.type) {
                    case 30:
                    case 258:
                        if (msg instanceof ChatGift) {
                            LogManager.getInstance().i("hj-message", ((ChatGift) msg).getChatGiftMessageLog());
                            // Only public-room gifts are split; other gifts, or a split that
                            // returns null, fall through to posting the original.
                            if (ChatGift.isPublic_room_type(((ChatGift) msg).public_room_type)) {
                                ArrayList<ChatGift> listGift = ChatGift.parseListChatGift((ChatGift) msg);
                                if (listGift != null) {
                                    for (ChatGift giftItem : listGift) {
                                        EventBusManager.getInstance().getBus().post(giftItem);
                                    }
                                    // Returns so the combined gift is not posted after its parts.
                                    return;
                                }
                            }
                        }
                        break;
                    case 68:
                        if (msg instanceof ChatGiftWorld) {
                            LogManager.getInstance().i("hj-message", ((ChatGiftWorld) msg).getChatGiftWorldMessageLog());
                            if (ChatGift.isPublic_room_type(((ChatGiftWorld) msg).public_room_type)) {
                                ArrayList<ChatGiftWorld> listGift = ChatGiftWorld.parseListChatGiftWorld((ChatGiftWorld) msg);
                                if (listGift != null) {
                                    for (ChatGiftWorld giftItem : listGift) {
                                        EventBusManager
                                                .getInstance()
                                                .getBus()
                                                .post(giftItem);
                                    }
                                    return;
                                }
                            }
                        }
                        break;

                    case 144:
                        if (msg instanceof ChatChipGift) {
                            LogManager.getInstance().i("hj-message", ((ChatChipGift) msg).getChatChipMessageLog());
                        }
                        break;
                    default:
                }

                EventBusManager
                        .getInstance()
                        .getBus()
                        .post(msg);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "onReceive error." + chatEventMsg, e);
        }
        // Returns the pooled event message after a normal post or a caught exception.
        if (chatEventMsg != null) {
            chatEventMsg.recycle();
        }
    }

    /**
     * Only ChatMsg instances can count as official; every other chat type returns false.
     */
    private boolean isOfficialChat(BaseChat msg) {
        if (msg instanceof ChatMsg) {
            return ((ChatMsg) msg).isOfficalChat();
        }
        return false;
    }

    /**
     * The bind intent's "key_use_messenger" flag decides the input path; without it, the binder is
     * null and the service keeps taking packets only from start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        useMessenger = intent.getBooleanExtra("key_use_messenger", false);
        if (useMessenger) {
            return messenger.getBinder();
        } else {
            return null;
        }
    }

    /**
     * Loads PushMessage and starts the IM receiver, and failures there are only logged. On Android
     * O and later, it runs as a foreground service when PushInitManager enables that. initPipeline
     * comes last, and Android calls onCreate before onStartCommand and onBind, so the emitter
     * exists before the first packet.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LivingLog.info("mainthread", "thread===" + Thread.currentThread().getName());
        try {
            PushMessage.getInstance(this);

            ImMsgReceiver.getInstance().start();
        } catch (Exception e) {
            LogManagerLite.getInstance().d("BussHJRec init thread error: " + e.toString());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (PushInitManager.getInstance().isForegroundEnabled()) {
                LogManager.getInstance().i("push", "businessreceiver startground");
                Notification.Builder builder = new Notification.Builder(this.getApplicationContext())
                        .setSmallIcon(com.ixvavan.kuaiya.R.drawable.notification_small_icon)
                        .setContentTitle(getResources().getString(com.qihoo.login.R.string.app_name))
                        .setContentText("快呀直播")
                        .setWhen(System.currentTimeMillis());
                String id = "快呀直播";
                String name = "快呀直播";

                // Default-importance channel with lights and badge off and hidden on the lock
                // screen; the notification below is tied to it through its id.
                NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(channel);

                builder.setChannelId(id);
                Notification notification = builder.build();
                notification.defaults = Notification.DEFAULT_SOUND;
                // Foreground start uses the notification built for that channel.
                startForeground(12, notification);
            }
        }
        initPipeline();
    }

    @Override
    public void onDestroy() {
        LivingLog.debug("BGS", "ondestory stopForeground");
        // Removes the foreground notification as well as leaving the foreground state.
        stopForeground(true);
        // Completing the emitter ends all the grouped subscriptions before the scheduler is shut
        // down. The scheduler is this service's own, so the shared Schedulers.single() stays up.
        emitter.onComplete();
        pipeline = null;

        scheduler.shutdown();
        super.onDestroy();
    }

    /**
     * Catches every Throwable from intent handling, such as a failed "key8" deserialization, logs
     * it and still returns START_STICKY.
     */
    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            return handleStartIntent(intent);
        } catch (Throwable t) {
            Log.e(TAG, "onStartCommand error.", t);
        }
        return START_STICKY;
    }

    /**
     * The base implementation returns false, so onRebind is not called for later binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
