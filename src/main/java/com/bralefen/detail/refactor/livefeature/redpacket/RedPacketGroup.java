/*
 * Coordinates two kinds of red packet in a live room: a Renqi packet driven by chat events and a
 * server check, and a world packet driven by WorldRedPackageManager callbacks. init wires the
 * views and click listeners, setFeedId, setAnchor and setListener supply context, and start
 * subscribes liveListener for the feed. Renqi updates flow from updateFromChat or
 * setCurrentRedPacket into updateLiveRedPacket and then updateRedPacketState, which drives the
 * countdown timer, the subscript group, the gift container and PackageManager dialogs. onUpdated,
 * onExpired and onOpenTimeOffset post their work to the UI thread, and release stops the timer and
 * unregisters the listener.
 */
package com.bralefen.detail.refactor.livefeature.redpacket;

import android.view.View;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.engine.logfile.LogManager;
import com.bralefen.XpackConfig;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatRenqiRedPacket;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.Comment.OpenShareRedPacketListener;
import com.bralefen.detail.Comment.PackageManager;
import com.bralefen.dialog.CustomDialogV2;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.view.ActivitySubscriptView;
import com.bralefen.lashou.view.ActivitySubscriptViewPager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.redpacket.request.receiver.Receiver;
import com.bralefen.redpacket.ui.WorldRedPackageDialog;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.WatchSubscriptViewGroup;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RedPacketGroup implements WeakHandler.IHandler, OpenShareRedPacketListener {
    /**
     * Callbacks to the hosting screen; onRedPacketAction carries either a world packet or a Renqi
     * packet, and from this class isFromChat is true only when notifyCurrentPacket reports the
     * Renqi one.
     */
    public interface OnRedPacketListener {
        void onAnchorUpdated(AuchorBean bean);

        void onCountdownFinished();

        void onWorldPacketChanged(WorldRedPacketItemBean bean);

        void onWorldPacketOpen();

        void onRedPacketAction(boolean isFromViewer, String feedId, WorldRedPacketItemBean worldPacket, RenqiRedPacketInfo redPacketInfo, boolean isFromChat);

        void onDialogDismissed();
    }

    private ActivitySubscriptView subscriptView;
    private WatchSubscriptViewGroup watchGroup;
    private PackageManager packageManager;
    /**
     * Handler on the main looper; message 256 is the delayed auto-dismiss of the Renqi prompt,
     * sent in updateFromChat and removed once the packet is opened.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    /**
     * The single countdown or confirm dialog for world packets; a showing instance is dismissed
     * before a new one replaces it.
     */
    private CustomDialogV2 dialog;
    private ChipGiftAnimationContainer giftContainer;
    private Activity activity;

    /**
     * Current Renqi packet; its status (1 countdown, 2 open, 20 result, 0 ended) picks the
     * branches below, and the countdown timer decrements its leftTime in place.
     */
    private RenqiRedPacketInfo redPacketInfo;
    private WorldRedPacketItemBean worldPacket;
    /**
     * Pool info needed by showWorldPacketDialog, which does nothing while this is null; set by
     * setPocketInfo or onLimiting.
     */
    private GetPocketWorldRedPKGBean pocketInfo;

    /**
     * When true, updateFromChat does not auto-show the countdown prompt; set by setVisible and
     * onOrientationChanged.
     */
    private boolean suppressPopup;
    /**
     * A second gate on the same auto prompt, set independently through setSuppressAutoOpen.
     */
    private boolean suppressAutoOpen;

    private String feedId;
    private AuchorBean anchor;
    private boolean inFiveMinutes;
    private OnRedPacketListener listener;
    private WorldRedPackageDialog worldPacketDialog;

    // 记录每个key是否已回调过倒计时结束, 避免重复回调
    private HashMap<String, Boolean> packetStates = new HashMap<>();

    /**
     * Receives world packet events for the subscribed feed; the callbacks that touch views or
     * packetStates post their work to the UI thread first.
     */
    private WorldRedPackageManager.OnLiveWorldRedPacketListener liveListener = new WorldRedPackageManager.OnLiveWorldRedPacketListener() {
        @Override
        public void onSendFly(WorldRedPacketItemBean packet) {
            if (listener != null) {
                listener.onWorldPacketChanged(packet);
            }
        }

        @Override
        public void onOpenNext5Minutes(boolean inFiveMinutes) {
            RedPacketGroup.this.inFiveMinutes = inFiveMinutes;

            //已到达5分钟内, 刷新
            if (RedPacketGroup.this.inFiveMinutes && worldPacketDialog != null
                    && worldPacket != null && !worldPacket.has5min) {
                // has5min makes the tip refresh happen once per packet object; a later call inside
                // the five minutes sees the flag and skips.
                worldPacket.has5min = true;
                worldPacketDialog.refreshTip(RedPacketGroup.this.inFiveMinutes, worldPacket);
            }
        }

        @Override
        public void onLimiting(GetPocketWorldRedPKGBean poolInfo) {
            RedPacketGroup.this.pocketInfo = poolInfo;
        }

        @Override
        public void onUpdated(WorldRedPacketItemBean packet) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateWorldPacket(packet);
                }
            });
        }

        @Override
        public void onExpired(WorldRedPacketItemBean packet) {
            //无效的feedid, 或非同一feedid
            if (packet == null || TextUtils.isEmpty(feedId) || !feedId.equals(packet.feedid)) return;
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateWorldPacket(packet);
                }
            });
        }

        @Override
        public void onOpenTimeOffset(long openTimeOffset, String key) {
            ThreadHelper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An offset at or below zero means the packet can be opened; packetStates
                    // makes onCountdownFinished fire once per key while the callback keeps
                    // arriving, e.g. offsets 0, -1, -2 for one key notify only on the first,
                    // though the tip text is set each time.
                    if (openTimeOffset <= 0) {
                        Boolean isZero = packetStates.get(key);

                        if (isZero == null || !isZero) {
                            if (listener != null) {
                                listener.onCountdownFinished();
                            }
                        }

                        packetStates.put(key, true);
                        subscriptView.setTipText(StringUtils.getString(R.string.c2e));
                    } else {
                        subscriptView.setTipText(StringUtils.getString(R.string.c2i, TimeUtils.formatDuration(openTimeOffset)));
                    }
                }
            });
        }
    };

    /**
     * Hands a Renqi packet to the PackageManager prompt; opening it from there cancels the pending
     * 256 auto-dismiss so the dialog is not closed under the user.
     */
    private void enqueueRedPacket(RenqiRedPacketInfo redPacketInfo) {
        if (packageManager != null) {
            packageManager.showRedPacketPrompt(redPacketInfo, new OpenShareRedPacketListener() {
                @Override
                public void onPacketInvalid(String tsId) {
                }

                @Override
                public void onPacketOpened(String tsId) {
                    handler.removeMessages(256);
                }
            });
        }
    }

    /**
     * Applies a Renqi state to the views. localState can differ from the packet's own status (the
     * server check passes 20 for an open packet already drawn); values other than 0, 1, 2 and 20
     * do nothing.
     */
    private void updateRedPacketState(int localState, RenqiRedPacketInfo redPacketInfo) {
        LivingLog.logDebug("rp_dev", "redpacket--updateRenqiRedPacketCore  localState:" + localState);
        switch (localState) {
            case 0: //倒计时结束
                watchGroup.clear();
                giftContainer.endShareRedPacket();
                // Clearing the current packet lets setCurrentRedPacket accept a new one and makes
                // later ticks and notifyCurrentPacket see nothing.
                this.redPacketInfo = null;
                break;
            case 1://红包倒计时
                // Starts a fresh one-second timer for this countdown.
                startCountdown();
                if (packageManager != null) {
                    packageManager.updateDialogStatus(redPacketInfo.queueNum);
                }
                watchGroup.updatePacket(redPacketInfo, false, false);
                break;
            case 2://可开抢/可开启
                stopCountdown();
                // this.redPacketInfo may still be the previous packet here, since updateFromChat
                // assigns the new one only after this call returns; a prompt left from its
                // countdown is closed.
                if (this.redPacketInfo != null && this.redPacketInfo.status == 1) {
                    //当前红包还在倒计时状态时关闭弹框
                    if (packageManager != null)
                        packageManager.dismissRedPacketDialog();
                }
                watchGroup.updatePacket(redPacketInfo, false, true);
                // The rain in the gift container starts only for logged-in users; a click without
                // a token just leads to login.
                if (UserUtilsLite.hasToken()) {
                    giftContainer.shareRedPacket(redPacketInfo);
                }
                break;
            case 20://result 已经开过了，有结果
                if (packageManager != null) {
                    packageManager.updateDialogStatus(redPacketInfo.queueNum);
                }
                watchGroup.updatePacket(redPacketInfo, false, true);
                break;
        }
    }

    /**
     * Shared by startCountdown and stopCountdown; both are nulled on stop, so each start builds a
     * new Timer and TimerTask, as a cancelled Timer cannot be scheduled again.
     */
    private TimerTask timerTask;
    private Timer timer;

    private void startCountdown() {
        // Stopping first nulls timer, so the null check below always passes and two timers never
        // tick at once.
        stopCountdown();
        if (timer == null) {
            timer = new ShadowTimer("\u200bcom.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup");
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Ticks run on the timer thread; the work is posted to the UI thread so
                    // leftTime and the views change there.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads redPacketInfo at each tick, so it follows whichever packet is
                            // current; while the status is not 1 a tick does nothing and the timer
                            // keeps running.
                            if (redPacketInfo != null && redPacketInfo.status == 1) {
                                // Example: leftTime 2 ticks to 1, then to 0, which closes the
                                // prompt, and the next tick finds 0 and stops the timer.
                                if (redPacketInfo.leftTime > 0) {
                                    redPacketInfo.leftTime -= 1L;
                                    if (subscriptView != null) {
                                        subscriptView.setCountdown(redPacketInfo.leftTime);
                                    }
                                    if (packageManager != null) {
                                        packageManager.updateRemainingTime(redPacketInfo.leftTime);
                                    }
                                    //倒计时结束时关闭弹框
                                    if (redPacketInfo.leftTime <= 0) {
                                        if (packageManager != null) {
                                            packageManager.dismissRedPacketDialog();
                                        }
                                    }

                                } else {
                                    stopCountdown();
                                }
                            }
                        }
                    });
                }
            };
        }
        // First tick at once, then every 1000 ms.
        timer.schedule(timerTask, 0, 1000);
    }

    private void stopCountdown() {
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
     * Click on the falling rain in the gift container, hence directMarquee false.
     */
    private void clickRedPacket(Activity activity, RenqiRedPacketInfo info) {
        onClickRedPacket(activity, info, false);
    }

    /**
     * directMarquee 为 true 时表示来自角标的点击
     */
    public void onClickRedPacket(Activity activity, RenqiRedPacketInfo info, boolean directMarquee) {
        // Without a token the user is sent to login and nothing else happens.
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
            return;
        }
        if (info != null) {
            LivingLog.logDebug("rp_dev", "redpacket---onClickRedPacket-fromSubscript:" + directMarquee
                    + ",click-redpacket tsid:" + info.tsId + ",click-redpacket status:" + info.status + ",current-redpacket tsid:" + (redPacketInfo != null ? redPacketInfo.tsId : "") + ",current-redpacket status:" + (redPacketInfo != null ? redPacketInfo.status : ""));
            // Rain click: grabs in states 2 and 20 using the clicked packet, not redPacketInfo,
            // and ignores a countdown packet; it reads the anchor uid, so setAnchor must have run.
            if (!directMarquee) {
                if (info.status == 2 || info.status == 20) {
                    //以点击的红包为准
                    packageManager.grabRedPacket(info, anchor.getUid(), feedId, this);
                }
            } else {
                // Subscript click: state 2 shows a toast pointing to the rain, state 1 reopens the
                // countdown prompt, state 20 opens the result through grabRedPacket; a null info
                // does nothing.
                if (info.status == 2) {//可开抢状态
                    ToastUtils.showToast(BaseApplication.getContext(), "点击直播间飘落的红包雨抢红包");
                } else if (info.status == 1) {//倒计时状态
                    enqueueRedPacket(info);
                } else if (info.status == 20) {//结果状态
                    packageManager.grabRedPacket(info, anchor.getUid(), feedId, this);
                }
            }
        }
    }

    /**
     * Does nothing until init has stored an activity. With a positive open offset it shows a
     * countdown dialog; otherwise a user who has not caught this packet and is not exempt gets a
     * dialog instead, and only the remaining cases notify onWorldPacketOpen and open the world
     * dialog.
     */
    public void onClickWorldRedPacket(final Activity activity) {
        if (this.activity == null) return;
        if (!UserUtilsLite.hasToken()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
            return;
        }
        if (worldPacket != null) {
            long openTimeOffset = worldPacket.getOpenTimeOffset();
            EventAgentWrapper.yearbag_click(AppEnvLite.getContext());
            //计时弹框
            if (openTimeOffset > 0) {
                // Only one dialog is kept; a showing one is closed before being replaced.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = new CustomDialogV2(activity);
                dialog.setMessage(StringUtils.getString(R.string.c2y, "" + openTimeOffset));
                dialog.setPositiveButton(StringUtils.getString(R.string.c2r));
                dialog.setNegativeButton(StringUtils.getString(R.string.c2x));
                dialog.setDismissListener(new CustomDialogV2.DismissListener() {
                    @Override
                    public void onDismiss(Object obj) {

                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onPositive() {
                        // Confirming forwards the world packet to the host through
                        // onRedPacketAction with isFromChat false.
                        if (listener != null) {
                            listener.onRedPacketAction(false, "", worldPacket, null, false);
                        }
                    }
                });
                dialog.show();
            } else {//否则领取红包
                Receiver receiver = WorldRedPackageManager.getInstance().getReceiver(worldPacket.ts_id);
                // A missing receiver or a catchReceiver of 0 counts as not yet caught.
                if (receiver == null || receiver.catchReceiver == 0) {//未抢过
                    if (!WorldRedPackageManager.isExemptUser(UserUtilsLite.getUserId())) {
                        //未抢过红包弹框
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        dialog = new CustomDialogV2(activity);
                        dialog.setMessage(StringUtils.getString(R.string.c2c));
                        dialog.setPositiveButton(StringUtils.getString(R.string.c2s));
                        dialog.setNegativeButton(StringUtils.getString(R.string.c31));
                        dialog.setDismissListener(new CustomDialogV2.DismissListener() {
                            @Override
                            public void onDismiss(Object obj) {

                            }

                            @Override
                            public void onNegative() {

                            }

                            @Override
                            public void onPositive() {
                                if (listener != null) {
                                    listener.onRedPacketAction(false, "", worldPacket, null, false);
                                }
                            }
                        });
                        dialog.show();
                        // The return keeps the world dialog closed for this user; exempt users
                        // fall through and open it.
                        return;
                    }
                }
                if (listener != null) {
                    listener.onWorldPacketOpen();
                }
                showWorldPacketDialog();
            }
        }
    }


    public void clearPendingPackage() {
        if (packageManager != null) {
            packageManager.dismissDialogs();
        }
    }

    /**
     * Only forgets the Renqi packet; timer, views and dialogs stay as they are, and the next
     * setCurrentRedPacket is accepted.
     */
    public void clearRedPacketInfo() {
        this.redPacketInfo = null;
    }

    /**
     * Passes enabled unchanged to PackageManager.onOrientationChanged.
     */
    public void setQueueEnabled(boolean enabled) {
        if (packageManager != null) {
            packageManager.onOrientationChanged(enabled);
        }
    }

    /**
     * Forgets both packets and the room context; an empty feedId makes onExpired ignore every
     * packet and makes a pending check response for an earlier non-empty feed drop out. The
     * countdown timer is left to release.
     */
    public void reset() {
        redPacketInfo = null;
        worldPacket = null;
        pocketInfo = null;
        feedId = "";
        anchor = null;
        dismissDialogs();
    }


    /**
     * Closes each dialog this class can have open: the PackageManager prompt, the world countdown
     * dialog, and the world dialog with its detail view.
     */
    public void dismissDialogs() {
        if (packageManager != null) {
            packageManager.dismissRedPacketDialog();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (worldPacketDialog != null) {
            worldPacketDialog.dismissIfShowing();
            worldPacketDialog.dismissDetailDialog();
        }
    }

    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
    }

    public void setSuppressPopup(boolean suppress) {
        this.suppressPopup = suppress;
    }

    /** The room's red packets show, or are kept out of sight (their entry hidden, no popups, dialogs closed). */
    public void setVisible(boolean visible) {
        setSuppressPopup(!visible);
        if (subscriptView != null) {
            subscriptView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (!visible) {
            dismissDialogs();
        }
    }

    /** In landscape no red packet pops up over the video. */
    public void onOrientationChanged(boolean landscape) {
        setSuppressPopup(landscape);
    }

    //设置红包池初始信息
    public void setPocketInfo(GetPocketWorldRedPKGBean poolInfo) {
        this.pocketInfo = poolInfo;
    }

    /**
     * packageManager is set only by init, so call this after init for the listener to reach it as
     * well.
     */
    public void setListener(OnRedPacketListener listener) {
        this.listener = listener;
        if (packageManager != null) {
            packageManager.setRedPacketListener(listener);
        }
    }

    public void setSuppressAutoOpen(boolean suppress) {
        this.suppressAutoOpen = suppress;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    /** Starts listening for the world red packets of the room set with setFeedId. */
    public void start() {
        subscribeWorldPacket(feedId);
    }

    /**
     * Registers liveListener for the given feed with the shared manager; release registers an
     * empty feed with null to stop it.
     */
    public void subscribeWorldPacket(String feedId) {
        WorldRedPackageManager.getInstance().setLiveListener(feedId, liveListener);
    }

    /**
     * 重新触发当前已存在的红包数据
     *
     * @return 是否存在当前红包
     */
    public boolean notifyCurrentPacket() {
        // The world packet wins when both exist; the Renqi packet is reported with isFromChat
        // true.
        if (listener != null) {
            if (worldPacket != null) {
                listener.onRedPacketAction(false, "", worldPacket, null, false);
                return true;
            } else if (redPacketInfo != null) {
                listener.onRedPacketAction(false, "", null, redPacketInfo, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Switches a showing world dialog to its get focus rather than dismissing it.
     */
    public void dismissWorldDialog() {
        if (worldPacketDialog != null && worldPacketDialog.isShowing()) {
            worldPacketDialog.switchFocusToGet();
        }
    }

    public void onRedPacketTick(long duration, String ts_id, String tip) {
    }

    public void onLiveStateChanged(boolean isLive) {
    }

    /**
     * 更新人气红包状态, 可开启状态且不是来自聊天消息时先请求接口确认是否已抢过
     */
    public void updateLiveRedPacket(RenqiRedPacketInfo newRedPacketInfo, boolean isFromChat) {
        // Read once so the asynchronous response uses the status seen at request time.
        final int localState = newRedPacketInfo.status;
        LogManager.getInstance().i("redpacket", "updateLiveRenqiRedPacket-isFromChat:" + isFromChat + "," + newRedPacketInfo);
        LivingLog.logDebug("rp_dev", "redpacket--updateLiveRenqiRedPacket  status:" + localState + ",isFromChat:" + isFromChat);
        // Only a logged-in user's open packet (state 2) that did not come from chat goes through
        // the server check; every other case applies the state at once.
        if (UserUtilsLite.hasToken()) {
            if (localState == 2) {//可开启状态
                if (isFromChat) {
                    updateRedPacketState(localState, newRedPacketInfo);
                } else {
                    final String tsId = newRedPacketInfo.tsId;
                    // This local listener shadows the field of the same name inside this block.
                    JsonRequestListener listener = new JsonRequestListener() {
                        // Captures the feed at request time so a response that arrives after a
                        // room switch is dropped.
                        final String relateId = feedId;

                        @Override
                        public void onFailure(HttpError httpError, int errno, String msg, JSONObject extra) {
                            LogManager.getInstance().i("redpacket", "updateLiveRenqiRedPacket  onFailure errno:" + errno + ",msg:" + msg);
                            ToastUtils.showErrorToast(BaseApplication.getContext(), " errno: " + errno + " msg: " + msg);
                        }

                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // Drops the response when another packet has become current meanwhile;
                            // a null redPacketInfo lets it through.
                            if (redPacketInfo != null && !TextUtils.equals(tsId, redPacketInfo.tsId)) {
                                LogManager.getInstance().i("redpacket", "updateLiveRenqiRedPacket onResponse tsId:" + tsId + ",currentTsId:" + redPacketInfo.tsId);
                                return;
                            }

                            if (!TextUtils.equals(feedId, relateId)) {
                                LogManager.getInstance().i("redpacket", "updateLiveRenqiRedPacket onResponse relateid:" + relateId + ",currentRelateid:" + feedId);
                                return;
                            }
                            if (null == jsonObject) {
                                ToastUtils.showErrorToast(BaseApplication.getContext(), "检查红包出错: jsonObject is null");
                                return;
                            }
                            JSONObject dataObject = jsonObject.optJSONObject("data");

                            if (null == dataObject) {
                                ToastUtils.showErrorToast(BaseApplication.getContext(), "检查红包出错: dataObject is null");
                                return;
                            }
                            final boolean redPacketIsDraw = dataObject.optBoolean("redPacketIsDraw");
                            // Not drawn yet applies state 2; already drawn moves to result 20,
                            // with newRedPacketInfo marked 20 only when a current packet exists,
                            // though state 20 is applied either way.
                            LogManager.getInstance().i("redpacket", "updateLiveRenqiRedPacket onResponse redPacketIsDraw:" + redPacketIsDraw);
                            //判断打开过了(修改状态!)
                            if (!redPacketIsDraw) {
                                updateRedPacketState(localState, newRedPacketInfo);
                            } else {
                                //先改状态为结果
                                if (redPacketInfo != null) {
                                    redPacketInfo.status = 20;
                                    newRedPacketInfo.status = 20;
                                }
                                updateRedPacketState(20, newRedPacketInfo);
                            }
                        }
                    };
                    // f goes into the URL; tsId, feedId and the anchor uid go into the secured
                    // POST body, so anchor must be set.
                    Map<String, String> map = new HashMap<>();
                    map.put("f", "wuye_android");
                    String url = HttpUtils.appendParams(HttpConstant.NewRedPacket.CHECK_DRAW, map);
                    HttpRequest<JSONObject> request = new SecurityPostJsonRequest(url, listener);
                    request.addSecurityPostParameter("tsId", tsId);
                    request.addSecurityPostParameter("feedId", feedId);
                    request.addSecurityPostParameter("hostUid", anchor.getUid());
                    HttpClient.addRequest(request);
                }
            } else {//其他状态直接更新
                updateRedPacketState(localState, newRedPacketInfo);
            }
        } else {//未登录
            updateRedPacketState(localState, newRedPacketInfo);
        }
    }


    /**
     * 设置初始红包, 已有当前红包时忽略
     */
    public void setCurrentRedPacket(RenqiRedPacketInfo info) {
        // Accepts only the first packet; later ones come through updateFromChat. It is stored
        // before the update so the check's tsId comparison matches it.
        if (redPacketInfo != null) return;
        this.redPacketInfo = info;
        updateLiveRedPacket(info, false);
    }

    /**
     * 当聊天事件过来时
     */
    public void updateFromChat(BaseChat base) {
        if (base instanceof ChatRenqiRedPacket) {
            RenqiRedPacketInfo newRedPacketInfo = ((ChatRenqiRedPacket) base).renqiRedPacketInfo;
            if (newRedPacketInfo != null) {
                // A packet already at result 20 stays there: a later chat for the same tsId with
                // any status but 0 is forced to 20, so it is not pushed back to countdown or open.
                if (redPacketInfo != null && TextUtils.equals(redPacketInfo.tsId, newRedPacketInfo.tsId) && redPacketInfo.status == 20) {
                    LogManager.getInstance().i("redpacket", "updateRenqiRedPacket-currentTsId:" + redPacketInfo.tsId + ",replace status from " + newRedPacketInfo.tsId + " to 20");
                    // 有结果时
                    if (newRedPacketInfo.status != 0) {
                        newRedPacketInfo.status = 20;
                    }
                }

                switch (newRedPacketInfo.status) {
                    case 0: //倒计时结束
                        if (watchGroup != null) {
                            watchGroup.clear();
                        }

                        if (giftContainer != null) {
                            giftContainer.endShareRedPacket();
                        }
                        this.redPacketInfo = null;
                        LogManager.getInstance().i("redpacket", "updateRenqiRedPacket-NOTHING");
                        break;
                    case 1://红包倒计时
                        //已登录且是新红包时弹出提示, 10s后自动关闭
                        if (UserUtilsLite.hasToken()) {
                            String currentTsId = redPacketInfo != null ? redPacketInfo.tsId : "";
                            boolean dialogShowing = packageManager != null && packageManager.isRedPacketDialogVisible();
                            // The prompt shows only for a new tsId, while none is visible and
                            // neither suppress flag is set; message 256 closes it after 10000 ms
                            // unless it is opened first.
                            if (!TextUtils.equals(newRedPacketInfo.tsId, currentTsId) && !dialogShowing && !suppressPopup && !suppressAutoOpen) {
                                enqueueRedPacket(newRedPacketInfo);
                                handler.sendEmptyMessageDelayed(256, 10000);
                            }
                        }

                        if (giftContainer != null) {
                            giftContainer.endShareRedPacket();
                        }
                        // Chat updates skip the server check; redPacketInfo is assigned after the
                        // call, so updateRedPacketState still sees the previous packet.
                        updateLiveRedPacket(newRedPacketInfo, true);
                        this.redPacketInfo = newRedPacketInfo;
                        break;
                    case 2://可开启
                    case 20://result
                        updateLiveRedPacket(newRedPacketInfo, true);
                        this.redPacketInfo = newRedPacketInfo;
                        break;
                }
            }
        }
    }


    //===========================世界红包相关
    protected void updateWorldPacket(WorldRedPacketItemBean packet) {
        // With the hidden flag set nothing changes, not even worldPacket.
        if (XpackConfig.Companion.isWorldRedPacketHidden()) return;

        this.worldPacket = packet;
        // Only an unexpired packet with status 1 is shown; anything else hides the group and
        // forgets it. The title amount is then divided by 100 twice in integer math, e.g. 123456
        // gives 1234 then 12.
        if (packet == null || packet.isExpire() || packet.status != 1) {//非正常状态则隐藏
            watchGroup.hide();
            this.worldPacket = null;
            return;
        }
        //显示控件
        watchGroup.show();

        //金额变更
        subscriptView.setTitleText(StringUtils.getString(R.string.c2g, "" + (packet.amount / 100) / 100));

        // Same tip rule as onOpenTimeOffset, without touching packetStates or the listener.
        long openTimeOffset = packet.getOpenTimeOffset();
        if (openTimeOffset <= 0) {
            subscriptView.setTipText(StringUtils.getString(R.string.c2e));
        } else {
            subscriptView.setTipText(StringUtils.getString(R.string.c2i, TimeUtils.formatDuration(openTimeOffset)));
        }
    }


    @Override
    public void onPacketInvalid(String tsId) {
        // Ends the rain whatever the tsId; the subscript is reset only when the tsId is the
        // current packet's.
        if (giftContainer != null) {
            giftContainer.endShareRedPacket();
        }
        if (redPacketInfo != null && TextUtils.equals(redPacketInfo.tsId, tsId)) {
            if (subscriptView != null) subscriptView.reset();
        }
    }

    @Override
    public void onPacketOpened(String tsId) {
        // Cancels the pending auto-dismiss and marks the current packet as result, so later chats
        // for it stay at 20.
        if (handler != null) {
            handler.removeMessages(256);
        }
        if (giftContainer != null) {
            giftContainer.endShareRedPacket();
        }
        if (redPacketInfo != null && TextUtils.equals(redPacketInfo.tsId, tsId)) {
            redPacketInfo.status = 20;
            if (subscriptView != null) subscriptView.setStatus(20);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Auto-dismiss of the Renqi prompt, 10 s after updateFromChat showed it.
            case 256:
                if (packageManager != null) {
                    packageManager.dismissRedPacketDialog();
                }
                break;
        }
    }

    /**
     * Needs pocketInfo; builds a new dialog on each call and binds anchor and packets after show,
     * so anchor must be set.
     */
    public void showWorldPacketDialog() {
        if (pocketInfo == null) {
            return;
        }
        worldPacketDialog = new WorldRedPackageDialog(activity, false);
        worldPacketDialog.setShareListener(new WorldRedPackageDialog.OnShareClickListener() {
            @Override
            public void onShare(String feedId, WorldRedPacketItemBean packet) {
                if (listener != null) {
                    listener.onRedPacketAction(false, feedId, packet, null, false);
                }
            }

            @Override
            public void onDetailClosed() {
                // The host hears of a dismissal only when canShow reports true.
                if (worldPacketDialog.canShow() && listener != null) {
                    listener.onDialogDismissed();
                }
            }
        });
        worldPacketDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (worldPacketDialog.canShow() && listener != null) {
                    listener.onDialogDismissed();
                }
            }
        });
        worldPacketDialog.show();
        worldPacketDialog.bindPacket(anchor.uid, anchor.followed, pocketInfo, worldPacket);
    }

    /**
     * True while a world dialog exists and reports that it cannot show.
     */
    public boolean hasActiveWorldDialog() {
        return worldPacketDialog != null && !worldPacketDialog.canShow();
    }

    /**
     * Re-runs the current packet with isFromChat false, so an open packet is checked against the
     * server again.
     */
    public void refreshRedPacket() {
        RenqiRedPacketInfo info = redPacketInfo;
        if (info == null) return;
        updateLiveRedPacket(info, false);
    }

    /**
     * Afterwards a world click is ignored until init runs again, since activity is null; the live
     * listener is unregistered with an empty feed and null.
     */
    public void release() {
        stopCountdown();
        reset();
        activity = null;
        listener = null;
        WorldRedPackageManager.getInstance().setLiveListener("", null);
    }


    /**
     * Must run before any update: updateRedPacketState, updateWorldPacket and the liveListener
     * callbacks use subscriptView, watchGroup and giftContainer without null checks.
     */
    public void init(final Activity activity, ActivitySubscriptView subscriptView, WatchSubscriptViewGroup watchGroup, PackageManager packageManager, ChipGiftAnimationContainer chipGiftAnimationContainer) {
        this.activity = activity;
        this.subscriptView = subscriptView;
        this.watchGroup = watchGroup;
        this.subscriptView.setOnRedPacketClickListener(new ActivitySubscriptViewPager.onRedPacketClickListener() {
            @Override
            public void onRenqiRedPacketClick() {
                // The subscript click always uses the current redPacketInfo and the activity
                // passed to init.
                onClickRedPacket(activity, redPacketInfo, true);
            }

            @Override
            public void onWorldRedPacketClick() {
                onClickWorldRedPacket(RedPacketGroup.this.activity);
            }
        });
        this.packageManager = packageManager;
        this.giftContainer = chipGiftAnimationContainer;
        this.giftContainer.setRedPacketClickListener(info -> clickRedPacket(activity, info));
    }
}
