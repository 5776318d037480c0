/*
 * Holds a process-wide set of "do not disturb" flags, one per screen state, plus a queue of push
 * dialog beans that arrive while any flag is set. Callers flip flags with setDisturbState.
 * Clearing a flag schedules a check one second later on the handler, which pops one queued bean if
 * no flag is set and the app is in the foreground, then shows it or preloads its page.
 * saveDialogBean uses each bean's mode to drop it, show it at once or queue it. The queue is
 * guarded by its own monitor, while flag reads and writes synchronize on the singleton.
 */
package com.bralefen.base.disturb;

import android.os.Message;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.dispatch.WebViewPreLoadHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.base.disturb.PushActiveDialogBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

public class DialogDisturbWatcher implements WeakHandler.IHandler {
    public static final String TAG = DialogDisturbWatcher.class.getSimpleName();
    private static volatile DialogDisturbWatcher instance;

    /**
     * These integers are the keys of disturbStates; each is seeded to false in the static block
     * and given a log label by describeDisturbCase.
     */
    public final static int DisturbKeyboard = 0; // 房间内（包含语音房、派对房等)键盘弹起
    public final static int DisturbGift = 1;  // 房间内（包含语音房、派对房等）礼物面板弹起
    public final static int DisturbRecharge = 2; // 房间内（包含语音房、派对房等）充值面板（半屏）
    public final static int DisturbMiniCard = 3; // 房间内（包含语音房、派对房等）mini卡弹出
    public final static int DisturbFansPage = 4; // 房间内（包含语音房、派对房等）粉丝团半屏弹出页
    public final static int DisturbSplashPage = 5; // 所有全屏H5落地页
    public final static int DisturbH5DialogPage = 6; // 房间内（包含语音房、派对房等）半屏H5落地页
    public final static int DisturbRechargeFull = 7; // 充值面板全屏
    public final static int DisturbLiving = 8; // 直播中


    public final static int DisturbBeforeRoomKeyboard = 9; // 开播准备键盘弹起
    public final static int DisturbBeforeRoomLabel = 10; // 开播准备直播时选择标签

    public final static int DisturbBeforeRoomBeauty = 11; // 开播准备设置开播美颜
    public final static int DisturbBeforeRoomChannel = 12; // 开播准备设置直播频道

    public final static int DisturbPrivateMessagePage = 13; // 私信半屏弹出页
    public final static int DisturbKnightGangHalfWindow = 14; // 骑士团
    public final static int DisturbMysteryTypebox = 15; // 点击打招呼弹框


    /**
     * What-code for the handler message that tries to show one pending dialog.
     */
    private final static int MSG_CHECK_PENDING = 102;

    /**
     * Changed by callers through setActive and restored to true by reset; while false, type-178
     * beans are dropped instead of shown.
     */
    private volatile boolean active = true;

    /**
     * One flag per disturb case; isInDisturbMode is true as soon as any value is true, and access
     * goes through methods synchronized on the singleton.
     */
    private static volatile HashMap<Integer, Boolean> disturbStates = new HashMap<>(); // 用hashmap表示，是否处于免打扰模式

    /**
     * First-in first-out queue of append-mode beans: add puts a bean at the tail and pop in
     * handleMessage takes the head, so the oldest waiting bean is shown first.
     */
    private LinkedList<PushActiveDialogBean> pendingDialogs = new LinkedList<>();

    private WeakHandler handler;

    /**
     * Used only for log text; an unknown key still gets a label containing its number.
     */
    private static String describeDisturbCase(int key) {
        String describe;
        switch (key) {
            case DisturbKeyboard:
                describe = "房间内（包含语音房、派对房等)键盘弹起";
                break;
            case DisturbGift:
                describe = "房间内（包含语音房、派对房等）礼物面板弹起";
                break;
            case DisturbRecharge:
                describe = "房间内（包含语音房、派对房等）充值面板（半屏）";
                break;
            case DisturbMiniCard:
                describe = "房间内（包含语音房、派对房等）mini卡弹出";
                break;
            case DisturbFansPage:
                describe = "房间内（包含语音房、派对房等）粉丝团半屏弹出页";
                break;
            case DisturbSplashPage:
                describe = "所有全屏H5落地页";
                break;
            case DisturbH5DialogPage:
                describe = "房间内（包含语音房、派对房等）半屏H5落地页";
                break;
            case DisturbRechargeFull:
                describe = "充值面板全屏";
                break;
            case DisturbLiving:
                describe = "直播中";
                break;
            case DisturbBeforeRoomKeyboard:
                describe = "开播准备键盘弹起";
                break;
            case DisturbBeforeRoomLabel:
                describe = "开播准备直播时选择标签";
                break;
            case DisturbBeforeRoomBeauty:
                describe = "开播准备设置开播美颜";
                break;
            case DisturbBeforeRoomChannel:
                describe = "开播准备设置直播频道";
                break;
            case DisturbPrivateMessagePage:
                describe = "私信半屏弹出页";
                break;
            case DisturbKnightGangHalfWindow:
                describe = "骑士团半屏框";
                break;
            case DisturbMysteryTypebox:
                describe = "迷你卡点击打招呼显示";
                break;
            default:
                describe = "key:" + key + " 未知类型";
                break;
        }
        return describe;
    }

