/*
 * Tracks the world red packets that are running now and tells a live-room listener and a main-page
 * listener as they appear, change and disappear. A singleton gets the current list from the server
 * with loadData, and push messages of chat type 145 (created) and 146 (ended) arrive through
 * onEventAsync. New packets wait in a pending queue until a one-second timer tick merges them into
 * a list sorted by level and then by add time. The same tick drops packets that have expired or
 * been grabbed out, and stops the timer once the list is empty. The shared collections are changed
 * under one lock. The class also wraps the server calls for packet info, detail, limits and
 * receiving, and caches each receive result by ts_id.
 */
package com.bralefen.redpacket.request;

import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatWorldRedPacket;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.bean.wallet.WorldRedPacketBean;
import com.bralefen.bean.wallet.WorldRedPacketExtBean;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.WorldRedPacketPreference;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.OriginalRequest;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.redpacket.request.limiting.Limiting;
import com.bralefen.redpacket.request.receiver.Receiver;
import com.bralefen.redpacket.request.user.RpUserBean;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Security;
import com.bralefen.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WorldRedPackageManager {
    public static boolean enabled = true;
    /**
     * Highest server time seen so far; syncServerTime only ever raises it.
     */
    public static AtomicLong maxTime = new AtomicLong();
    private static volatile WorldRedPackageManager instance;
    private static final Object lock = new Object();
    /**
     * Tick interval in milliseconds for the timer task built in scheduleTimer.
     */
    private long period = 1000;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Host uid of the room the live listener belongs to; packets are compared against it to decide
     * which events concern the current room. It is set to "" when that listener is cleared.
     */
    private String userId;
    private OnLiveWorldRedPacketListener liveListener;
    private OnMainWorldRedPacketListener mainListener;
    /**
     * Receive results keyed by ts_id, filled by saveReceiver and read by getReceiver.
     */
    private HashMap<String, Receiver> receivers = new HashMap<>();
    /**
     * Active packets in display order; only the timer tick and loadData change it, both while
     * holding lock.
     */
    private ArrayList<WorldRedPacketItemBean> items = new ArrayList<>();
    /**
     * Latest packet per host uid; an addItem for the same host replaces the earlier entry.
     */
    private HashMap<String, WorldRedPacketItemBean> itemsByHostUid = new HashMap<>();
    /**
     * ts_id values already taken in; onEventAsync uses it to ignore a repeated create push.
     */
    private HashSet<String> tsIds = new HashSet<>();
    /**
     * Hosts whose packet has ended; the tick drains an entry when it removes that host's packet.
     */
    private CopyOnWriteArrayList<String> grabbedHostUids = new CopyOnWriteArrayList<>();
    /**
     * Packets added since the last tick; the tick moves them into items and then empties this
     * queue.
     */
    private CopyOnWriteArrayList<WorldRedPacketItemBean> addedItems = new CopyOnWriteArrayList<>();
    /**
     * Orders packets by descending ext.level, then by descending addtime, so the highest level and
     * then the newest comes first. For example, levels 3 and 1 put the level 3 packet first, and
     * at equal level an addtime of 200 sorts before 100. A null item or null ext compares as
     * equal, which leaves it where the sort puts it.
     */
    private Comparator itemComparator = new Comparator<WorldRedPacketItemBean>() {
        @Override
        public int compare(WorldRedPacketItemBean lhs, WorldRedPacketItemBean rhs) {
            if (lhs != null && lhs.ext != null && rhs != null && rhs.ext != null) {
                if (lhs.ext.level < rhs.ext.level) {
                    return 1;
                } else if (lhs.ext.level > rhs.ext.level) {
                    return -1;
                } else if (lhs.ext.level == rhs.ext.level) {
                    if (lhs.addtime < rhs.addtime) {
                        return 1;
                    } else if (lhs.addtime > rhs.addtime) {
                        return -1;
                    } else {
                        return 0;
                    }
                } else {
                    return 0;
                }
            } else {
                return 0;
            }
        }
    };

    /**
     * Flags set by markKey and read by isKeyMarked; a key that was never marked reads as false.
     */
    private HashMap<String, Boolean> markedKeys = new HashMap<>();

    /**
     * Registers on the default bus when the instance is created; the chat bus is joined only when
     * registerChatBus is called.
     */
    private WorldRedPackageManager() {
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().register(this);
        }
    }

    /**
     * Keeps maxTime at the largest value passed in; an older or equal time leaves it unchanged.
     */
    public static void syncServerTime(long time) {
        if (maxTime.get() < time) {
            maxTime.set(time);
        }
    }

    // 解密后去掉首尾空白
    public static String decode(String key, String data) {
        // Security.decode receives data first and key second, the reverse of this method's order;
        // a null result is returned as is, without trimming.
        String result = Security.decode(data, key);
        return result != null ? result.trim() : result;
    }

    /**
     * Double-checked locking on the class object; the volatile field makes the built instance
     * visible to other threads before they skip the lock.
     */
    public static WorldRedPackageManager getInstance() {
        if (instance == null) {
            synchronized (WorldRedPackageManager.class) {
                if (instance == null) {
                    instance = new WorldRedPackageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true without further checks when the allow record is empty, when it is not from
     * today, when its stamp fails to parse, or when today's flag is "0". If today's flag is
     * anything else, or the record does not split into exactly two parts, the answer comes from
     * isPacketEnabled.
     */
    public static boolean isExemptUser(String isCatch) {
        String isShowLastMinutes = WorldRedPacketPreference.getAllowRecord(isCatch);
        if (TextUtils.isEmpty(isShowLastMinutes)) {
            return true;
        } else {
            // Records have the form "stamp-flag"; for example "T-0", with T a stamp from today,
            // returns true at once, while "T-1" falls through to isPacketEnabled.
            String[] datas = isShowLastMinutes.split("-");
            if (datas != null && datas.length == 2) {
                String time = datas[0];
                try {
                    if (TimeUtils.isToday(Long.parseLong(time))) {
                        String limitTime = datas[1];
                        if ("0".equals(limitTime)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
            }
        }
        return isPacketEnabled(isCatch);
    }

    /**
     * Reads the separate enable record of the same "stamp-flag" form. It returns true only for
     * today's record with flag "1", or when the stamp fails to parse, because the empty catch
     * falls through to the final return true.
     */
    private static boolean isPacketEnabled(String isCatch) {
        String isShowLastMinutes = WorldRedPacketPreference.getEnableRecord(isCatch);
        if (TextUtils.isEmpty(isShowLastMinutes)) {
            //  没有记录  不显示
            return false;
        } else {
            String[] datas = isShowLastMinutes.split("-");
            // Any record that does not split into exactly two parts counts as not enabled.
            if (datas != null && datas.length == 2) {
                String time = datas[0];
                try {
                    if (TimeUtils.isToday(Long.parseLong(time))) {
                        String limitTime = datas[1];
                        if ("1".equals(limitTime)) {
                        } else {
                            //  标记不为1  不显示
                            return false;
                        }
                    } else {
                        //  记录不是当天的  不显示
                        return false;
                    }
                } catch (Exception e) {
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Called from the push handler and from loadRedPacketById; the lock keeps this from
     * interleaving with a tick that is merging or draining addedItems.
     */
    private void addItem(WorldRedPacketItemBean itemBean, long sendTime) {
        synchronized (lock) {
            // init receives the server or push time the packet was sent with, before any listener
            // sees the item.
            itemBean.init(sendTime);
            // Queued instead of inserted into items; the next tick merges it in and replaces an
            // older packet from the same host.
            addedItems.add(itemBean);
            LivingLog.d("wzt-packet", "addList size:" + addedItems.size());
            if (itemBean.isShowMain()) {
                if (mainListener != null) {
                    mainListener.onShowMain(itemBean);
                }
            }
            // The index points at the new packet right away, so updateRedPacketFeedId and
            // addGrabbedItem find it before the tick merges it.
            itemsByHostUid.put(itemBean.hostuid, itemBean);
            // Remembered so that a second create push with this ts_id is dropped in onEventAsync.
            tsIds.add(itemBean.ts_id);
            if (liveListener != null) {
                liveListener.onUpdated(itemBean);
            }
            // Starts the tick if it was stopped because the list ran empty; while it is running
            // this does nothing.
            scheduleTimer();
        }
    }

    /**
     * Marks a host's packet as ended so that the next tick hides it. Hosts with no indexed packet,
     * and items that are null or have an empty hostuid, are ignored.
     */
    public void addGrabbedItem(WorldRedPacketItemBean itemBean) {
        synchronized (lock) {
            if (itemBean != null && !TextUtils.isEmpty(itemBean.hostuid)) {
                // 闪电红包结束后 要把闪电红包隐藏掉
                if (itemsByHostUid.containsKey(itemBean.hostuid)) {
                    // The list may hold the same host more than once; the tick removes one entry
                    // per match that it finds.
                    grabbedHostUids.add(itemBean.hostuid);
                }
            }
        }
    }

    /**
     * Posts a secured request for one packet's info by ts_id, with the f query value and platform
     * "1", and hands the parsed bean or the error number and message to the callback if there is
     * one. The async response hook is left empty.
     */
    public void requestRedPacketInfo(final String tsId, final WorldRedpacketInfoCallBack callback) {
        ModelRequestListener<WorldRedPacketItemBean> listener = new ModelRequestListener<WorldRedPacketItemBean>() {
            @Override
            public void onResponse(WorldRedPacketItemBean worldRedPacketItemBean) {
                if (callback != null) {
                    callback.onSuccess(worldRedPacketItemBean);
                }
            }

            @Override
            public void onAsyncResponse(WorldRedPacketItemBean worldRedPacketItemBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, WorldRedPacketItemBean extra) {
                if (callback != null) {
                    callback.onFailure(errno, msg);
                }
            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("f", "wuye_android");
        String requestUrl = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.INFO, param);
        HttpRequest<WorldRedPacketItemBean> request = new SecurityPostModelRequest<>(requestUrl, listener);
        request.addSecurityPostParameter("ts_id", tsId);
        request.addSecurityPostParameter("platform", "1");
        HttpClient.send(request);
    }

    /**
     * Sends an OriginalRequest with method 0 and an empty parameter map to the given url, and
     * passes the raw okhttp Response or the error number to the callback.
     */
    public void requestRedPacketCode(final String url, final WorldRedpacketCodeCallBack callback) {
        HashMap<String, String> param = new HashMap<>();
        ModelRequestListener listener = new ModelRequestListener<Response>() {
            @Override
            public void onResponse(Response response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onAsyncResponse(Response response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Response extra) {
                if (callback != null) {
                    callback.onFailure(errno);
                }
            }
        };
        HttpRequest request = new OriginalRequest(0, url, listener);
        request.setPostParameters(param);
        HttpClient.send(request);
    }

    /**
     * Posts a secured request for a packet's detail page at the given offset, for one sender and
     * ts_id, and forwards the RpUserBean or the error number.
     */
    public void requestRedPacketDetail(final String offset, final String sender, final String tsId, final WorldRedpacketDetailCallBack callback) {
        ModelRequestListener<RpUserBean> listener = new ModelRequestListener<RpUserBean>() {
            @Override
            public void onResponse(RpUserBean response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onAsyncResponse(RpUserBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, RpUserBean extra) {
                if (callback != null) {
                    callback.onFailure(errno);
                }
            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("f", "wuye_android");
        String requestUrl = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.DETAIL, param);
        HttpRequest<RpUserBean> request = new SecurityPostModelRequest<>(requestUrl, listener);
        request.addSecurityPostParameter("offset", offset);
        request.addSecurityPostParameter("sender", sender);
        request.addSecurityPostParameter("ts_id", tsId);
        request.addSecurityPostParameter("platform", "1");
        HttpClient.send(request);
    }

    /**
     * Asks the server for the packet limits of a host at the given guest level; the push handler
     * uses it to pass the result on to the live listener.
     */
    public void requestLimiting(final String levelGuest, final String hostUid, final WorldRedpacketLimitingCallBack callback) {
        ModelRequestListener<Limiting> listener = new ModelRequestListener<Limiting>() {
            @Override
            public void onResponse(Limiting response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onAsyncResponse(Limiting response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Limiting extra) {
                if (callback != null) {
                    callback.onFailure(errno);
                }
            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("f", "wuye_android");
        String requestUrl = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.LIMITING, param);
        HttpRequest<Limiting> request = new SecurityPostModelRequest<>(requestUrl, listener);
        request.addSecurityPostParameter("guest_level", levelGuest);
        request.addSecurityPostParameter("hostuid", hostUid);
        request.addSecurityPostParameter("platform", "1");
        HttpClient.send(request);
    }

    /**
     * worldRedPacketItemBean must not be null, because its fields are read to build the parameters
     * before the request is sent.
     */
    public void requestReceive(final String captcha, final String password, final String cryptCode, final WorldRedPacketItemBean worldRedPacketItemBean, final WorldRedpacketReceiverCallBack callback) {
        ModelRequestListener<Receiver> listener = new ModelRequestListener<Receiver>() {
            @Override
            public void onResponse(Receiver receiver) {
                // A successful result is cached under the ts_id the server returned, with
                // catchReceiver set to 2.
                saveReceiver(receiver.ts_id, receiver, 2);
                if (callback != null) {
                    callback.onSuccess(receiver);
                }
            }

            @Override
            public void onAsyncResponse(Receiver receiver) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, Receiver extra) {
                // For error numbers 4101 and 4104 a placeholder Receiver that carries the server
                // message is cached under the item's ts_id with catchReceiver 1; other errors
                // cache nothing.
                if (errno == 4101 || errno == 4104) {
                    Receiver receiver = new Receiver();
                    receiver.comment = msg;
                    saveReceiver(worldRedPacketItemBean.ts_id, receiver, 1);
                }
                if (callback != null) {
                    callback.onFailure(errno, msg);
                }
            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("f", "wuye_android");
        String requestUrl = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.RECEIVE, param);
        HttpRequest<Receiver> request = new SecurityPostModelRequest<>(requestUrl, listener);
        request.addSecurityPostParameter("captcha", captcha);
        request.addSecurityPostParameter("dcsn", worldRedPacketItemBean.dcsn);
        request.addSecurityPostParameter("feedid", worldRedPacketItemBean.feedid);
        request.addSecurityPostParameter("password", password);
        request.addSecurityPostParameter("sender", worldRedPacketItemBean.sender);
        request.addSecurityPostParameter("ts_id", worldRedPacketItemBean.ts_id);
        request.addSecurityPostParameter("hostuid", worldRedPacketItemBean.hostuid);
        // crypt_code is sent only when it is non-empty.
        if (!TextUtils.isEmpty(cryptCode)) {
            request.addSecurityPostParameter("crypt_code", cryptCode);
        }
        request.addSecurityPostParameter("platform", "1");
        HttpClient.send(request);
    }

    public void markKey(String key) {
        markedKeys.put(key, true);
    }

    /**
     * Binds the room listener together with the host uid that decides which packets are the
     * current room's.
     */
    public void setLiveListener(String userId, OnLiveWorldRedPacketListener listener) {
        this.userId = userId;
        this.liveListener = listener;
    }

    /** The name the watch page registers by; the same as setLiveListener. */
    public void setListener(String userId, OnLiveWorldRedPacketListener listener) {
        setLiveListener(userId, listener);
    }

    /** A room is left: its listener no longer hears of packets. */
    public void clear() {
        setLiveListener("", null);
    }

    /** Loads the packets running now from the first page; the tick starts when there are any. */
    public void start() {
        loadData("0");
    }

    public void setMainListener(OnMainWorldRedPacketListener mainWorldRedPacketListener) {
        mainListener = mainWorldRedPacketListener;
    }

    /**
     * Builds the timer only when none exists, so repeated calls while it runs add no second task.
     * The task starts at once and repeats every period milliseconds until cancelTimer runs.
     */
    public void scheduleTimer() {
        if (timer == null) {
            timer = new ShadowTimer("\u200bcom.bralefen.redpacket.request.WorldRedPackageManager");
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    synchronized (lock) {
                        // loadData may set items to null when the server list is missing, so the
                        // tick restores an empty list before using it.
                        if (items == null) {
                            items = new ArrayList<>();
                        }

                        // Merges pending packets in queue order, so two pending packets from the
                        // same host leave only the later one in items.
                        if (addedItems != null && addedItems.size() > 0) {
                            for (int i = 0; i < addedItems.size(); i++) {
                                WorldRedPacketItemBean addedItem = addedItems.get(i);
                                // Walks backwards so that removing a match does not shift entries
                                // that are still to be checked.
                                for (int j = items.size() - 1; j >= 0; j--) {
                                    WorldRedPacketItemBean existItem = items.get(j);
                                    if (TextUtils.equals(addedItem.hostuid, existItem.hostuid)) {
                                        // 此条闪电红包是对刚刚收到的闪电红包的更新 删除以前的闪电红包
                                        items.remove(existItem);
                                        // 更新主页市场闪电红包信息
                                        if (mainListener != null) {
                                            mainListener.onRemoved(existItem);
                                        }
                                    }
                                }
                                // The sort that follows places the new packet.
                                items.add(addedItem);
                            }
                            // Safe to empty here because addItem also holds lock and cannot queue
                            // anything between the merge and this clear.
                            addedItems.clear();
                            Collections.sort(items, itemComparator);
                        }

                        if (items.size() > 0) {
                            // Iterates from the end because entries are removed inside the loop.
                            for (int i = items.size() - 1; i >= 0; i--) {
                                WorldRedPacketItemBean itemBean = items.get(i);
                                itemBean.updateModTime();
                                // updateModTime runs first so that isExpire and the open-time
                                // checks below see this tick's state.
                                if (itemBean.isExpire()) {
                                    // 已过期 移除闪电红包
                                    items.remove(itemBean);
                                    itemsByHostUid.remove(itemBean.hostuid);
                                    if (grabbedHostUids != null) {
                                        grabbedHostUids.remove(itemBean.hostuid);
                                    }
                                    if (liveListener != null) {
                                        // onExpired goes only to the listener whose room host owns
                                        // the packet, while the main listener hears of every
                                        // removal.
                                        if (TextUtils.equals(userId, itemBean.hostuid)) {
                                            liveListener.onExpired(itemBean);
                                        }
                                    }
                                    // 更新主页市场闪电红包信息
                                    if (mainListener != null) {
                                        LivingLog.d("chenxi-packet", "有过期的了, expired mUserId:" + userId + ", itemBean.hostuid:" + itemBean.hostuid);
                                        mainListener.onRemoved(itemBean);
                                    }
                                } else {
                                    boolean clean = false;
                                    // A packet marked as grabbed is removed with status 2, and its
                                    // entry in grabbedHostUids is removed at index j, which stays
                                    // valid because the scan runs backwards.
                                    if (grabbedHostUids != null && grabbedHostUids.size() > 0) {
                                        for (int j = grabbedHostUids.size() - 1; j >= 0; j--) {
                                            if (TextUtils.equals(itemBean.hostuid, grabbedHostUids.get(j))) {
                                                // 闪电红包已抢完 把这个闪电红包隐藏掉
                                                // 并且从抢完的闪电红包链表中删除
                                                items.remove(itemBean);
                                                itemsByHostUid.remove(itemBean.hostuid);
                                                grabbedHostUids.remove(j);
                                                itemBean.status = 2;
                                                clean = true;
                                                if (liveListener != null) {
                                                    if (TextUtils.equals(userId, itemBean.hostuid)) {
                                                        liveListener.onExpired(itemBean);
                                                    }
                                                }
                                                // 更新主页市场闪电红包信息
                                                if (mainListener != null) {
                                                    LivingLog.d("chenxi-packet", "有抢完的了, expired mUserId:" + userId + ", itemBean.hostuid:" + itemBean.hostuid);
                                                    mainListener.onRemoved(itemBean);
                                                }
                                            }
                                        }
                                        // 找到抢完的闪电红包 不再进行ui操作
                                        if (clean) {
                                            // Skips the fly-screen and countdown notifications for
                                            // a packet removed on this tick.
                                            continue;
                                        }
                                    }
                                    // Fly-screen sends are reported for packets of any host, while
                                    // the countdown calls below are only for the current room's
                                    // host.
                                    boolean sendFly = itemBean.isSendFlyWorldRedPacket();
                                    if (liveListener != null) {
                                        if (sendFly) {
                                            // 发送飞屏
                                            liveListener.onSendFly(itemBean);
                                        }
                                        // 当前主播的闪电红包 做倒计时通知ui处理
                                        if (TextUtils.equals(userId, itemBean.hostuid)) {
                                            long openTimeOffset = itemBean.getOpenTimeOffset();
                                            // Offsets are passed on while they are -5 or higher;
                                            // for example -3 is reported and -6 is not.
                                            if (openTimeOffset >= -5) {
                                                liveListener.onOpenTimeOffset(openTimeOffset, itemBean.ts_id);
                                            }
                                            boolean openNext5Minutes = itemBean.openNext5Minutes();
                                            if (openNext5Minutes) {
                                                liveListener.onOpenNext5Minutes(openNext5Minutes);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // With no packets left the timer stops; the next addItem or non-empty
                            // loadData starts a fresh one.
                            cancelTimer();
                        }
                    }
                }
            };
            timer.schedule(timerTask, 0, period);
        }
    }

    /**
     * Receives chat events from whichever bus this object is registered on; with BACKGROUND mode,
     * EventBus delivers them off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(final BaseChat chat) {
        if (chat == null) {
            return;
        }
        // Type 145 adds a new packet, type 146 marks a packet as ended, and every other chat type
        // is ignored.
        switch (chat.type) {
            // 创建闪电红包
            case 145:
                if (chat instanceof ChatWorldRedPacket) {
                    final ChatWorldRedPacket created = (ChatWorldRedPacket) chat;
                    if (created.worldRedPacket == null) {
                        return;
                    }
                    LivingLog.d("wzt-chat", "onPush Event, time:" + chat.time + ", packet:" + created.worldRedPacket);
                    LivingLog.i("wzt-chat, create world red packet:" + created.worldRedPacket);
                    if (TextUtils.isEmpty(created.worldRedPacket.ts_id)) {
                        return;
                    }
                    // Drops a create push whose ts_id was already taken in by loadData or an
                    // earlier push.
                    if (tsIds.contains(created.worldRedPacket.ts_id)) {
                        return;
                    }
                    // The push time is used as the send time for init.
                    addItem(created.worldRedPacket, chat.time);
                    // When the new packet belongs to the room being watched, a limit request is
                    // sent after a random delay of 0 to 9 seconds; nextInt(10) times 1000 gives 0
                    // to 9000 ms.
                    if (mainListener != null && !TextUtils.isEmpty(userId)) {
                        if (userId.equals(created.worldRedPacket.hostuid)) {
                            Random random = new Random();
                            int randomTime = random.nextInt(10);
                            ThreadUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again after the delay because the room or listener
                                    // may have changed in the meantime.
                                    if (mainListener != null && !TextUtils.isEmpty(userId) && userId.equals(created.worldRedPacket.hostuid)) {
                                        requestLimiting("" + UserUtilsLite.getUserLevel(), userId, new WorldRedpacketLimitingCallBack() {

                                            @Override
                                            public void onFailure(int errorCode) {
                                            }

                                            @Override
                                            public void onSuccess(Limiting limiting) {
                                                if (limiting != null && liveListener != null) {
                                                    liveListener.onLimiting(limiting.world_redpacket);
                                                }
                                            }
                                        });
                                    }
                                }
                            }, randomTime * 1000);
                        }
                    }
                }
                break;
            // 闪电红包结束
            case 146:
                if (chat instanceof ChatWorldRedPacket) {
                    ChatWorldRedPacket end = (ChatWorldRedPacket) chat;
                    if (end.worldRedPacket == null) {
                        return;
                    }
                    LivingLog.d("wzt-chat", "end world red packet:" + end.worldRedPacket);
                    LivingLog.i("wzt-chat, end world red packet:" + end.worldRedPacket);
                    // The ended packet is not removed here; it is flagged so that the next tick
                    // removes it and notifies the listeners.
                    addGrabbedItem(end.worldRedPacket);
                    if (liveListener != null) {
                        liveListener.onUpdated(end.worldRedPacket);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void clearReceivers() {
        if (receivers != null) {
            receivers.clear();
        }
    }

    /**
     * Both are nulled so that scheduleTimer builds a new timer later; Timer.cancel may be called
     * from inside the running task.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Fetches one packet when the index has none for a host. The sendTime value is posted as the
     * ts_id parameter, the given feedId is set on the result, and the packet is added with the
     * server's time; failures are ignored.
     */
    public void loadRedPacketById(final long sendTime, final String feedId) {
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (json != null) {
                    long time = json.optLong("time");
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject != null) {
                        WorldRedPacketItemBean itemBean = JSONUtils.fromJson(WorldRedPacketItemBean.class, jsonObject.toString());
                        if (itemBean != null) {
                            LivingLog.d("wzt-packet", "getWorldRedPacketById,  time:" + time + ", packet:" + itemBean);
                            itemBean.feedid = feedId;
                            addItem(itemBean, time);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject extra) {

            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("f", "wuye_android");
        String requestUrl = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.GET_BY_ID, param);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(requestUrl, listener);
        request.addSecurityPostParameter("ts_id", String.valueOf(sendTime));
        HttpClient.send(request);
    }

    /**
     * A sendTime of zero or more attaches a feed id to the host's packet, or reloads the packet
     * when it is unknown and sendTime is positive; a sendTime of 0 for an unknown host does
     * nothing. A negative sendTime marks the host's packet as grabbed.
     */
    public void updateRedPacketFeedId(long sendTime, String hostuid, String feedId) {
        synchronized (lock) {
            if (sendTime >= 0) {
                boolean needReget = true;
                if (itemsByHostUid != null && itemsByHostUid.size() > 0) {
                    WorldRedPacketItemBean itemBean = itemsByHostUid.get(hostuid);
                    if (itemBean != null) {
                        itemBean.feedid = feedId;
                        needReget = false;
                        if (liveListener != null) {
                            liveListener.onUpdated(itemBean);
                        }
                    }
                }
                // loadRedPacketById runs while lock is held, but it only sends the request; the
                // response calls addItem later, on its own.
                if (needReget && sendTime > 0) {
                    // 本地没有从itemsByHostUid里找到该闪电红包 向服务器重新获取该闪电红包信息
                    loadRedPacketById(sendTime, feedId);
                }
            } else {
                // 把该主播的闪电红包标记为抢完 由定时任务删除
                if (itemsByHostUid.containsKey(hostuid)) {
                    // Only hosts with an indexed packet are marked, and the tick removes the
                    // packet.
                    grabbedHostUids.add(hostuid);
                }
                if (liveListener != null) {
                    // The live listener is sent null here, so implementations must accept a null
                    // item.
                    liveListener.onUpdated(null);
                }
            }
        }
    }

    /**
     * Joins the chat bus so that onEventAsync also gets packet pushes from it; calling it again
     * has no effect once registered.
     */
    public void registerChatBus() {
        if (!EventBusManager.getInstance().getChatBus().isRegistered(this)) {
            EventBusManager.getInstance().getChatBus().register(this);
        }
    }

    public boolean isKeyMarked(String key) {
        Boolean result = markedKeys.get(key);
        if (result != null) {
            return result.booleanValue();
        }
        return false;
    }

    /**
     * Returns the cached receive result for the ts_id, or null if none was saved.
     */
    public Receiver getReceiver(String tsId) {
        Receiver receiver = receivers.get(tsId);
        if (receiver != null) {
            return receiver;
        } else {
            return null;
        }
    }

    /**
     * Replaces the local state with the server's list for the given offset; start passes "0".
     */
    public void loadData(final String offset) {
        LivingLog.d("wzt-packet", "try load data==========");
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                if (json != null) {
                    long time = json.optLong("time");
                    JSONObject jsonObject = json.optJSONObject("data");
                    if (jsonObject != null) {
                        WorldRedPacketBean worldRedPacketBean = JSONUtils.fromJson(WorldRedPacketBean.class, jsonObject.toString());
                        if (worldRedPacketBean != null) {
                            synchronized (lock) {
                                // The list replaces items wholesale, while pending addedItems stay
                                // queued and are merged on the next tick.
                                items = worldRedPacketBean.redpacket_list;
                                itemsByHostUid.clear();
                                tsIds.clear();
                                // Each packet is initialized with the response time and indexed
                                // the same way addItem does it, but without the live-listener
                                // call.
                                if (items != null && items.size() > 0) {
                                    for (int i = 0; i < items.size(); i++) {
                                        WorldRedPacketItemBean itemBean = items.get(i);
                                        LivingLog.d("wzt-packet", "loadData, time:" + time + ", bean:" + itemBean);
                                        itemBean.init(time);
                                        if (itemBean.isShowMain()) {
                                            if (mainListener != null) {
                                                mainListener.onShowMain(itemBean);
                                            }
                                        }
                                        itemsByHostUid.put(itemBean.hostuid, itemBean);
                                        tsIds.add(itemBean.ts_id);
                                    }
                                    // The timer starts only for a non-empty list; an empty or
                                    // missing list leaves any running tick to find nothing and
                                    // stop.
                                    scheduleTimer();
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
            }
        };
        Map<String, String> param = new HashMap<>();
        param.put("f", "wuye_android");
        String requestUrl = HttpUtils.buildUrl(HttpConstant.WorldRedPackage.LIST, param);
        HttpRequest<JSONObject> request = new SecurityPostJsonRequest(requestUrl, listener);
        request.addSecurityPostParameter("offset", offset);
        HttpClient.send(request);
    }

    /**
     * Unregisters from the default bus, stops the tick, empties all packet state, marked keys and
     * both listeners. The receiver cache is left as is; clearReceivers empties it.
     */
    public void release() {
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(this);
        }
        cancelTimer();
        grabbedHostUids.clear();
        addedItems.clear();
        if (items != null) {
            items.clear();
        }
        itemsByHostUid.clear();
        tsIds.clear();
        markedKeys.clear();
        setMainListener(null);
        setLiveListener("", null);
    }

    /**
     * Stores the result with its catchReceiver flag and replaces any earlier entry for the ts_id;
     * requestReceive uses 2 for success and 1 for a failure placeholder.
     */
    public void saveReceiver(String tsId, Receiver reciever, int saveReciever) {
        reciever.catchReceiver = (saveReciever);
        receivers.put(tsId, reciever);
    }

    /**
     * Room-level callbacks, made from the timer thread or from event and response threads while
     * lock may be held. onExpired and the countdown calls come only for the packet of the host set
     * in setLiveListener.
     */
    public interface OnLiveWorldRedPacketListener {
        void onUpdated(WorldRedPacketItemBean feedData);
        void onExpired(WorldRedPacketItemBean itemBean);
        void onSendFly(WorldRedPacketItemBean feedData);
        void onOpenNext5Minutes(boolean opneNext5Minutes);
        void onLimiting(GetPocketWorldRedPKGBean pocketWorldRedPKGBeans);
        void onOpenTimeOffset(long offset, String ts_id);
    }

    /**
     * Market-level callbacks: onShowMain when an added or loaded packet reports isShowMain, and
     * onRemoved when a packet is replaced by a newer one from its host, expires or is grabbed out.
     */
    public interface OnMainWorldRedPacketListener {
        void onShowMain(WorldRedPacketItemBean feedData);
        void onRemoved(WorldRedPacketItemBean itemBean);
    }

    /**
     * The success path hands back the raw okhttp Response from requestRedPacketCode.
     */
    public interface WorldRedpacketCodeCallBack {
        void onFailure(int errorCode);

        void onSuccess(Response response);
    }

    public interface WorldRedpacketInfoCallBack {
        void onSuccess(WorldRedPacketItemBean worldRedPacketItemBean);

        void onFailure(int errorCode, String msg);
    }

    public interface WorldRedpacketDetailCallBack {
        void onFailure(int errorCode);

        void onSuccess(RpUserBean response);
    }

    public interface WorldRedpacketLimitingCallBack {
        void onFailure(int errorCode);

        void onSuccess(Limiting limiting);
    }

    public interface WorldRedpacketReceiverCallBack {
        void onSuccess(Receiver receiver);

        void onFailure(int errorCode, String msg);
    }
}
