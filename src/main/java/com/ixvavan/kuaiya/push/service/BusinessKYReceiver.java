/*
 * Runs as an Android service that takes SDK packets in one of two ways, as a serializable "key8"
 * extra on start intents or as Messenger messages when bound with "key_use_messenger", wraps each
 * in an SdkBean with an id and a creation time, and pushes it into one buffered RxJava Flowable.
 * The pipeline built in onCreate filters packets, moves them onto the service scheduler, and
 * groups them by action: state changes become connection events, current-state packets may flag an
 * auth failure, action 1 message packets split by info type into chat-room, IM and push handling,
 * and other actions are parsed into chat-room results. Chat-room results and connection events end
 * in dispatchChatMessage, which builds a chat object, drops ignored or official ones and posts the
 * rest to the event bus. The emitter is assigned only when dispatchPackets subscribes, so
 * emitPacket relies on initPipeline having run in onCreate.
 */
package com.ixvavan.kuaiya.push.service;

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
import com.bralefen.push.service.SdkBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;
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
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessKYReceiver extends Service implements WeakHandler.IHandler {
    /**
     * Every pipeline stage after the filter runs on this scheduler; onDestroy shuts it down after
     * completing the stream.
     */
    Scheduler scheduler = Schedulers.o00();
    /**
     * Reassigned in initPipeline as source, then filter, then observeOn; dispatchPackets
     * subscribes to the last of these.
     */
    private Flowable<SdkBean> packetFlowable;
    /**
     * Captured in the Flowable.create callback when the chain is subscribed; it stays null until
     * then and is the only way packets enter the pipeline.
     */
    private FlowableEmitter<SdkBean> emitter;
    /**
     * dispatchChatMessage drops any chat whose type is in this list before it reaches the event
     * bus; the boxed chat.type is matched with contains.
     */
    public List<Integer> ignoredChatTypes = Arrays.asList(
            80, 123, 127, 269, 270, 147, -103, -106, 130, 134, 144, 149, 154, 217, 159,
            174, 267, 160, 161, 162, 176, 209, 225, 228, 220, 181, 262, 193, 195, 231, 245, 250, 257, 256, 265, 266,
            278, 280, 279, 275, 1, 199, 200, 31, 196, 73
    );

    /**
     * Bound clients send Messages through this Messenger, and the WeakHandler passes them on to
     * handleMessage.
     */
    private final Messenger messenger;
    /**
     * Selects the active intake path: while true, handleIntent ignores "key8" extras, and while
     * false, handleMessage ignores every message.
     */
    private boolean useMessenger = false;
    private Handler handler;
    /**
     * Used only to add 0 to 999 milliseconds of jitter to packet ids.
     */
    private Random random;

    public BusinessKYReceiver() {
        super();
        random = new Random();
        // The handler must exist before the Messenger, which wraps it.
        handler = new WeakHandler(this);
        messenger = new Messenger(handler);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // If the extra is absent the flag stays false and onBind returns null, so packets have to
        // come through start intents.
        useMessenger = intent.getBooleanExtra("key_use_messenger", false);
        return (useMessenger) ? messenger.getBinder() : null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LivingLog.log("mainthread", "thread===" + Thread.currentThread().getName());
        // If this setup fails, the error is only logged: the service keeps starting and the
        // pipeline is still built.
        try {
            PushMessage.getInstance(this);
            ImMsgReceiver.getInstance().init();
        } catch (Exception e) {
            LogManagerLite.getInstance().logError("BussHJRec init thread error: " + e.toString());
        }
        // The service promotes itself to the foreground only on API 26 and later and only when
        // PushInitManager enables it; the channel is registered before startForeground posts a
        // notification that uses its id.
        if (Build.VERSION.SDK_INT >= 26) {
            if (PushInitManager.getInstance().isForegroundEnabled()) {
                LogManager.getInstance().log("push", "businessreceiver startground");
                Notification.Builder builder = new Notification.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.push_small_icon)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText("示例秀场").setWhen(System.currentTimeMillis());
                NotificationChannel notificationChannel = new NotificationChannel("示例秀场", "示例秀场", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(false);
                notificationChannel.setShowBadge(false);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
                NotificationManager manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(notificationChannel);
                builder.setChannelId("示例秀场");
                Notification notification = builder.build();
                // Setting defaults after build overrides whatever defaults the builder had set,
                // leaving only the default sound.
                notification.defaults = Notification.DEFAULT_SOUND;
                // startForeground needs a nonzero id; stopForeground(true) in onDestroy removes
                // this notification again.
                startForeground(12, notification);

            }
        }
        // Initialize asynchronous packet handler
        // of the business receiver.
        initPipeline();
    }

    @Override
    public void onDestroy() {
        LivingLog.info("BGS", "ondestory stopForeground");
        stopForeground(true);
        // Completing the source sends completion through both levels of groupBy to every group
        // subscriber, and only then is the scheduler shut down.
        emitter.onComplete();
        packetFlowable = null;
        scheduler.shutdown();
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Any Throwable from handleIntent is logged and START_STICKY is returned, so a bad
            // intent cannot crash the service.
            return handleIntent(intent);
        } catch (Throwable t) {
            Log.e("BusinessKYReceiver", "onStartCommand error.", t);
        }
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * onNext runs the null and action filter on the caller's thread, and observeOn then hands the
     * packet to the scheduler; with BUFFER the queue has no bound while downstream is busy.
     */
    private void emitPacket(SdkBean wrapper) {
        emitter.onNext(wrapper);
    }

    /**
     * Decodes the payload bytes with the platform default charset, logs its traceid, and passes
     * the raw string to ImMsgReceiver.
     */
    private void handleImPackets(final GroupedFlowable<MsgPacketInfoType, SdkBean> imGrouped) {
        imGrouped.map(new Function<SdkBean, String>() {
            @Override
            public String apply(SdkBean wrapper) throws Exception {
                MsgPacket msgPacket = (MsgPacket)wrapper.packet;
                return new String(msgPacket.getData());
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // traceId stays null if the payload is not JSON, and optString gives an empty
                // string when the key is missing; it is used only for logging.
                String traceId = null;
                try {
                    JSONObject msg = new JSONObject(s);
                    traceId = msg.optString("traceid");
                    LivingLog.debug("msgdebug","Msg IM ---- "+s);
                    LogManagerLite.getInstance().log("Msg IM traceid---- "+traceId);
                } catch (JSONException e) {
                    Log.e("msgdebug","Msg IM traceid ---- 解析traceid失败", e);
                    LogManagerLite.getInstance().log("Msg IM traceid ---- 解析traceid失败 " + e);
                }
                // Called even when JSON parsing failed, so ImMsgReceiver gets every IM payload
                // unchanged.
                ImMsgReceiver.getInstance().receiveMessage(s);
            }
        });
    }

    /**
     * Second level of grouping, for action 1 packets only: groupBy emits one GroupedFlowable for
     * each new info type, and the switch attaches exactly one handler to it.
     */
    private void dispatchPacketGroups(final GroupedFlowable<Integer, SdkBean> rawMsgGrouped) {
        rawMsgGrouped.groupBy(new Function<SdkBean, MsgPacketInfoType>() {
            @Override
            public MsgPacketInfoType apply(SdkBean wrapper) throws Exception {
                // The cast holds because the filter in initPipeline lets action 1 through only
                // when the packet is a MsgPacket.
                MsgPacket msgPacket = (MsgPacket)wrapper.packet;
                return MsgPacketInfoType.fromString(msgPacket.getInfoType());
            }
        }).subscribe(new Consumer<GroupedFlowable<MsgPacketInfoType, SdkBean>>() {
            @Override
            public void accept(GroupedFlowable<MsgPacketInfoType, SdkBean> groupedFlowable) throws Exception {
                switch (groupedFlowable.getKey()) {
                    case ChatRoom:
                        handleChatRoomPackets(groupedFlowable);
                        break;

                    case IM:
                        handleImPackets(groupedFlowable);
                        break;

                    // Other, and any key added later without a case, goes to push handling.
                    case Other:
                    default:
                        handlePushPackets(groupedFlowable);
                        break;
                }
            }
        });
    }

    /**
     * Maps a packet's info type string without regard to case, for example "ChatRoom" to ChatRoom,
     * "IM" to IM and "push" to Other; the string must not be null because it is lowercased first.
     */
    enum MsgPacketInfoType {
        ChatRoom, IM, Other;

        static MsgPacketInfoType fromString(String s) {
            s = s.toLowerCase();
            switch (s) {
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
     * Decodes each payload as the IM path does, logs its traceid, and passes the string to
     * PushMessage.onMessage with the argument 100 when an instance is available.
     */
    private void handlePushPackets(final GroupedFlowable<MsgPacketInfoType, SdkBean> pushGrouped) {
        pushGrouped.map(new Function<SdkBean, String>() {
            @Override
            public String apply(SdkBean wrapper) throws Exception {
                MsgPacket msgPacket = (MsgPacket)wrapper.packet;
                return new String(msgPacket.getData());
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                try {
                    JSONObject msg = new JSONObject(s);
                    String traceId = msg.optString("traceid");
                    LivingLog.debug("msgdebug","Msg push ---- "+s);
                    LogManagerLite.getInstance().log("Msg push traceid ---- "+traceId);
                } catch (JSONException e) {
                    Log.e("msgdebug","Msg push traceid ---- 解析traceid失败", e);
                    LogManagerLite.getInstance().log("Msg push traceid ---- 解析traceid失败 " + e);
                }
                if(PushMessage.getInstance(BusinessKYReceiver.this) != null) {
                    PushMessage.getInstance(BusinessKYReceiver.this).onMessage(s, 100);
                }
            }
        });
    }

    /**
     * Packets with a null state are dropped first. AuthFailed also sets the auth-failed flag, then
     * the state name picks the event action: Disconnected gives 3, Connected gives 1,
     * LoggedInElsewhere gives 2, and any other name keeps the action that obtain returned but is
     * still dispatched.
     */
    private void handleStateChanged(final GroupedFlowable<Integer, SdkBean> stateChangedGrouped) {
        stateChangedGrouped.filter(new io.reactivex.functions.Predicate<SdkBean>() {
            @Override
            public boolean test(SdkBean wrapper) throws Exception {
                return ((StateChangedPacket)wrapper.packet).getState() != null;
            }
        }).subscribe(new Consumer<SdkBean>() {
            @Override
            public void accept(SdkBean wrapper) throws Exception {
                StateChangedPacket statePacket = (StateChangedPacket)wrapper.packet;
                Enum state = statePacket.getState();
                if (state.equals(ConnectionState.AuthFailed)) {
                    LogManagerLite.getInstance().logError("State Change >> AuthFailed");
                    PushInitManager.getInstance().setAuthFailed(true);
                } else if (state.equals(ConnectionState.Connected)) {
                    // handled with the state string below
                }

                // Matching is on the enum constant's name, so these strings have to follow the
                // ConnectionState names.
                String chatEventMsgState = state.toString();
                ChatEventMessage chatEventMsg = ChatEventMessage.obtain();
                if (TextUtils.equals(chatEventMsgState, "Disconnected")) {
                    chatEventMsg.action = 3;
                } else if (TextUtils.equals(chatEventMsgState, "Connected")) {
                    chatEventMsg.action = 1;
                    if(!ApplicationLifeCycleListener.instance.isForeground()){
                        ApplicationLifeCycleListener.instance.setForeground(false);
                    }
                } else if (TextUtils.equals(chatEventMsgState, "LoggedInElsewhere")) {
                    chatEventMsg.action = 2;
                }
                // The event carries the packet's id and time, so listeners can relate it to the
                // packet it came from.
                chatEventMsg.id = wrapper._id;
                chatEventMsg.createTime = wrapper.createtime;
                dispatchChatMessage(chatEventMsg);
            }
        });
    }

    /**
     * Message packets whose info type is chatroom are parsed into results the same way as packets
     * with non-message actions.
     */
    private void handleChatRoomPackets(GroupedFlowable<MsgPacketInfoType, SdkBean> homesGrouped) {
        homesGrouped.subscribe(new Consumer<SdkBean>() {
            @Override
            public void accept(SdkBean wrapper) throws Exception {
                handleResults(wrapper);
            }
        });
    }

    /**
     * First level of grouping, by packet action; subscribing here is what triggers the
     * Flowable.create callback and sets emitter. Action 4 goes to state change, 8 to current
     * state, 1 to the info-type split, and every other action to handleResults.
     */
    private void dispatchPackets() {
        packetFlowable.groupBy(new Function<SdkBean, Integer>() {
            @Override
            public Integer apply(SdkBean wrapper) throws Exception {
                return wrapper.packet.getAction();
            }
        }).subscribe(new Consumer<GroupedFlowable<Integer, SdkBean>>() {
            @Override
            public void accept(GroupedFlowable<Integer, SdkBean> groupedFlowable) throws Exception {
                int action = groupedFlowable.getKey();
                switch (action) {
                    case 4:
                        handleStateChanged(groupedFlowable);
                        break;

                    case 8:
                        handleCurrentState(groupedFlowable);
                        break;

                    case 1:
                        dispatchPacketGroups(groupedFlowable);
                        break;

                    // Other actions
                    default:
                        // Each other action gets its own group, and every packet in it is handed
                        // to handleResults.
                        groupedFlowable.subscribe(new Consumer<SdkBean>() {
                            @Override
                            public void accept(SdkBean wrapper) throws Exception {
                                handleResults(wrapper);
                            }
                        });
                        break;
                }
            }
        });
    }

    /**
     * The order matters: the filter sits before observeOn, so rejected packets never reach the
     * scheduler, and dispatchPackets comes last, so the whole chain exists when it is subscribed.
     */
    private void initPipeline() {
        // Create generators to flow packets.
        packetFlowable = Flowable.create(new FlowableOnSubscribe<SdkBean>() {
            @Override
            public void subscribe(FlowableEmitter<SdkBean> e) throws Exception {
                emitter = e;
            }
        }, BackpressureStrategy.BUFFER);

        // Filter the flow
        packetFlowable = packetFlowable.filter(new Predicate<SdkBean>() {
            @Override
            public boolean test(SdkBean wrapper) throws Exception {
                // Null wrappers and wrappers without a packet are rejected, so downstream code can
                // read wrapper.packet without a check.
                if (wrapper == null) {
                    return false;
                }
                Packet packet = wrapper.packet;
                if (packet == null) {
                    return false;
                }
                int app_id = packet.getAppId();
                LivingLog.debug("packetdebug", "packet.getAction()=====" + packet.getAction() + "   appid====" + packet.getAppId());
                // Actions 4 and 8 always pass, and action 1 passes only as a MsgPacket. Other
                // actions pass freely unless the configured app id is 2080; then the packet's app
                // id must match, so a packet with app id 2081 is dropped.
                switch (packet.getAction()) {
                    // always passed
                    case 8:
                    case 4:
                        return true;

                    case 1:
                        // Only accept MsgPacket
                        return (packet instanceof MsgPacket);
                    default:
                        if (DefaultClientConfig.instance.getAppId() == 2080) {
                            // only accept packets addressed to this app id
                            return (app_id == DefaultClientConfig.instance.getAppId());
                        }
                        return true;
                }
            }
        });

        // From here on, grouping and every handler run on the scheduler, not on the thread that
        // emitted.
        packetFlowable = packetFlowable.observeOn(scheduler);

        // Start dispatching.
        dispatchPackets();
    }

    /**
     * Only checks whether the state name equals AuthFailed, ignoring case, and sets the
     * auth-failed flag if so; no chat event is dispatched.
     */
    private void handleCurrentState(final GroupedFlowable<Integer, SdkBean> currentStateGrouped) {
        currentStateGrouped.map(new Function<SdkBean, CurrentStatePacket>() {
            @Override
            public CurrentStatePacket apply(SdkBean wrapper) throws Exception {
                return (CurrentStatePacket)wrapper.packet;
            }
        }).subscribe(new Consumer<CurrentStatePacket>() {
            @Override
            public void accept(CurrentStatePacket currentStatePacket) throws Exception {
                if (currentStatePacket.getState().toString().equalsIgnoreCase("AuthFailed")) {
                    LogManagerLite.getInstance().logError("Current State >> AuthFailed");
                    PushInitManager.getInstance().setAuthFailed(true);
                }
            }
        });
    }

    /**
     * PushInitManager parses the packet into results. A null or empty list returns early, before
     * the receive time is recorded. Otherwise the time is recorded once per packet, and every
     * result, including null, 101, 102 and unknown types, becomes one dispatched ChatEventMessage.
     */
    private void handleResults(SdkBean wrapper) {
        if (wrapper == null) {
            return;
        }

        Packet packet = wrapper.packet;
        List<Result> results = PushInitManager.getInstance().parseResults(packet);
        if (results == null || results.size() == 0) {
            return;
        }
        ChatMessageLossManager.recordReceiveTime(wrapper.createtime);

        for (int i = 0; i < results.size(); i++) {
            ChatEventMessage chatEventMsg = ChatEventMessage.obtain();
            Result result = results.get(i);
            if (result == null) {
                // a null result is still dispatched as an empty message
            } else if (result.getType() == 103) {
                // A join result with code 0 becomes action 103 with freq as count and the user
                // data as content when present. Any other code becomes action 10001 with the code
                // and decoded reason; for code 5 with no reason bytes, errorCode is 5 and
                // errorReason is "".
                JoinResult joinResult = (JoinResult)result;
                if (joinResult != null) {
                    int ret = joinResult.getResultCode();
                    int freq = joinResult.getFreq();
                    byte[] user = joinResult.getUserData();
                    chatEventMsg.roomId = joinResult.getRoomId();
                    String errorMsg = null;

                    if (ret == 0) {
                        if (user != null) {
                            chatEventMsg.action = 103;
                            chatEventMsg.count = freq;
                            chatEventMsg.content = new String(user);
                        } else {
                            chatEventMsg.action = 103;
                            chatEventMsg.count = freq;
                        }

                        // Called for each successful join result, whether or not user data came
                        // with it.
                        BralefenPushUtils.onJoinRoomSuccess();
                    } else {
                        byte[] bytes = result.getReason();
                        if (bytes != null && bytes.length > 0) {
                            errorMsg = new String(bytes);
                        } else {
                            errorMsg = "";
                        }
                        chatEventMsg.errorCode = ret;
                        chatEventMsg.errorReason = errorMsg;
                        chatEventMsg.action = 10001;
                        chatEventMsg.content = "join room error";
                        LogManager.getInstance().write("joinroom result error: roomid:" + joinResult.getRoomId() + " - ret:" + ret + " reason:" + errorMsg + " - sn:" + result.getSn());
                        LivingLog.info("chat", "join error =  - " + ret + " - " + errorMsg);
                    }
                }
            } else if (result.getType() == 100) {
                // Fields are filled only when the content bytes are non-null; otherwise the event
                // goes out with just its id and time.
                InComingMessage messageResult = (InComingMessage)result;
                if (messageResult != null && messageResult.getContent() != null) {
                    String content = new String(messageResult.getContent());
                    chatEventMsg.action = 100;
                    chatEventMsg.sender = messageResult.getSender();
                    chatEventMsg.roomId = messageResult.getRoomId();
                    chatEventMsg.content = content;
                    chatEventMsg.count = messageResult.getMemberCount();
                }
            } else if (result.getType() == 101 || result.getType() == 102) {
                // Nothing to fill in for send results.
            } else if (result.getType() == 201) {
                // Member join (201) and quit (202) notifications carry the room id, the current
                // member count and the content.
                MemberJoinedinNotification notify = (MemberJoinedinNotification)result;
                chatEventMsg.roomId = notify.getRoomId();
                chatEventMsg.count = notify.getMemberCount();
                chatEventMsg.action = 201;
                chatEventMsg.content = notify.getContent();
            } else if (result.getType() == 202) {
                MemberQuitNotification notify = (MemberQuitNotification)result;
                chatEventMsg.roomId = notify.getRoomId();
                chatEventMsg.count = notify.getMemberCount();
                chatEventMsg.action = 202;
                chatEventMsg.content = notify.getContent();
            }
            // Every event gets the wrapper's id and time, so all results from one packet share
            // them.
            chatEventMsg.id = wrapper._id;
            chatEventMsg.createTime = wrapper.createtime;
            dispatchChatMessage(chatEventMsg);
        }
    }

    /**
     * Returns START_STICKY on every path; the start extras are checked only when the intent is
     * non-null.
     */
    private int handleIntent(Intent intent) {
        // When the alliance API recognizes the intent, a statistics event is logged with the app
        // channel.
        if (QihooAllianceApi.processIntent(intent) != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("from", AppEnvLite.getChannel());
            EventAgentWrapper.onEvent(this, Events.ALLIANCE_INTENT, map);
        }

        if (intent != null && intent.hasExtra("jg_wakeup")) {
            EventAgentWrapper.onEvent(this, "jiagu_wakeup");
        }

        // Packets arrive by intent only when the messenger is not in use.
        if (intent != null && intent.hasExtra("key8") && !useMessenger) {
            Packet packet = (Packet)intent.getSerializableExtra("key8");
            if (packet == null) {
                return START_STICKY;
            }

            long _id = System.currentTimeMillis() + random.nextInt(1000);

            SdkBean wrapper = new SdkBean();
            wrapper._id = _id;
            wrapper.packet = packet;
            wrapper.createtime = System.currentTimeMillis();
            emitPacket(wrapper);
        }

        return START_STICKY;
    }

    /**
     * ChatFactory turns the event into a chat. No chat means nothing is posted; ignored types and
     * official ChatMsg chats return early. Public-room gifts of type 30, 258 and 68 are split into
     * separate chats that are posted one by one; every other chat is posted as it is.
     */
    public void dispatchChatMessage(ChatEventMessage msg) {
        if (msg != null)
            LivingLog.log("chatroom","chatroom通道---直播间消息-action = " + msg.action + "\n content = " + msg.content);
        try {
            BaseChat chat = ChatFactory.createChat(msg);
            if (chat != null) {
                // Type 9 chats get one more log line, and they are still handled below.
                if (msg != null && chat.type == 9) {
                    LivingLog.log("chatroom1","chatroom1通道---直播间消息-action = " + msg.action + "\n content = " + msg.content + "\n chat_type = " + chat.type);
                }

                if(ignoredChatTypes.contains(chat.type)){
                    LivingLog.log("chatroom3","chat_type = " + chat.type);
                }

                // The list check and the official check both lead to the same early return, so
                // neither kind of chat is posted.
                if (ignoredChatTypes.contains(chat.type) || isOfficialChat(chat)) {
                    // Ignored chat type
                    LivingLog.log("chatroom4","chat_type = " + chat.type);
                    return;
                } else {
                    if (chat.type == 30 || chat.type == 258) {
                        if (chat instanceof ChatGift) {
                            LogManager.getInstance().log("hj-message", ((ChatGift) chat).getChatGiftMessageLog());

                            // Each split gift is posted on its own and the combined one is not; if
                            // the split list is null, the code falls through and posts the
                            // original chat.
                            if (ChatGift.isPublic_room_type(((ChatGift) chat).public_room_type)) {
                                ArrayList<ChatGift> listChat = ChatGift.parseListChatGift((ChatGift) chat);
                                if (listChat != null) {
                                    for (ChatGift c : listChat) {
                                        EventBusManager.getInstance().getEventBus().post(c);
                                    }
                                    return;
                                }
                            }
                        }
                    } else if (chat.type == 68) {
                        if (chat instanceof ChatGiftWorld) {
                            LogManager.getInstance().log("hj-message", ((ChatGiftWorld) chat).getChatGiftWorldMessageLog());

                            // Uses the same public-room check as ChatGift, applied to the world
                            // gift's public_room_type.
                            if (ChatGift.isPublic_room_type(((ChatGiftWorld) chat).public_room_type)) {
                                ArrayList<ChatGiftWorld> listChat = ChatGiftWorld.parseListChatGiftWorld((ChatGiftWorld) chat);
                                if (listChat != null) {
                                    for (ChatGiftWorld c : listChat) {
                                        EventBusManager.getInstance().getEventBus().post(c);
                                    }
                                    return;
                                }
                            }
                        }
                    } else if (chat.type == 144) {
                        if (chat instanceof ChatChipGift) {
                            LogManager.getInstance().log("hj-message", ((ChatChipGift) chat).getChatChipMessageLog());
                        }
                    }
                }
                // Posts the chat itself for any type that was not ignored and not split above.
                EventBusManager.getInstance().getEventBus().post(chat);
            }
        } catch (Exception e) {
            // Exceptions from building or posting are logged, and execution continues to the
            // recycle below.
            e.printStackTrace();
            Log.e("BusinessKYReceiver", "onReceive error." + msg, e);
        }

        if (msg != null) {
            // The message is recycled once processing ends, pairing with the obtain call in the
            // callers.
            msg.recycle();
        }
    }

    /**
     * Only ChatMsg instances can count as official; every other chat type returns false.
     */
    private boolean isOfficialChat(BaseChat chat) {
        if (chat instanceof ChatMsg) {
            return ((ChatMsg)chat).isOfficalChat();
        }
        return false;
    }

    /**
     * Accepts only messages with what equal to 2600001 whose bundle holds a non-null "key8"
     * packet, and only while bound with the messenger flag; it then wraps the packet the same way
     * handleIntent does.
     */
    @Override
    public void handleMessage(Message msg) {
        // Forward Message
        if (!useMessenger) {
            return;
        }
        if (msg.what != 2600001) {
            return;
        }
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return;
        }
        Packet packet = (Packet)bundle.getSerializable("key8");
        if (packet == null) {
            return;
        }
        SdkBean wrapper = new SdkBean();
        wrapper._id = System.currentTimeMillis() + random.nextInt(1000);
        wrapper.packet = packet;
        wrapper.createtime = System.currentTimeMillis();
        emitPacket(wrapper);
    }
}