    static {
        // Every case starts cleared, so isInDisturbMode stays false until some setDisturbState
        // call passes true.
        disturbStates.put(DisturbKeyboard, false);
        disturbStates.put(DisturbGift, false);
        disturbStates.put(DisturbRecharge, false);
        disturbStates.put(DisturbMiniCard, false);
        disturbStates.put(DisturbFansPage, false);
        disturbStates.put(DisturbSplashPage, false);
        disturbStates.put(DisturbH5DialogPage, false);
        disturbStates.put(DisturbRechargeFull, false);
        disturbStates.put(DisturbLiving, false);
        disturbStates.put(DisturbBeforeRoomKeyboard, false);
        disturbStates.put(DisturbBeforeRoomLabel, false);
        disturbStates.put(DisturbBeforeRoomBeauty, false);
        disturbStates.put(DisturbBeforeRoomChannel, false);
        disturbStates.put(DisturbPrivateMessagePage, false);
        disturbStates.put(DisturbKnightGangHalfWindow, false);
        disturbStates.put(DisturbMysteryTypebox, false);
    }

    /**
     * Three gates in order: a non-empty queue, no disturb flag set, and the app not in the
     * background. It runs from handleMessage while holding the queue lock, so the size check and
     * the following pop see the same queue.
     */
    private boolean canShowPending() {
        if (pendingDialogs.size() <= 0) return false;
        boolean isDisturbMode = isInDisturbMode();
        if (isDisturbMode) return false;
        return !AppEnvLite.isBackground();

    }

    /**
     * The WeakHandler gets this instance as its callback, so MSG_CHECK_PENDING messages land in
     * handleMessage.
     */
    private DialogDisturbWatcher() {
        handler = new WeakHandler(this);
    }

