/*
 * Coordinates the guard features of a live room. It drives a pendant view and three dialogs that
 * are built lazily against one Activity and then reused. Room state such as liveId, streamId,
 * guardBean and pkProgress is pushed into a dialog each time it opens, and the opening paths
 * (show, onGuardAction, showPKResult) converge on showVirtualGuardDialog or showPKGuardDialog.
 * animStatus gates plugin updates: while it is 0 a new plugin is parked in pendingPlugin, and
 * startAutoTimeout schedules a handler message that sets it back to 1. release must run last,
 * since once activity is null dismissAllDialogs stops touching dialogs.
 */
package com.bralefen.guard;

import android.app.Activity;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.env.AppEnvLite;
import com.bralefen.guard.dialog.ExpeditionListDialog;
import com.bralefen.guard.dialog.ExpeditionListDialogListener;
import com.bralefen.guard.dialog.VirtualGuardDialog;
import com.bralefen.guard.dialog.VirtualPKResultDialog;
import com.bralefen.guard.dialog.VirtualResultListener;
import com.bralefen.guard.model.GuardAdapterBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.live.GuardPendantView;
import com.bralefen.virtualimage.view.VirtualImageTextureView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public class GuardManager {

    /**
     * Latest plugin held back while animStatus is 0; onPluginUpdate with ignorePending consumes
     * it, and reset and clearGuardState drop it.
     */
    volatile VirtualPKInfo.Plugin pendingPlugin = null;
    private GuardPendantView pendant;
    private volatile String liveId;
    private volatile String streamId;
    private String source = "";
    private VirtualGuardDialog guardDialog;
    private VirtualGuardDialog inviteGuardDialog;

    private GuardAdapterBean guardBean;
    private ExpeditionListDialog expeditionDialog;
    private VirtualPKResultDialog pkResultDialog;

    private PKActionItem.PKProgress pkProgress;
    private Activity activity = null;
    private OnGuardManagerListener listener;
    private GuardPendantView.GuardOnClickListener guardClickListener;

    /**
     * 1 lets plugin updates through and 0 makes onPluginUpdate park them; the value is also copied
     * into the guard dialog when it opens. It is changed both from the handler callback and by
     * direct calls.
     */
    private AtomicInteger animStatus = new AtomicInteger(1);
    /**
     * Message 0 is the only message used: it is the animation timeout armed by startAutoTimeout
     * and cancelled by updateAnimStatus, reset and release.
     */
    private WeakHandler timeoutHandler = new WeakHandler(new WeakHandler.IHandler() {

        @Override
        public void handleMessage(Message msg) {
            animStatus.set(1);
            if (pendingPlugin != null) {
            }
        }

    });

    public GuardManager(Activity activity, GuardPendantView pendant) {
        this.activity = activity;
        this.pendant = pendant;
    }

    /**
     * Also true once release has nulled activity, so a released manager is treated like a
     * finishing one.
     */
    private boolean isActivityFinished() {
        return activity == null || activity.isFinishing();
    }


    /**
     * 更新动画状态
     */
    public void updateAnimStatus(int status, boolean useTimeout) {
        // A call with useTimeout false changes nothing, not even animStatus. A true call cancels
        // any pending timeout before setting the new status, so only a later startAutoTimeout
        // re-arms it.
        if (!useTimeout) {
            return;
        }
        timeoutHandler.removeMessages(0);
        animStatus.set(status);
        if (guardDialog != null) {
            guardDialog.setAnimStatus(status);
        }
    }

    /**
     * Unlike dismissAllDialogs, this leaves the invite and PK result dialogs open and only resets
     * the guard dialog instead of dismissing it.
     */
    public void pauseDialogs() {
        if (guardDialog != null) {
            guardDialog.resetState();
        }
        if (expeditionDialog != null) {
            expeditionDialog.dismissDialog();
        }
    }

    public void release() {
        guardBean = null;
        timeoutHandler.removeMessages(0);
        // Dismissal has to come before activity is nulled, because dismissAllDialogs returns early
        // once activity is null.
        dismissAllDialogs();
        activity = null;
    }

    /**
     * Opens the guard dialog of the live room liveId, as a tap on the pendant does; isGift marks a
     * call from the gift panel.
     */
    public void show(boolean isGift, String liveId) {
        setLiveId(liveId);
        showDefaultGuard(isGift, null, 0);
    }

    /**
     * The room hides its panels: every guard dialog closes.
     */
    public void dismiss() {
        dismissAllDialogs();
    }

    /**
     * The room is gone: dialogs close and the activity is let go.
     */
    public void destroy() {
        release();
    }

    /**
     * 隐藏全部对话框
     */
    public void dismissAllDialogs() {
        // Dialogs are not touched once the Activity is released.
        if (activity == null)
            return;
        if (guardDialog != null) {
            guardDialog.dismiss();
        }
        if (inviteGuardDialog != null) {
            inviteGuardDialog.dismiss();
        }
        if (pkResultDialog != null) {
            pkResultDialog.dismiss();
        }
        if (expeditionDialog != null) {
            expeditionDialog.dismissDialog();
        }
    }

    /**
     * Skips the PK result dialog, and also bails out when the Activity is finishing, not only when
     * it has been released.
     */
    public void dismissGuardDialogs() {
        if (isActivityFinished())
            return;
        if (guardDialog != null) {
            guardDialog.dismiss();
        }
        if (inviteGuardDialog != null) {
            inviteGuardDialog.dismiss();
        }
        if (expeditionDialog != null) {
            expeditionDialog.dismissDialog();
        }
    }

    public void onPluginUpdate(boolean isShowGuardBtn, VirtualPKInfo.Plugin plugin, String roomId, boolean ignorePending, GuardPendantView.GuardOnClickListener guardOnClickListener) {
        if (plugin == null) {
            return;
        }
        // With ignorePending, a plugin parked earlier replaces the incoming one and the slot is
        // cleared, so the parked plugin is used once.
        if (ignorePending && pendingPlugin != null) {
            plugin = pendingPlugin;
            pendingPlugin = null;
        }
        // Updates addressed to any other room are dropped.
        if (!TextUtils.equals(liveId, plugin.liveId)) {
            return;
        }
        guardClickListener = guardOnClickListener;
        long pkDiff = plugin.endTime - plugin.time;
        // guardEndTime is compared with SystemClock.elapsedRealtime, so it must be on that clock.
        // A guardEndTime 5000 ms ahead gives differ 5000 and the plugin proceeds; differ at or
        // below zero, or an endTime not after time, resets the pendant instead.
        long differ = plugin.guardEndTime - SystemClock.elapsedRealtime();
        if (pkDiff <= 0 || differ <= 0) {
            if (pendant != null) {
                pendant.resetView();
            }
            LogManager.getInstance().i("virtualpk", "virtualpk guard 守护时间结束了 " + differ);
            return;
        }
        // While an animation is marked busy (0) the plugin is parked, overwriting any earlier
        // parked one, so only the newest survives.
        if (animStatus.get() == 0) {
            pendingPlugin = plugin;
            return;
        }

    }

    public void onStateChanged(boolean isReceiveMessage) {
        // Losing the message feed wipes guard state; regaining it does nothing here.
        if (isReceiveMessage == false) {
            clearGuardState();
        }
    }

    /**
     * 远征
     */
    public void onGuardAction(boolean fromGuardDialog, String fightStatus) {
        // Only an "invade" action by the user who owns guardBean opens the expedition list; every
        // other case, including a null guardBean, reopens the guard dialog.
        if (TextUtils.equals(fightStatus, "invade")) {
            //远征
            if (guardBean != null && TextUtils.equals(guardBean.getUid(), UserUtilsLite.getUserId())) {
                showExpeditionList(guardBean.getUid(), guardBean.getLiveId(), streamId);
            } else {

                showDefaultGuard(fromGuardDialog, null, 0);
            }

        } else {
            showDefaultGuard(fromGuardDialog, null, 0);
        }
    }

    public void reset() {
        pendingPlugin = null;
        guardBean = null;
        // liveId becomes an empty string rather than null, and animStatus returns to 1 so plugin
        // updates flow again.
        liveId = "";
        streamId = null;
        timeoutHandler.removeMessages(0);
        animStatus.set(1);
        dismissAllDialogs();
    }

    public void onGuardMessage(String toast) {

    }

    public void setStreamId(String s) {
        streamId = s;
        // Keeps the pendant in step: the stream id is passed to it as its author id.
        if (pendant != null) {
            pendant.setAuthorId(s);
        }
    }


    public void setListener(OnGuardManagerListener l) {
        listener = l;
    }

    public void setLiveId(String id) {
        liveId = id;
        if (pendant != null) {
            pendant.onLiveIdChanged(id);
        }
    }

    public void showExpeditionList(String openUid, String openLiveId, String streamId) {
        // The dialog is built once against the Activity held at that moment and reused afterwards;
        // only its listener and data change per call.
        if (expeditionDialog == null) {
            expeditionDialog = new ExpeditionListDialog(activity);
        }
        expeditionDialog.setListener(new ExpeditionListDialogListener() {
            @Override
            public void onClick() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        int inviteStatus = 1;
        // inviteStatus is 0 only when the current user owns guardBean and its fight status is 2;
        // otherwise it is 1.
        if (guardBean != null && guardBean.getFightStatus() == 2 && TextUtils.equals(guardBean.getUid(), UserUtilsLite.getUserId())) {
            inviteStatus = 0;
        }
        expeditionDialog.showList(openUid, openLiveId, streamId, inviteStatus);

    }

    public void showVirtualGuard(boolean default_status, VirtualImageTextureView.PngVirtualArray virtualArray, long pktime, GuardAdapterBean defaultBean, String event, int acTime) {
        showVirtualGuardDialog(default_status, virtualArray, pktime, defaultBean, event, acTime, null, null);
    }


    public void showVirtualGuardDialog(boolean default_status, VirtualImageTextureView.PngVirtualArray virtualArray, long pktime, GuardAdapterBean defaultBean, String event, int acTime, String uplineUid, String downlineUid) {
        if (guardDialog == null) {
            guardDialog = new VirtualGuardDialog(activity);
        }
        // The listener is replaced on every open, so actions route back through onGuardAction and
        // dismissals reach the manager listener.
        guardDialog.setListener(new VirtualGuardDialog.VirtualGuardDialogListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }

            @Override
            public void onAction(boolean fromGuardDialog, String action) {
                onGuardAction(fromGuardDialog, action);
            }

            @Override
            public void onPluginChanged(@NotNull VirtualPKInfo.Plugin plugin, boolean bIsAnimate) {
            }
        });
        // Manager state is copied into the dialog before loadData, so the load sees the current
        // anim status, PK progress and source.
        guardDialog.setAnimStatus(animStatus.get());
        guardDialog.setGuardBean(defaultBean);
        guardDialog.setExtraParams(acTime, uplineUid, downlineUid);
        guardDialog.setVirtualArray(virtualArray, pktime);
        guardDialog.setSource(source);
        guardDialog.setPKProgress(pkProgress);
        if (defaultBean != null) {
            // The key passed to loadData is the roleKey for a monster bean and the uid otherwise.
            // A bean whose chosen key is null skips loadData, but the dialog is still shown,
            // without a fresh load.
            if (defaultBean.isMonstor()) {
                if (defaultBean.getRoleKey() != null) {
                    guardDialog.loadData(default_status, false, liveId, streamId, defaultBean.getRoleKey(), false, event);
                }
            } else {
                if (defaultBean.getUid() != null) {
                    guardDialog.loadData(default_status, false, liveId, streamId, defaultBean.getUid(), false, event);
                }
            }
        } else {
            guardDialog.loadData(default_status, false, liveId, streamId, null, false, event);
        }
        guardDialog.show();
        // Each open is logged as an onclick_guard_gift event with isAuthor "0".
        HashMap<String, String> extra = new HashMap<>();
        extra.put("isAuthor", "0");
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "onclick_guard_gift", extra);
    }


    public void showDefaultGuard(boolean isGift, String event, int acTime) {
        // Reads the pendant without a null check, unlike the setters, so a manager built with a
        // null pendant fails here.
        showVirtualGuardDialog(isGift, pendant.getPngVirtualArray(), pendant.getTimestamp(), guardBean, event, acTime, null, null);
    }

    public void showGuardWithExtra(boolean isGift, String event, int acTime, String uplineUid, String downlineUid) {
        showVirtualGuardDialog(isGift, pendant.getPngVirtualArray(), pendant.getTimestamp(), guardBean, event, acTime, uplineUid, downlineUid);
    }

    public void showPKGuardDialog(String from, boolean isGift, List<String> pkList) {
        // A separate dialog instance, so opening the PK invite list does not overwrite the state
        // held by guardDialog. Its guard bean is cleared and data is loaded for the current user
        // with the PK flag set.
        if (inviteGuardDialog == null) {
            inviteGuardDialog = new VirtualGuardDialog(activity);
        }
        inviteGuardDialog.setPKList(pkList);
        inviteGuardDialog.setGuardBean(null);
        inviteGuardDialog.loadData(isGift, true, liveId, streamId, UserUtilsLite.getUserId(), false, from);
        inviteGuardDialog.setListener(new VirtualGuardDialog.VirtualGuardDialogListener() {
            @Override
            public void onDismiss() {
            }

            @Override
            public void onAction(boolean fromGuardDialog, String action) {
                // Any action from the invite list reopens the main guard dialog, passing the
                // action as its event.
                showDefaultGuard(false, action, 0);
            }

            @Override
            public void onPluginChanged(@NotNull VirtualPKInfo.Plugin plugin, boolean bIsAnimate) {

            }

        });
        inviteGuardDialog.show();
    }

    public void showPKResult(VirtualPKInfo.Result result) {
        if (pkResultDialog == null) {
            pkResultDialog = new VirtualPKResultDialog(activity);
        }
        pkResultDialog.setListener(new VirtualResultListener() {

            @Override
            public void onResult(@NotNull String action) {
                // A result action opens the PK invite dialog with that action as its source and no
                // PK list.
                showPKGuardDialog(action, false, null);
            }

        });
        pkResultDialog.showResult(result);
        pkResultDialog.show();
    }


    public void startAutoTimeout(long duration) {
        LivingLog.logDebug("GuardManager", "startAnimAutoTimeout = " + duration);
        // duration is in seconds, so 3 arms a message 3000 ms out; any earlier timeout is
        // cancelled first, so only the latest call counts.
        timeoutHandler.removeMessages(0);
        timeoutHandler.sendEmptyMessageDelayed(0, duration * 1000);
    }

    /**
     * Unlike reset, this keeps liveId, streamId and any pending timeout, and it resets the guard
     * dialog rather than dismissing it.
     */
    public void clearGuardState() {
        pendingPlugin = null;
        guardBean = null;
        animStatus.set(1);
        if (guardDialog != null) {
            guardDialog.resetState();
        }
        if (expeditionDialog != null) {
            expeditionDialog.dismissDialog();
        }

    }

    public void setPKProgress(PKActionItem.PKProgress pkProgress) {
        // Stored for the next dialog open. An existing guard dialog gets it now only when
        // pkProgress.text equals guardBean's uid, while the pendant always gets it. A null value
        // is stored but not forwarded.
        this.pkProgress = pkProgress;
        if (pkProgress != null) {
            if (guardDialog != null && guardBean != null && TextUtils.equals(guardBean.getUid(), pkProgress.text)) {
                guardDialog.setPKProgress(pkProgress);
            }
            if (pendant != null) {
                pendant.updateProgress(pkProgress);
            }
        }
    }

    public void updateVirtualArray(VirtualImageTextureView.PngVirtualArray virtualArray, long pktime) {
        // Only an existing guard dialog is updated; the next open takes the array from the pendant
        // instead.
        if (guardDialog != null) {
            guardDialog.setVirtualArray(virtualArray, pktime);
        }
    }

    public interface OnGuardManagerListener {
        void onDismiss();
    }


}