    /**
     * Double-checked locking on a volatile field creates the singleton once, even when several
     * threads ask at the same time.
     */
    public static DialogDisturbWatcher getInstance() {
        if (instance == null) {
            synchronized (DialogDisturbWatcher.class) {
                if (instance == null) {
                    instance = new DialogDisturbWatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void handleMessage(Message msg) {
        PushActiveDialogBean dialogBean;
        int what = msg.what;
        synchronized (pendingDialogs) {
            switch (what) {
                case MSG_CHECK_PENDING: {
                    if (canShowPending()) {
                        dialogBean = pendingDialogs.pop();
                        showFromDisturbMode(dialogBean);
                    }
                }
                break;
                default:
                    break;
            }
        }
    }


    /**
     * Posts a check right away, without the one-second delay used when a flag clears.
     */
    public void checkPending() {
        Message msg = Message.obtain();
        msg.what = MSG_CHECK_PENDING;
        handler.sendMessage(msg);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Every call is logged, but an unchanged state returns early, so repeated identical updates
     * post nothing. Only a change from true to false schedules a check, delayed 1000 ms. For
     * example, closing the gift panel posts a check one second later, and that check still shows
     * nothing if another flag has been set meanwhile.
     */
    public synchronized void setDisturbState(int disturbCase, boolean isDisturb) {
        LogManager.getInstance().logWithTag(TAG, describeDisturbCase(disturbCase) + " updateDisturbState disturb: " + disturbCase + " state: " + isDisturb);
        if (disturbStates.get(disturbCase) == isDisturb) {
            return;
        }

        disturbStates.put(disturbCase, isDisturb);
        if (!isDisturb) {
            Message msg = Message.obtain();
            msg.what = MSG_CHECK_PENDING;

            handler.sendMessageDelayed(msg, 1000);
        }
    }

    /**
     * Scans the flags and stops at the first true one, logging its key; false means every case is
     * cleared.
     */
    public synchronized boolean isInDisturbMode() {
        boolean disturb = false;
        Iterator iterator = disturbStates.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if ((Boolean) entry.getValue()) {
                disturb = true;
                LivingLog.d(TAG, "isInDisturbCheck " + disturb + " and case = " + entry.getKey());
                break;
            }
        }
        return disturb;
    }

    /**
     * The current time in milliseconds is divided by 1000 before comparing with endtime, so
     * endtime is in seconds. A bean with endtime 100 is dropped once the clock reads 101 seconds.
     */
    private void showFromDisturbMode(PushActiveDialogBean dialogBean) {
        long current = System.currentTimeMillis() / 1000;
        //弹窗是否过期
        if (current > dialogBean.endtime) {
            LogManager.getInstance().logWithTag(TAG, "免打扰模式showAcitivtDialogFromDisturbMode 弹窗过期");
            return;
        }
        // Type-178 beans need the watcher active and the user in a live room; otherwise they are
        // logged and dropped, not re-queued. The scheme must be non-empty and a valid URL before
        // an H5 dialog is built, marked as coming from disturb mode, and given the author and
        // relate ids.
        if (dialogBean.mType == 178) {
            if (!active || !AppEnvLite.isInLiveRoom()) {
                synchronized (pendingDialogs) {
                    LogManager.getInstance().logWithTag(TAG, "免打扰模式下弹178消息，但是不在直播间");
                    return;
                }
            }
            if (!TextUtils.isEmpty(dialogBean.scheme) && StringUtils.isValidUrl(dialogBean.scheme)) {
                JumpUtils.H5Dialog dialog = JumpUtils.H5Dialog.create(dialogBean.scheme);
                dialog.setFromDisturbMode(true);
                dialog.setAuthorId(dialogBean.mAuthorId);
                dialog.setRelateId(dialogBean.mRelateId);
                dialog.show();
            }
        } else {
            // Every other type is only preloaded through the web view helper.
            WebViewPreLoadHelper.getInstance(AppEnvLite.getContext()).preload(dialogBean.scheme);
        }
    }

    /**
     * The mode picks the handling. Discard drops the bean. Runnow goes straight to
     * showFromDisturbMode, skipping the flag and background checks. Append queues the bean without
     * posting a check. Any other mode leaves the bean untouched.
     */
    public void saveDialogBean(PushActiveDialogBean dialogBean) {
        LogManager.getInstance().logWithTag(TAG, "saveDialogBeans dialogBean scheme " + dialogBean.scheme);

        if ("discard".equals(dialogBean.mode)) {
            LogManager.getInstance().logWithTag(TAG, "免打扰模式：MODE_DISCARD，丢弃");
            return; //丢弃
        }

        //立即显示
        if ("runnow".equals(dialogBean.mode)) {
            LogManager.getInstance().logWithTag(TAG, "免打扰模式：MODE_RUNNOW，立即显示");
            showFromDisturbMode(dialogBean);
            return;
        }

        //add the dialog bean to the pending list
        if ("append".equals(dialogBean.mode)) {
            LogManager.getInstance().logWithTag(TAG, "免打扰模式：MODE_APPEND，追加");
            synchronized (pendingDialogs) {
                pendingDialogs.add(dialogBean);
            }
            return;
        }

        //empty ，anyway，ignored
        if ("".equals(dialogBean.mode)) {
            LogManager.getInstance().logWithTag(TAG, "免打扰模式：MODE_EMPTY，丢弃");
            return;
        }
    }

    /**
     * Empties the queue under its lock; disturb flags keep their values.
     */
    public void clearPending() {
        synchronized (pendingDialogs) {
            pendingDialogs.clear();
        }
    }

    /**
     * Clears every flag by writing through the map entries, which keeps all keys present. Only
     * force posts an immediate check; without it, queued beans wait for the next checkPending call
     * or cleared flag.
     */
    public synchronized void reset(boolean force) {
        LogManager.getInstance().logWithTag(TAG, "免打扰模式reset");
        Iterator iterator = disturbStates.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            entry.setValue(false);
        }

        if (force) {
            Message msg = Message.obtain();
            msg.what = MSG_CHECK_PENDING;
            handler.sendMessage(msg);
        }
        active = true;
    }
}
