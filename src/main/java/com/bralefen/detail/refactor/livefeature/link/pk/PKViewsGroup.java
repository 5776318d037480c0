/*
 * Drives the viewer-side PK overlays of a live room: a score bar, a start countdown, a background
 * view, an entrance animation and one video cover controller per player. startPk and resumePk
 * store pkInfo, build a fresh bar with createBarView, sort the players with the anchor first, and
 * queue a timed chain of Runnables on one main-thread Handler (enter, status, hide). While
 * lianmaiPking is true, CountDownTask ticks once a second toward the end of play. stopHappyPk
 * settles the result and starts PunishmentTask, which ticks only while lianmaiPking is false.
 * endPk cancels every queued callback, clears the flags and timers, and removes the bar. The
 * flags, pkInfo and the elapsedRealtime-based timer fields are shared by all of these paths, so
 * bindViews and setAnchor must run before a PK starts.
 */
package com.bralefen.detail.refactor.livefeature.link.pk;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.dispatch.HappyPKStatusChangeEventBus;
import com.bralefen.dispatch.HappyPKStatusChangeManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.immerse.MarginWindowInsets;
import com.bralefen.immerse.MarginWindowInsetsKt;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.layout.LiveLayoutPortalSplitEqual;
import com.bralefen.manager.EventBusManager;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.pk.competition.views.PKCompetitionConfirmView;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.prinono.zego.lianmaipk.view.HappyPkEnterPlayersView;
import com.prinono.zego.lianmaipk.view.LianmaiPKCountdownHelper;
import com.prinono.zego.lianmaipk.view.LianmaiPkBarView;
import com.prinono.zego.lianmaipk.view.LianmaiPkBgView;
import com.prinono.zego.lianmaipk.view.LianmaiPkCountDownView;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.lianmaipk.view.LianmaiPkWatchesVideoCoverView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The class is its own LianmaiPkManager: getLianmaiPkManager returns this, so the bar and cover
 * views call back into the same object that owns the timers and flags.
 */
public class PKViewsGroup implements LianmaiPkManager, LianmaiPkManagerProvider {

    /**
     * Set by bindViews from applyMarginInsets on infoContainer; updateMargin writes a new top
     * offset into it, so bindViews must have run first.
     */
    private MarginWindowInsets windowInsets;
    private OnPKViewGroupListener pkViewGroupListener;
    private Activity activity;
    /**
     * Set by startPk and resumePk, and cleared by endPk and exitPk; canShowPkView and the cover
     * click handler require it.
     */
    private boolean pkStarted;
    /**
     * True only from enterRunnable until stopHappyPk, endPk or refreshRunnable clears it.
     * CountDownTask ticks only while it is true and PunishmentTask only while it is false, so this
     * flag decides which of the two clocks runs.
     */
    private boolean lianmaiPking;
    /**
     * Once startPk has gone past its guard this is true, and later startPk calls only merge the
     * new player data; stopHappyPk and endPk clear it.
     */
    private boolean startPkFlag;
    /**
     * Set by stopHappyPk and cleared again by exitPk; while it is set, canShowPkView and
     * isPkPlaying return false.
     */
    private boolean pkStopped = false;
    private PKViewsListener listener;
    private LinkPkGetPkInfoBean pkInfo;
    private AuchorBean anchor;

    private ViewGroup barContainer;
    private LianmaiPkBarView barView;
    private ViewGroup infoContainer;
    private LianmaiPkCountDownView countDownView;
    private LianmaiPkBgView bgView;
    private LottieAnimationView enterAnimView;
    private HappyPkEnterPlayersView enterPlayersView;

    /**
     * Base time in SystemClock.elapsedRealtime milliseconds and length in milliseconds;
     * resetTimers sets both to -1.
     */
    private long countDownStart;
    private long countDownDuration;
    private CountDownTask countDownTask;

    /**
     * Same units as the countdown pair. startPunishment fills a field only when it is 0 or below,
     * so values that resumePk set from the server are kept.
     */
    private long punishStart;
    private long punishDuration;
    private PunishmentTask punishmentTask;


    /**
     * Every Runnable and both tasks are posted here, which is why endPk and destroy can drop all
     * pending work with removeCallbacksAndMessages(null).
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CustomDialogConfirm confirmDialog;


    private LianmaiPkWatchesVideoCoverView watchesCoverView;

    /**
     * setVideoCovers fills this with watchesCoverView at index 0 followed by the given covers. An
     * entry may be null, and every loop over the list skips nulls.
     */
    private List<LianmaiPkVideoCoverController> videoCoverControllers = new ArrayList<>();

    /**
     * Starts the play phase. lianmaiPking must be true before startCountDown, because
     * CountDownTask.run stops at once when isPking() is false.
     */
    private Runnable enterRunnable = new Runnable() {
        @Override
        public void run() {
            lianmaiPking = true;
            notifyListenerReset();

            // barView is used without a null check, so startPk, resumePk or rebuildBarView must
            // have created it before this runs.
            attachBarView(barView.getBarView());
            barView.fadeInBar();

            showBg(pkInfo);//显示背景（倒计时背景）
            updateCoverVisibility();//显示相关控件
            refreshWatchesCovers();
            startCountDown();

            // The topic is set after the bar fades in, from the pkInfo current at run time, which
            // may differ from the pkInfo present when the runnable was posted.
            if (pkInfo != null && barView != null) {
                barView.setTopicText(pkInfo.getTopic());
            }
        }
    };


    /**
     * Posted by resumePk. It shows the bar and covers like enterRunnable but leaves lianmaiPking
     * false and starts no countdown, so a PunishmentTask started by stopHappyPk keeps ticking.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            lianmaiPking = false;
            clearCoverFocus();
            attachBarView(barView.getBarView());
            barView.fadeInBar();

            showBg(pkInfo);//显示背景（倒计时背景）
            updateCoverVisibility();//显示相关控件
            refreshWatchesCovers();
        }
    };

    //显示pk开始的动画效果
    private Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            // The entrance animation reads pkInfo at run time, and the start is announced both
            // through HappyPKStatusChangeManager and as an event on the shared event bus.
            playEnterAnimation(pkInfo);
            HappyPKStatusChangeManager.getInstance().notifyPkStart();
            EventBusManager.getInstance().getEventBus().post(new HappyPKStatusChangeEventBus());
        }
    };

    /**
     * Runs 5000 ms after statusRunnable in both start schedules, which removes the entrance
     * animation, the countdown and the player panel.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideEnterViews();
        }
    };
    /**
     * The result animation is shown and hidden through these two runnables so that
     * resetBgAnimation can cancel a pending hide before it starts a new cycle.
     */
    private final Runnable bgShowRunnable = new Runnable() {
        @Override
        public void run() {
            bgView.showResultAnim();
        }
    };
    private final Runnable bgHideRunnable = new Runnable() {
        @Override
        public void run() {
            bgView.hideResultAnim();
        }
    };

    /**
     * Posted 30000 ms after the punishment ends when LianmaiPkController.shouldWaitForOpponent
     * allows it; it removes the bar with animation and the early-end flag, then reports
     * onPkFinished.
     */
    private Runnable endRunnable = new Runnable() {
        @Override
        public void run() {
            notifyListenerReset();
            clearCoverFocus();

            removePkBar(true, true, false);
            if (pkViewGroupListener != null) {
                pkViewGroupListener.onPkFinished();
            }
        }
    };

    /**
     * Like endRunnable, but removes the bar without animation and without resetting the listener
     * or cover focus.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            removePkBar(false, true, false);
            if (pkViewGroupListener != null) {
                pkViewGroupListener.onPkFinished();
            }
        }
    };


    /**
     * Kept in a field so that hideEnterViews and cancelEnterAnim can cancel a fade that is still
     * running; the cancel listener below then hides the player panel.
     */
    private ValueAnimator enterAnimator = null;

    // 入场选手信息淡入
    private Runnable playersFadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (enterPlayersView == null) {
                return;
            }
            enterAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            enterAnimator.setDuration(1000L);
            enterAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The panel is laid out, brought to the front and made visible on the first
                    // frame, so its alpha rises from 0 while it is already visible.
                    if (enterPlayersView != null) {
                        enterPlayersView.adjustLayout();
                        enterPlayersView.bringToFront();
                        enterPlayersView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (enterPlayersView != null) {
                        enterPlayersView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (enterPlayersView != null) {
                        enterPlayersView.setAlpha(value);

                    }
                }
            });
            enterAnimator.start();
        }
    };

    /**
     * Cover visibility is left alone while the start countdown animates. Playing state is set
     * either way: only PK participants play when canShowPkView() holds, and no cover plays
     * otherwise.
     */
    private void updateCoverState() {
        boolean canShow = canShowPkView();
        if (!isCountDownRunning()) {
            updateCoverVisibility();
        }
        if (canShow) {
            updateCoverPlayingState();
        } else {
            clearCoverPlaying();
        }
    }

    /**
     * Description :创建PK状态条
     */
    private LianmaiPkBarView createBarView(Activity activity) {
        LianmaiPkBarView lianmaiPkBarView = new LianmaiPkBarView();
        ((BaseFragmentActivity) activity).addViewComponent(lianmaiPkBarView);
        LivingLog.logFormat("PKViewsGroup", "当前屏幕方向：", Utils.isPortrait(activity));
        lianmaiPkBarView.setManager(this);
        lianmaiPkBarView.attachContext(activity, Utils.isPortrait(activity) ? R.layout.a2n : R.layout.a2o);
        lianmaiPkBarView.prepareSlideOut();
        lianmaiPkBarView.setProgressVisible(false);
        lianmaiPkBarView.setOwnerUid(getAnchorUid());
        return lianmaiPkBarView;
    }

    /**
     * Entry 0 is the left side and entry 1, if present, the right. Both controllers are hidden
     * here and get opposite side styles: with a single-player PK the left gets false and the right
     * true, otherwise the reverse. The change-room control shows only when the link manager
     * reports more than one link.
     */
    private void setupPkCovers() {
        if (!hasCurrentPkInfo())
            return;

        boolean isHappy = LianmaiPkUtil.isSinglePlayerPk(pkInfo);
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> leftCover = pkInfo.getContext()
                .getPkinfo();

        boolean showChangeRoom = getLinkManager() != null && getLinkManager().getLinkCount() > 1;

        boolean canShow = canShowPkView();
        // findCoverController returns null for a uid with no cover, and that side is then skipped.
        LianmaiPkVideoCoverController leftController = findCoverController(
                leftCover.get(0).getUid());
        if (leftController != null) {
            leftController.setPlaying(canShow);
            leftController.setChangeRoomVisible(showChangeRoom);
            leftController.hide();
            leftController.setSideStyle(!isHappy);
        }

        LianmaiPkVideoCoverController rightController = leftCover.size() < 2 ? null : findCoverController(
                leftCover.get(1).getUid());
        if (rightController != null) {
            rightController.setPlaying(canShow);
            rightController.setChangeRoomVisible(showChangeRoom);
            rightController.hide();
            rightController.setSideStyle(isHappy);
        }
    }

    /**
     * Only a dialog that is still showing is dismissed; the field keeps the last dialog shown by
     * showConfirmDialog.
     */
    private void dismissConfirmDialog() {
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Description : 刷新PK封面
     */
    private void refreshWatchesCovers() {
        if ((listener != null && listener.isPkMode()) || isLandscape()) {
            clearCoverSelection();
            return;
        }

        String selfUid = UserUtilsLite.getUid();
        String anchorUid = anchor != null ? anchor.uid : "";
        for (LianmaiPkVideoCoverController coverController : videoCoverControllers) {
            if (coverController == null) {
                continue;
            }

            String uid = coverController.getUid();
            if (TextUtils.equals(uid, selfUid) || TextUtils.equals(uid, anchorUid)) {
                coverController.setSwitchable(false);
                continue;
            }

            coverController.setAnchorBean(getAnchorByUid(uid));
            coverController.show();
            coverController.setSwitchable(true);

        }
    }

    /**
     * A cover is shown only when its uid is in the current pkInfo list. With no current pkInfo,
     * isUidInPk returns false for all covers, so all of them are hidden.
     */
    private void updateCoverVisibility() {
        for (LianmaiPkVideoCoverController coverController : videoCoverControllers) {
            if (coverController == null) {
                continue;
            }

            String uid = coverController.getUid();
            if (isUidInPk(uid)) {
                coverController.show();
            } else {
                coverController.hide();
            }
        }
    }

    /**
     * Each cover plays only when its uid is a current participant, which also stops covers of
     * viewers who are no longer in the PK.
     */
    private void updateCoverPlayingState() {
        for (LianmaiPkVideoCoverController coverController : videoCoverControllers) {
            if (coverController == null) {
                continue;
            }
            coverController.setPlaying(isUidInPk(coverController.getUid()));
        }
    }

    /**
     * The result animation is hidden at once and any pending hide is dropped. Only in a punishment
     * with a nonzero winner is it shown again and hidden 3000 ms later; for example, a punishment
     * with winner 0 ends with the result hidden.
     */
    private void resetBgAnimation() {
        mainHandler.removeCallbacks(bgHideRunnable);
        bgHideRunnable.run();
        if (pkInfo != null
                && pkInfo.isPunishment()) {
            if (pkInfo.getWinner() != 0) {
                mainHandler.removeCallbacks(bgShowRunnable);
                mainHandler.post(bgShowRunnable);
                mainHandler.postDelayed(bgHideRunnable, 3000);
            }
        }
    }

    /**
     * The animation asset depends on whether the PK is single-player. cancelAnimation followed by
     * setProgress(0) makes a replay start from the first frame even when the previous run was
     * interrupted.
     */
    private void playEnterAnimation(LinkPkGetPkInfoBean pkInfoBean) {
        if (enterAnimView != null) {
            boolean isHappy = LianmaiPkUtil.isSinglePlayerPk(pkInfoBean);
            enterAnimView.setImageAssetsFolder("happy_pk_enter/images");
            enterAnimView.setAnimation(isHappy ? "happy_pk_enter/left_red_right_blue_load.json" : "happy_pk_enter/left_blue_right_red_load.json");
            enterAnimView.setScaleX(1f);
            enterAnimView.bringToFront();
            enterAnimView.setVisibility(View.VISIBLE);
            enterAnimView.cancelAnimation();
            enterAnimView.setProgress(0.0f);
            enterAnimView.playAnimation();
        }


        // The player panel is filled now but stays invisible until playersFadeRunnable fades it in
        // 500 ms later.
        if (enterPlayersView != null ) {
            enterPlayersView.showPlayers(pkInfoBean, true);
            mainHandler.postDelayed(playersFadeRunnable, 500);
        }
    }

    /**
     * The background gets the PK info before it becomes visible, so the show animation uses the
     * current data.
     */
    private void showBg(LinkPkGetPkInfoBean pkInfoBean) {
        if (bgView != null) {
            bgView.setPkInfo(pkInfoBean);
            bgView.setVisibility(View.VISIBLE);
            bgView.playShowAnim();
        }
    }

    /**
     * The argument is passed to settleResult as isDraw, and the result counts as not an early end,
     * so a decided result also resets the background state.
     */
    private void settlePk(boolean isDraw) {
        settleResult(isDraw, false);
    }

    /**
     * Needs current pkInfo and a bar. A draw only ends the punishment on the background. Otherwise
     * the scores of entries 0 and 1 pick the marks, and the bonus is
     * LianmaiPkController.winnerBonus only when the winning uid is the current user. Both marks
     * receive the same value. For example, left 120 and right 80 with the left as current user
     * gives the left a win mark and the right a lose mark, both carrying winnerBonus.
     */
    private void settleResult(boolean isDraw, boolean isEarlyEnd) {
        if (!hasCurrentPkInfo() || barView == null) {
            return;
        }
        final List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfo = pkInfo.getContext().getPkinfo();
        if (isDraw) {
            bgView.endPunishment();
            return;
        }
        // Any exception here, such as a list with one entry or a uid with no cover controller, is
        // printed and logged under pk_new instead of being thrown.
        try {
            int leftScore = pkinfo.get(0).getScore();
            int rightScore = pkinfo.get(1).getScore();
            // 胜方是当前用户时才带上奖励
            long zhiBanFee = 0;
            if (leftScore > rightScore) {
                boolean isLeftZhiBan = LianmaiPkController.isCurrentUser(pkinfo.get(0).getUid());
                zhiBanFee = isLeftZhiBan ? LianmaiPkController.winnerBonus : 0;
            } else if (leftScore < rightScore) {
                boolean isrightZhiBan = LianmaiPkController.isCurrentUser(pkinfo.get(1).getUid());
                zhiBanFee = isrightZhiBan ? LianmaiPkController.winnerBonus : 0;
            }
            // Equal scores show draw marks on both covers and leave the bar players and background
            // as they are; the bonus is 0 then, because neither branch above sets it.
            if (leftScore == rightScore) {
                findCoverController(pkinfo.get(0).getUid()).showDrawMark();
                findCoverController(pkinfo.get(1).getUid()).showDrawMark();
            } else if (leftScore > rightScore) {
                findCoverController(pkinfo.get(0).getUid()).showWinMark(zhiBanFee);
                findCoverController(pkinfo.get(1).getUid()).showLoseMark(zhiBanFee);
                barView.getRightPlayer().showLose();
                // rebuildBarView passes isEarlyEnd as true, so redrawing a finished PK does not
                // reset the background state that is already showing.
                if (!isEarlyEnd) {
                    resetBgState();
                }
            } else {
                findCoverController(pkinfo.get(0).getUid()).showLoseMark(zhiBanFee);
                findCoverController(pkinfo.get(1).getUid()).showWinMark(zhiBanFee);
                barView.getLeftPlayer().showLose();
                if (!isEarlyEnd) {
                    resetBgState();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().logException("pk_new", e);
        }
    }

    //主播排在前面，其余按linkid排序
    private void sortPkInfo(LinkPkGetPkInfoBean bean) {
        if (bean == null || bean.getContext() == null) {
            return;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoBeans = bean.getContext().getPkinfo();
        if (Utils.isNotEmpty(pkinfoBeans)) {
            Collections.sort(pkinfoBeans, new PkInfoComparator());
        }
    }

    /**
     * Returns the first controller with a matching uid, or null. An empty uid on either side never
     * matches.
     */
    private LianmaiPkVideoCoverController findCoverController(String uid) {
        for (LianmaiPkVideoCoverController controller : videoCoverControllers) {
            if (controller != null && !TextUtils.isEmpty(controller.getUid()) && !TextUtils.isEmpty(uid)) {
                if (TextUtils.equals(controller.getUid(), uid)) {
                    return controller;
                }
            }
        }
        return null;
    }

    /**
     * Description :显示倒计时
     */
    private void showCountDown() {
        if (countDownView != null) {
            countDownView.setVisibility(View.VISIBLE);
            countDownView.startCountDown();
        }
    }

    private void clearCoverSelection() {
        for (LianmaiPkVideoCoverController coverController : videoCoverControllers) {
            if (coverController == null) {
                continue;
            }
            coverController.setSwitchable(false);
        }
    }


    /**
     * Any running task is cancelled first, so at most one PunishmentTask ticks. A task starts only
     * for a punishment with a nonzero winner that has not ended. With punish_end_time 1000 and
     * time 940, the duration is 60 * 1000 = 60000 ms, counted from the stored start.
     */
    private void startPunishment() {
        if (punishmentTask != null) {
            punishmentTask.cancel();
            punishmentTask = null;
        }

        boolean canStart = pkInfo != null && pkInfo.isPunishment() && pkInfo.getWinner() != 0
                && !pkInfo.isPunishEnd();
        if (canStart) {
            if (punishStart <= 0) {
                punishStart = SystemClock.elapsedRealtime();
            }
            if (punishDuration <= 0) {
                punishDuration = (pkInfo.punish_end_time - pkInfo.getTime()) * 1000L;
            }
            punishmentTask = new PunishmentTask();
            punishmentTask.start();
            if (barView != null && pkInfo.getContext() != null) {
                barView.setTopic(pkInfo.getContext().punish);
            }

        } else {
            if (bgView != null) {
                bgView.endPunishment();
            }
            if (LianmaiPkController.shouldWaitForOpponent(getPkInfo())) {
                mainHandler.postDelayed(endRunnable, 30 * 1000);
            }
            dismissConfirmDialog();
        }
    }

    private void clearCoverPlaying() {
        for (LianmaiPkVideoCoverController coverController : videoCoverControllers) {
            if (coverController == null) {
                continue;
            }
            coverController.setPlaying(false);
        }
    }

    /**
     * cancel only sets the task's flag; a tick that is already queued then runs once, sees the
     * flag and stops posting itself again.
     */
    private void cancelCountDownTask() {
        CountDownTask task = countDownTask;
        if (task == null) {
            return;
        }
        task.cancel();
        countDownTask = null;
    }

    /**
     * Views are hidden before their animations are reset, and cancelling enterAnimator makes its
     * cancel listener hide the player panel as well.
     */
    private void hideEnterViews() {
        if (enterAnimView != null) {
            enterAnimView.setVisibility(View.GONE);
            enterAnimView.cancelAnimation();
            enterAnimView.setProgress(0.0f);
        }
        if (countDownView != null) {
            countDownView.setVisibility(View.GONE);
            countDownView.resetAnimation();
        }

        if (enterPlayersView != null) {
            enterPlayersView.setVisibility(View.INVISIBLE);
        }
        if (enterAnimator != null) {
            enterAnimator.cancel();
        }
    }

    /**
     * True for a non-empty player list; it does not promise a second entry, which is why the right
     * side is checked separately elsewhere.
     */
    private boolean hasCurrentPkInfo() {
        return pkInfo != null && pkInfo.getContext() != null && !Utils.isEmpty(
                pkInfo.getContext().getPkinfo());
    }

    /**
     * Returns early when there is no listener or the listener reports the PK finished. Otherwise
     * the container's views are replaced by the bar. The bar is GONE while the PK is paused, and
     * the listener is told whether play is running, which is true from enterRunnable and false
     * from refreshRunnable.
     */
    private void attachBarView(View view) {
        LivingLog.logInfo("LianmaiPkController", "switchToLianmaiPk:watches:" +
                (listener != null ? listener.getPkId() : "null"));
        if (listener == null || listener.isPkFinished()) {
            return;
        }

        // The PK id from the listener is cast to int and used as the bar's people count index.
        setBarIndex((int) listener.getPkId());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        barContainer.removeAllViews();
        barContainer.addView(view, lp);
        barContainer.setVisibility(View.VISIBLE);

        listener.onPkStateChanged(false, false);

        if (listener.isPkPaused()) {
            view.setVisibility(View.GONE);
        }

        listener.setPkVisible(isPking());
    }

    private boolean hasPkInfo(LinkPkGetPkInfoBean pkInfoBean) {
        return pkInfoBean != null && pkInfoBean.getContext() != null
                && !Utils.isEmpty(pkInfoBean.getContext().getPkinfo());
    }

    /**
     * Without an activity the views are treated as portrait.
     */
    private boolean isLandscape() {
        if (activity == null) {
            return false;
        }
        return Utils.isLandscape(activity);
    }


    private void resetBgState() {
        if (bgView == null) {
            return;
        }
        bgView.resetState();
    }

    /**
     * -1 marks the countdown clock as unset; startPk fills it again for a new PK.
     */
    private void resetTimers() {
        cancelCountDownTask();
        countDownStart = -1L;
        countDownDuration = -1L;
    }

    /**
     * Callers must ensure the list has at least two entries; updatePkInfo checks the size before
     * calling this.
     */
    private void refreshPlayerInfos() {
        if (!hasCurrentPkInfo()) {
            return;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfo = pkInfo.getContext().getPkinfo();
        barView.getLeftPlayer().bindPkInfo(pkinfo.get(0));
        barView.getRightPlayer().bindPkInfo(pkinfo.get(1));
    }

    // 把推送来的分数和支持者同步到当前PK信息中对应的一方
    private void mergePlayerScore(LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean) {
        if (!hasCurrentPkInfo()) {
            return;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfo = pkInfo.getContext().getPkinfo();
        if (pkinfo.get(0).getUid().equals(bean.getUid())) {
            pkinfo.get(0).setScore(bean.getScore());
            pkinfo.get(0).setSupporters(bean.getSupporters());
        } else if (pkinfo.size() > 1 && pkinfo.get(1).getUid().equals(bean.getUid())) {
            pkinfo.get(1).setScore(bean.getScore());
            pkinfo.get(1).setSupporters(bean.getSupporters());
        }
    }

    /**
     * pkInfo and the punishment clock are cleared after exitPk, so later hasCurrentPkInfo calls
     * return false. The countdown clock is not touched here; resetTimers handles it.
     */
    private void removePkBar(boolean animated, boolean isEarlyEnd, boolean isSwitchToWatches) {
        LivingLog.logInfo("PKViewsGroup", "removePkBar");
        hideEnterViews();
        exitPk(animated, isEarlyEnd, isSwitchToWatches);
        pkInfo = null;
        punishDuration = -1L;
        punishStart = -1L;
    }

    // 横屏时居中显示；竖屏时显示在视频区域中间
    private void layoutCountDown(View view, ImageView animView) {
        if (Utils.isLandscape((Activity) view.getContext())) {
            // Landscape centres the countdown on the screen with integer division: a screen height
            // of 1920 and a countdown height of 200 give y = 960 - 100 = 860, and the animation
            // spans the screen width.
            int screenHeight = DisplayUtils.getScreenHeight();
            int countDownHeight = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.rw);
            view.setY(screenHeight / 2 - countDownHeight / 2);
            ViewGroup.LayoutParams layoutParams = animView.getLayoutParams();
            layoutParams.width = DisplayUtils.getScreenWidth();
            animView.setLayoutParams(layoutParams);
            return;
        }
        // Portrait centres it on the video area: with ITEM_HEIGHT 800, TOP_OFFSET 100.5 and a
        // countdown height of 200, y = (int) (400 + 100.5 - 100) = 400, plus the status bar
        // height. The background is limited to the video area between top and top + height.
        float videoTop = LiveLayoutPortalSplitEqual.TOP_OFFSET;
        int videoHeight = LiveLayoutPortalSplitEqual.ITEM_HEIGHT;
        int countDownHeight = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.rw);
        view.setY((float) (int) (videoHeight / 2 + videoTop - countDownHeight / 2) + MarginWindowInsetsKt.getStatusBarHeight());
        ViewGroup.LayoutParams layoutParams = animView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        animView.setLayoutParams(layoutParams);
        setBgRange((int) videoTop, (int) (videoHeight + videoTop));
    }

    private void setBgRange(int top, int bottom) {
        if (bgView != null) {
            bgView.setVideoArea(top, bottom);
        }
    }

    /**
     * The anchor must be set before startPk, since the sort order, the cover switching, the mini
     * card and isAnchor all compare against its uid.
     */
    public void setAnchor(AuchorBean anchor) {
        this.anchor = anchor;
    }


    public boolean isPkStarted() {
        return pkStarted;
    }


    /**
     * Full teardown. Flags go first, then every queued runnable and task tick is dropped (the
     * final removeCallbacksAndMessages(null) also covers the ones removed by name), then timers
     * reset and the bar is removed as an early end, which posts the PK end event. Covers are
     * hidden last.
     */
    public void endPk(boolean animated) {
        pkStarted = false;
        lianmaiPking = false;
        clearCoverFocus();
        startPkFlag = false;
        if (barView != null) {
            barView.resetProgress();
        }
        cancelEnterAnim();
        mainHandler.removeCallbacks(enterRunnable);
        mainHandler.removeCallbacks(statusRunnable);
        mainHandler.removeCallbacks(hideRunnable);
        mainHandler.removeCallbacks(finishRunnable);
        mainHandler.removeCallbacks(endRunnable);
        mainHandler.removeCallbacks(bgShowRunnable);
        mainHandler.removeCallbacks(bgHideRunnable);
        mainHandler.removeCallbacksAndMessages(null);
        resetTimers();
        removePkBar(animated, true, false);
        if (pkViewGroupListener != null) {
            pkViewGroupListener.onPkFinished();
        }
        hideAllCovers();
    }

    /**
     * The watches cover always sits at index 0, even when bindViews has not set it and it is null.
     */
    public void setVideoCovers(List<LianmaiPkVideoCoverController> covers) {
        videoCoverControllers.clear();
        videoCoverControllers.add(watchesCoverView);
        videoCoverControllers.addAll(covers);
    }

    public void setBgEnabled(boolean enabled) {
        if (bgView == null) return;
        bgView.setDrawEnabled(enabled);
    }


    /** Hides the PK bar and info (the screen is cleared) or shows them again. */
    public void setContentHidden(boolean hidden) {
        int visibility = hidden ? View.INVISIBLE : View.VISIBLE;
        if (barContainer != null) {
            barContainer.setVisibility(visibility);
        }
        if (infoContainer != null) {
            infoContainer.setVisibility(visibility);
        }
    }

    public void setPkViewsListener(PKViewsListener listener) {
        this.listener = listener;
    }

    /**
     * True only with an activity and listener, a started and not stopped PK, a viewer who is not a
     * participant, portrait orientation and no pause.
     */
    public boolean canShowPkView() {
        return activity != null && listener != null && isCoverEnabled() && pkStarted && !pkStopped
                && !isUidInPk(
                UserUtilsLite.getUid()) && Utils.isPortrait(getActivity())
                && !listener.isPkPaused();
    }


    /**
     * After this, attachBarView and exitPk return early because the listener is null, and the
     * watches cover no longer calls back here.
     */
    public void release() {
        endPk(false);
        activity = null;
        listener = null;
        if (watchesCoverView != null) {
            watchesCoverView.setManager(null);
        }
    }


    public void setOnPKViewGroupListener(OnPKViewGroupListener pkViewGroupListener) {
        this.pkViewGroupListener = pkViewGroupListener;
    }

    /**
     * The anchor's uid opens the anchor card. Any other uid is looked up as a slave link through
     * the link manager, which exists only in WatchesListActivity, and the link is passed on even
     * when the lookup returns null.
     */
    public void showPlayerMiniCard(String uid) {
        LivingLog.logFormat("PKViewsGroup", "showPlayerMiniCard:uid:", uid);
        if (TextUtils.isEmpty(uid) || listener == null) {
            return;
        }
        if (anchor != null && TextUtils.equals(uid, anchor.getUid())) {
            listener.getMiniCardController().showAnchorCard();
            return;
        }
        LinkManager manager = getLinkManager();
        if (manager == null) {
            return;
        }
        SlaveLink link = manager.getSlaveLink(uid);
        listener.getMiniCardController().showLinkCard(link);
    }

    public void notifyListenerReset() {
        if (listener != null) {
            listener.onPkEnd();
        }
    }

    /**
     * pkStopped and pkStarted are cleared even when there is no listener or the PK is finished.
     * bgView must be bound, because hide() is called on it without a check. The end event is
     * posted only for an early end.
     */
    public void exitPk(boolean animated, boolean isEarlyEnd, boolean isSwitchToWatches) {
        LivingLog.logInfo("LianmaiPkController", "exitLianmaiPk");
        pkStopped = false;

        pkStarted = false;
        if (listener == null || listener.isPkFinished()) {
            return;
        }

        barContainer.removeAllViews();
        barContainer.setVisibility(View.GONE);
        listener.onPkStateChanged(true, isSwitchToWatches);
        if (bgView != null) {
            bgView.setVisibility(View.GONE);
        }
        hideAllCovers();
        listener.onPkResultShown(animated, isEarlyEnd);
        bgView.hide();

        if (isEarlyEnd) {
            HappyPKStatusChangeManager.getInstance().notifyPkEnd();
            EventBusManager.getInstance().getEventBus().post(new HappyPKStatusChangeEventBus());
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * There is one watches cover, so each call moves it to the given uid and installs a new click
     * listener. The uid is captured for the click check.
     */
    public LianmaiPkVideoCoverView getPkVideoCoverView(final String uid) {
        if (watchesCoverView != null) {
            watchesCoverView.setUid(uid);
            watchesCoverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click selects the player only when the uid is a participant, the viewer is
                    // not one and the countdown is not animating. It then marks just that entry as
                    // selected and resets the PK views. In every other case the click dismisses
                    // the PK.
                    if (isPkStartedFlag() && hasCurrentPkInfo()) {
                        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> infos = pkInfo
                                .getContext()
                                .getPkinfo();
                        boolean contains = false;
                        boolean containsSelf = false;
                        for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean : infos) {
                            if (bean == null) {
                                continue;
                            }
                            if (TextUtils.equals(bean.getUid(), uid)) {
                                contains = true;
                            }
                            if (TextUtils.equals(bean.getUid(), UserUtilsLite.getUid())) {
                                containsSelf = true;
                            }
                        }
                        if (contains && !containsSelf && !isCountDownRunning()) {
                            for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean bean : infos) {
                                if (bean == null) {
                                    continue;
                                }
                                bean.selected = false;
                                if (TextUtils.equals(bean.getUid(), uid)) {
                                    bean.selected = true;
                                }
                            }
                            if (listener != null) {
                                listener.onPkReset();
                            }
                            return;
                        }
                    }
                    if (listener != null) {
                        listener.dismissPk();
                    }
                }
            });
        }
        return watchesCoverView;
    }

    public LinkPkGetPkInfoBean getPkInfo() {
        return pkInfo;
    }

    public ViewGroup getBarContainer() {
        return barContainer;
    }

    public LianmaiPkBgView getBgView() {
        return bgView;
    }

    /**
     * Only method 1 shows a dialog, and getPkMethod also returns 1 when there is no pkInfo. The
     * dialog is kept in a field so that the punishment end can dismiss it.
     */
    public void showConfirmDialog(String punish) {
        int method = getPkMethod();
        if (method == 1) {
            if (barView == null || barView.getBarView() == null
                    || barView.getBarView().getContext() == null) {
                return;
            }
            confirmDialog = new CustomDialogConfirm(barView.getBarView().getContext());
            confirmDialog.setContent(punish);
            confirmDialog.show();
        }
    }

    /**
     * Null when no cover controller has this uid.
     */
    public Rect getCoverBounds(String uid) {
        LianmaiPkVideoCoverController controller = findCoverController(uid);
        return controller != null ? controller.getCoverRect() : null;
    }

    public ViewGroup getInfoContainer() {
        return infoContainer;
    }

    public int getPkMethod() {
        return pkInfo != null ? pkInfo.getPkMethod() : 1;
    }

    @Override
    public void onPkStarted() {
        showPkStart();
    }

    /**
     * Timeline from this call: the countdown shows now, play begins at 5000 ms, the entrance
     * animation and start event at 5560 ms, and the entrance views hide at 10560 ms.
     */
    public void showPkStart() {
        layoutCountDown(countDownView, enterAnimView);
        showCountDown();
        mainHandler.postDelayed(enterRunnable, 5000);
        mainHandler.postDelayed(statusRunnable, 5560);
        mainHandler.postDelayed(hideRunnable, 10560);


    }

    /**
     * Entries without anchor data are skipped, so a participant whose entry lacks an AuchorBean
     * yields null.
     */
    public AuchorBean getAnchorByUid(String uid) {
        if (!hasCurrentPkInfo() || TextUtils.isEmpty(uid)) {
            return null;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkInfos = pkInfo.getContext().getPkinfo();
        for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean info : pkInfos) {
            if (info == null || info.getAuchorBean() == null) {
                continue;
            }
            if (TextUtils.equals(info.getUid(), uid)) {
                return info.getAuchorBean();
            }
        }
        return null;
    }

    public void clearCoverFocus() {
        for (LianmaiPkVideoCoverController coverController : videoCoverControllers) {
            if (coverController == null) {
                continue;
            }
            coverController.setHighlighted(false);
        }
    }

    /**
     * onPkFinished follows each removal of the bar by endPk, endRunnable or finishRunnable;
     * onCountDownOver follows a countdown reaching zero for method 1.
     */
    public interface OnPKViewGroupListener {
        void onPkFinished();

        void onCountDownOver();
    }

    /**
     * Example: with anchor uid A and entries B (linkid 3), A (linkid 7) and C (linkid 1), the
     * order becomes A, C, B.
     */
    private class PkInfoComparator implements Comparator<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> {
        @Override
        public int compare(LinkPkGetPkInfoBean.ContextBean.PkinfoBean o1, LinkPkGetPkInfoBean.ContextBean.PkinfoBean o2) {
            // Identical references, including two nulls, compare equal before the null checks.
            if (o1 == o2) {
                return 0;
            }
            if (o1 == null) {
                return 1;
            }
            if (o2 == null) {
                return -1;
            }
            if (anchor != null) {
                if (TextUtils.equals(anchor.getUid(), o1.getUid()) && !TextUtils.equals(anchor.getUid(), o2.getUid())) {
                    return -1;
                }
                if (TextUtils.equals(anchor.getUid(), o2.getUid()) && !TextUtils.equals(anchor.getUid(), o1.getUid())) {
                    return 1;
                }
            }
            // Null entries sort last; equal linkids compare as 0; the anchor is always sorted
            // first.
            return o1.getLinkid() < o2.getLinkid() ? -1 : (o1.getLinkid() > o2.getLinkid() ? 1 : 0);
        }
    }


    /**
     * Description : 开始pk，并判断是否播放入场动画
     *
     * @param isPush true 推送开始，此时客户端不知道服务端具体的时间，需要播放入场动画
     *               false 按服务端时间计算剩余时间
     */

    public void startPk(LinkPkGetPkInfoBean pkInfo, boolean isPush) {
        // With no activity or a finishing one, the call goes on only while the float window shows.
        // A null activity then still reaches the merge branch below, but stops before a new start.
        if (activity == null || activity.isFinishing()) {
            if (!WatchesLiveFloatWindowHelper.INSTANCE.isFloatWindowShowing()) {
                return;
            }
        }

        LogManager.getInstance().logInfo("pk_new", "PKViewsGroup>startPk>mIsStartPk:" + startPkFlag + ",isPush:" + isPush);
        // A repeat call keeps the sides stable. If the incoming first uid differs from the stored
        // first uid, the two incoming entries are swapped; for example, stored [A, B] and incoming
        // [B, A] becomes [A, B]. The incoming info then replaces pkInfo.
        if (startPkFlag) {
            if (hasPkInfo(pkInfo)) {
                List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoList = pkInfo.getContext().getPkinfo();
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean left = pkinfoList.get(0);
                LinkPkGetPkInfoBean.ContextBean.PkinfoBean right = pkinfoList.size() > 1 ? pkinfoList.get(1) : null;
                if (right != null && hasCurrentPkInfo()) {
                    LinkPkGetPkInfoBean.ContextBean.PkinfoBean firstItem = this.pkInfo.getContext().getPkinfo().get(0);
                    if (firstItem != null && left != null && !TextUtils.isEmpty(firstItem.getUid())
                            && !TextUtils.equals(firstItem.getUid(), left.getUid())) {
                        pkinfoList.clear();
                        pkinfoList.add(right);
                        pkinfoList.add(left);
                    }
                }

                this.pkInfo = pkInfo;
                if (barView != null) {
                    barView.updatePkInfo(pkInfo);
                }
                updatePkInfo(pkInfo, null, false);
            }
            return;
        }

        if (activity == null) {
            return;
        }
        // The flag is set before the early-end check, so it stays true after an early end, and
        // later calls take the merge branch until endPk or stopHappyPk clears it. Any endRunnable
        // left over from a previous punishment is dropped.
        startPkFlag = true;
        mainHandler.removeCallbacks(endRunnable);
        // A status of 4 takes the isEarlyEnd path: the old bar is removed with the end event, and
        // no new PK views are built.
        boolean isEarlyEnd = pkInfo.getStatus() == 4;
        removePkBar(false, isEarlyEnd, false);
        if (isEarlyEnd) {
            return;
        }
        pkStarted = true;
        this.pkInfo = pkInfo;
        // Without isPush, the remaining time is computed from server times: time_limit 300, time
        // 1100 and begin_time 1000 give (300 - 100) * 1000 = 200000 ms. With isPush, the full
        // limit is used plus 5000 ms, matching the 5000 ms delay before enterRunnable in
        // showPkStart.
        countDownStart = SystemClock.elapsedRealtime();
        if (!isPush) {
            countDownDuration = (pkInfo.getTime_limit() - (pkInfo.getTime() - pkInfo.getBegin_time())) * 1000L;
        } else {
            countDownDuration = pkInfo.getTime_limit() * 1000L + 5000L;
        }

        // bgView must be bound, because it is used without a check right after the new bar is
        // built.
        barView = createBarView(activity);

        sortPkInfo(pkInfo);

        bgView.setPkInfo(this.pkInfo);

        // With isPush, leftTime equals time_limit, so consumeTime is 0 and the full lead-in with
        // the countdown runs. Without isPush the flag is false, and scheduleHappyPkStart starts
        // play at once.
        long leftTime = !isPush ? (pkInfo.getTime_limit() - (pkInfo.getTime() - pkInfo.getBegin_time())) : pkInfo.getTime_limit();
        long consumeTime = pkInfo.getTime_limit() - leftTime;
        LivingLog.logFormat("PKViewsGroup", "startPk:cosumeTime:", consumeTime,
                "leftTime:", leftTime);

        boolean isFirstEntertatin = Math.abs(consumeTime) <= 5 && isPush;


        barView.updatePkInfo(pkInfo);
        setupPkCovers();

        if (isFirstEntertatin) {
            showPkStart();
        } else {
            scheduleHappyPkStart();
        }

        if (hasCurrentPkInfo()) {
            updatePkInfo(pkInfo, null, false);
        }

        notifyListenerPkInfo(pkInfo);

        barView.setBarBackground(null);

        boolean isHappy = LianmaiPkUtil.isSinglePlayerPk(pkInfo);
        int backgroundRes = isHappy ? R.drawable.d0 : R.drawable.d1;
        activity.getResources().getDrawable(backgroundRes);
        barView.updateBarStyle(isHappy);

        LianmaiPKCountdownHelper.INSTANCE.setCountdownSeconds(1);
        LianmaiPKCountdownHelper.INSTANCE.onTick(R.drawable.we);
    }


    public void hideAllCovers() {
        for (LianmaiPkVideoCoverController coverController : videoCoverControllers) {
            if (coverController == null) {
                continue;
            }
            coverController.hide();
        }
    }

    /**
     * For joining a running PK. The punishment clock restarts from now with the server's remaining
     * span, and the existing bar is reused when there is one. For method 1, stopHappyPk(false)
     * settles the result and starts punishment, keeping that clock because its values are above 0.
     * Then refreshRunnable shows the views without a countdown.
     */
    public void resumePk(LinkPkGetPkInfoBean pkInfoBean) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (pkInfoBean == null) {
            return;
        }

        pkStarted = true;

        this.pkInfo = pkInfoBean;

        if (pkInfoBean.isPunishment()) {
            punishStart = SystemClock.elapsedRealtime();
            punishDuration = (pkInfoBean.punish_end_time - pkInfoBean.getTime()) * 1000L;
        }

        if (barView == null) {
            barView = createBarView(activity);
        }
        sortPkInfo(pkInfoBean);

        barView.updatePkInfo(pkInfoBean);

        setupPkCovers();
        layoutCountDown(countDownView, enterAnimView);
        if (hasCurrentPkInfo()) {
            updatePkInfo(pkInfoBean, null, false);
        }
        if (this.pkInfo.getPkMethod() == 1) {
            stopHappyPk(false);
        }
        mainHandler.post(refreshRunnable);
    }

    /**
     * Same chain as showPkStart without the countdown: play begins at once, the entrance animation
     * at 560 ms, and the entrance views hide at 5560 ms.
     */
    public void scheduleHappyPkStart() {
        layoutCountDown(countDownView, enterAnimView);
        mainHandler.post(enterRunnable);
        mainHandler.postDelayed(statusRunnable, 560);
        mainHandler.postDelayed(hideRunnable, 5560);
    }


    public String getAnchorUid() {
        return anchor == null ? null : anchor.getUid();
    }

    /**
     * Also removes a queued player fade, so a panel cancelled here does not reappear 500 ms later.
     */
    public void cancelEnterAnim() {
        if (enterAnimView != null) {
            enterAnimView.cancelAnimation();
            enterAnimView.setVisibility(View.INVISIBLE);
        }
        if (enterPlayersView != null) {
            enterPlayersView.setVisibility(View.INVISIBLE);
        }
        if (enterAnimator != null) {
            enterAnimator.cancel();
        }
        Handler handler = mainHandler;
        if (handler != null) {
            handler.removeCallbacks(playersFadeRunnable);
        }
    }

    /**
     * Flags change first, so the next CountDownTask tick stops and PunishmentTask is allowed to
     * run. isEarlyEnd reaches settleResult as isDraw. An early end tears everything down through
     * endPk; otherwise the result animation plays and punishment starts. The countdown clock is
     * reset in both cases.
     */
    public void stopHappyPk(boolean isEarlyEnd) {
        LogManager.getInstance().logInfo("pk_new", "PKViewsGroup >stopHappyPk> interrupt:" + isEarlyEnd);
        pkStopped = true;
        lianmaiPking = false;
        clearCoverFocus();
        startPkFlag = false;
        LivingLog.logInfo("PKViewsGroup", "stopPk:interrupt:" + isEarlyEnd);
        clearCoverPlaying();
        onPkInterrupt();
        settlePk(isEarlyEnd);
        if (isEarlyEnd) {
            notifyListenerReset();
            endPkSilently();
        } else {
            LogManager.getInstance().logInfo("pk_new", "PKViewsGroup >stopHappyPk> startHappyPkPunishmentTask");
            resetBgAnimation();
            startPunishment();
        }
        resetTimers();

        if (listener != null) {
            listener.onPkStart();
        }
    }


    /**
     * Must run before any PK starts, since the views found here are used without null checks
     * elsewhere. The info container's top margin follows the orientation before the insets helper
     * is attached, and the watches cover records insets for its layout.
     */
    public void bindViews(Activity activity, View rootView) {
        this.activity = activity;

        barContainer = rootView.findViewById(R.id.bs0);
        MarginWindowInsetsKt.applyMarginInsets(barContainer);

        infoContainer = rootView.findViewById(R.id.cr5);

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) infoContainer.getLayoutParams();
        int offset = DisplayUtils
                .getDimensionPixelSize(AppEnvLite.getContext(), Utils.isLandscape(
                        this.activity) ? R.dimen.sc : R.dimen.sd);
        lp.topMargin = offset;
        infoContainer.setLayoutParams(lp);
        windowInsets = MarginWindowInsetsKt.applyMarginInsets(infoContainer);

        countDownView = rootView.findViewById(R.id.cre);
        bgView = rootView.findViewById(R.id.brz);
        enterAnimView = rootView.findViewById(R.id.c69);
        enterPlayersView = rootView.findViewById(R.id.b1d);

        watchesCoverView = rootView.findViewById(R.id.j3);
        // 记录insets值，供封面布局使用
        ViewCompat.setOnApplyWindowInsetsListener(watchesCoverView, PKWindowInsetsListener.instance);
        watchesCoverView.setManager(this);
    }

    /** Stores the top inset on the view for the cover layout (see PKWindowInsetsListener). */
    static void applyWindowInsets(View view, WindowInsetsCompat insets) {
        view.setTag(R.id.ezd, insets.getSystemWindowInsetTop());
    }


    /** Binds the PK views inside the play view of the watch activity. */
    public void init(FragmentActivity activity, View playView) {
        bindViews(activity, playView);
    }

    /** Builds the PK bar again when the room already has a PK running. */
    public void initViews() {
        rebuildBarView(activity);
    }

    /**
     * The margin is set first, then the bar is rebuilt with the layout for the new orientation;
     * updateMargin also cancels a running entrance animation.
     */
    public void onOrientationChanged() {
        updateMargin();
        rebuildBarView(activity);
    }

    /** A PK is on: started and not stopped. */
    public boolean isPkPlaying() {
        return pkStarted && !pkStopped;
    }

    /** The PK bar is on screen for a running PK. */
    public boolean isPkShowing() {
        // The bar counts as showing only while the container holds a child, added by attachBarView
        // or showBarContent and removed by exitPk.
        return isPkPlaying() && barContainer != null && barContainer.getChildCount() > 0;
    }

    /** The watch screen is visible again: the PK views show and play again. */
    public void resumeStreaming(Activity activity) {
        this.activity = activity;
        onVisibilityChanged(true);
    }

    public void refreshState() {
        refreshCovers();
    }

    /** The container the PK invite dialog is placed in. */
    public ViewGroup getInviteAnchorView() {
        return infoContainer;
    }

    public void reset() {
        endPk(false);
    }

    /**
     * Pending callbacks are cleared before release, whose endPk clears them again.
     */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        release();
    }

    // LianmaiPkManager: the watch side sees the PK of the anchor it watches.
    @Override
    public LinkController getLinkController() {
        LinkManager manager = getLinkManager();
        return manager instanceof LinkController ? (LinkController) manager : null;
    }

    @Override
    public boolean isAnchor() {
        return anchor != null && TextUtils.equals(anchor.getUid(), UserUtilsLite.getUid());
    }

    @Override
    public boolean isInPk() {
        return isPking();
    }

    /** Matching is the anchor's step; a viewer's PK views never match. */
    @Override
    public boolean isPkMatching() {
        return false;
    }

    /** Starts the PK views again for the current PK info. */
    @Override
    public void startPk() {
        if (pkInfo != null) {
            startPk(pkInfo, false);
        }
    }

    @Override
    public void retryPk() {
        if (pkInfo != null) {
            resumePk(pkInfo);
        }
    }

    public void endPkSilently() {
        endPk(false);
    }

    public boolean isPking() {
        return lianmaiPking;
    }

    /**
     * Needs countDownView from bindViews; this reflects the countdown animation, not
     * CountDownTask.
     */
    public boolean isCountDownRunning() {
        return countDownView.isAnimating();
    }


    public void interruptPk() {
        stopHappyPk(false);
    }


    /**
     * The first tick is posted at once; the task reschedules itself every second while play runs.
     */
    public void startCountDown() {
        countDownTask = new CountDownTask();
        countDownTask.start();
    }


    /**
     * Topic and punishment are saved for the confirm view even when no PK info is stored.
     */
    public void updateTopic(LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean outBean) {
        if (outBean.context != null) {
            PKCompetitionConfirmView.saveTopicAndPunish(outBean.context.getTopic(), outBean.context.punish);
        }

        if (pkInfo == null) {
            return;
        }
        pkInfo.replaceTopicAndPunish(outBean);

        if (barView != null) {
            barView.setTopicText(pkInfo.getTopic());
        }
    }

    public void notifyListenerPkInfo(LinkPkGetPkInfoBean bean) {
        if (listener != null) {
            listener.onPkInfoReceived(bean);
        }
    }


    /**
     * Only the bar's visibility changes; timers and covers are not touched.
     */
    public void setBarMode(boolean watchesMode) {
        if (barView == null) {
            return;
        }
        barView.setBarVisible(watchesMode);
    }


    public boolean isPkStopped() {
        return pkStopped;
    }

    public boolean isPkStartedFlag() {
        return pkStarted;
    }

    @Override
    public LianmaiPkManager getLianmaiPkManager() {
        return this;
    }

    public LinkManager getLinkManager() {
        Activity activity = getActivity();
        if (activity != null && activity instanceof WatchesListActivity) {
            return ((WatchesListActivity) activity).getLinkWatchManager();
        }
        return null;
    }

    public LinkPkAuchorManager getAuchorManager() {
        return null;
    }

    public boolean isStartingPk() {
        return startPkFlag;
    }

    /**
     * True only while a live punishment task belongs to a PK with the same pkid, status,
     * new_status and punish_end_time, so a caller can tell the same punishment from a new one.
     */
    public boolean isSamePunishment(LinkPkGetPkInfoBean pkInfoBean) {
        if (this.pkInfo != null && pkInfoBean != null
                && punishmentTask != null && !punishmentTask.isCancelled()
                && TextUtils.equals(this.pkInfo.getPkid(), pkInfoBean.getPkid())
                && this.pkInfo.getStatus() == pkInfoBean.getStatus()
                && this.pkInfo.getNew_status() == pkInfoBean.getNew_status()
                && this.pkInfo.punish_end_time == pkInfoBean.punish_end_time) {
            return true;
        }
        return false;
    }


    /**
     * An empty uid or missing PK info gives false, and null entries are skipped.
     */
    public boolean isUidInPk(String uid) {
        if (!hasCurrentPkInfo() || TextUtils.isEmpty(uid)) {
            return false;
        }
        List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> players = pkInfo.getContext().getPkinfo();
        for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean player : players) {
            if (player == null) {
                continue;
            }
            if (TextUtils.equals(player.getUid(), uid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scores from the pushed bean are merged into the stored pkInfo by uid, and the bar moves only
     * when neither side drops. For example, a bar at 50/30 with pushed 45/40 is not updated, so
     * the right side's 40 does not show yet, although the merged values stay in pkInfo. The
     * pkBgView argument is not read.
     */
    public void updatePkInfo(LinkPkGetPkInfoBean pkInfoBean, LianmaiPkBgView pkBgView, boolean animated) {
        LivingLog.logInfo("PKViewsGroup",
                "回调到总控制器内:pkInfoBean:" + pkInfoBean + "mLianmaiPkViewCtrl:" + barView);
        if (barView != null && hasCurrentPkInfo() && pkInfoBean != null && pkInfoBean.getContext() != null) {
            sortPkInfo(pkInfoBean);
            for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean info : pkInfoBean.getContext().getPkinfo()) {
                if (info == null) {
                    continue;
                }
                mergePlayerScore(info);
            }
            // A single-entry list has no second side, so the bars are left as they are.
            if (pkInfo.getContext().getPkinfo().size() < 2) {
                return;
            }
            int leftScore = pkInfo.getContext().getPkinfo().get(0).getScore();
            int rightScore = pkInfo.getContext().getPkinfo().get(1).getScore();
            // 分数只增不减，旧数据不刷新
            if (leftScore >= barView.getLeftScore() && rightScore >= barView.getRightScore()) {
                barView.updateScores(leftScore, rightScore, animated);
                refreshPlayerInfos();
            }
        }
    }


    /**
     * Showing restores the bar and makes participant covers play only when canShowPkView() holds;
     * hiding hides the bar and stops every cover.
     */
    public void onVisibilityChanged(boolean visibility) {
        if (visibility) {
            if (listener != null) {
                listener.onPkStateChanged(false, false);
            }

            setBarMode(true);

            if (canShowPkView()) {
                updateCoverPlayingState();
            }
        } else {
            setBarMode(false);
            clearCoverPlaying();

        }
    }

    /**
     * Rebuilds the bar after an orientation change or on entering a room with a PK already
     * running. A finished method 1 PK with status 4 and no punishment is skipped.
     */
    public void rebuildBarView(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!hasCurrentPkInfo()) {
            return;
        }

        if (pkInfo.getPkMethod() == 1
                && pkInfo.getStatus() == 4 && !pkInfo.isPunishment()) {
            LivingLog.logDebug("devuser", "happy-pk  is over");
            return;
        }

        // During the start countdown only a new bar, covers and the background countdown are
        // prepared; the bar is attached later by enterRunnable.
        if (isCountDownRunning()) {
            barView = createBarView(activity);
            barView.updatePkInfo(pkInfo);
            setupPkCovers();
            if (countDownTask != null) {
                bgView.updateCountDown(countDownTask.getRemainingSeconds());
            }
            return;
        }

        LianmaiPkBarView pkViewHolder = createBarView(activity);

        barView = pkViewHolder;

        barView.updatePkInfo(pkInfo);

        setupPkCovers();
        updateCoverState();

        // Outside play the background switches to result mode and the result is settled as an
        // early end, so its state is not reset, then punishment resumes. During play only the
        // background countdown is refreshed.
        if (!isPking()) {
            bgView.setResultMode(true);
            settleResult(false, true);
            startPunishment();
        } else {
            if (countDownTask != null) {
                bgView.updateCountDown(countDownTask.getRemainingSeconds());
            }
        }

        View barPKView = pkViewHolder.getBarView();
        showBarContent(barPKView);

        setPkInfoAndRefresh(pkInfo);

        pkViewHolder.showBarInstant();
    }

    /**
     * Unlike attachBarView, nothing is sent to the listener, and a paused PK leaves the bar
     * INVISIBLE rather than GONE.
     */
    private void showBarContent(View barPKView) {
        barContainer.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        barContainer.addView(barPKView, lp);
        if (listener != null && listener.isPkPaused()) {
            barPKView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * windowInsets must exist, so bindViews must have run. The new top margin is also given to the
     * insets helper as its base offset.
     */
    public void updateMargin() {
        if (infoContainer != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) infoContainer
                    .getLayoutParams();
            int topMargin = DisplayUtils.getDimensionPixelSize(AppEnvLite.getContext(),
                    Utils.isLandscape(
                            this.activity) ? R.dimen.sc : R.dimen.sd);
            params.topMargin = topMargin;
            infoContainer.setLayoutParams(params);
            windowInsets.setTopOffset(params.topMargin);
        }
        cancelEnterAnim();
    }

    /**
     * Covers are refreshed only after a start and never while the countdown animates.
     */
    public void refreshCovers() {
        if (!isPkStartedFlag() || isCountDownRunning()) {
            return;
        }
        refreshWatchesCovers();
    }

    public void setBarIndex(int index) {
        if (barView == null) {
            return;
        }
        barView.onPeopleCountChange(index);
    }

    @Override
    public LianmaiPkVideoCoverManager getVideoCoverManager() {
        return null;
    }


    @Override
    public void startPkInvite(PKCompetitionInviteInfo inviteInfo, List<AuchorBean> pkIds) {

    }

    public void layoutCountDownWithEnter() {
        if (countDownView != null && enterAnimView != null) {
            layoutCountDown(countDownView, enterAnimView);
        }
    }


    /**
     * The stored info is replaced and sorted, and updatePkInfo then merges it onto itself, so the
     * bar moves to these scores unless either side would drop.
     */
    public void setPkInfoAndRefresh(LinkPkGetPkInfoBean pkInfo) {
        this.pkInfo = pkInfo;
        sortPkInfo(pkInfo);
        if (barView != null && hasCurrentPkInfo()) {
            updatePkInfo(pkInfo, null, false);
        }
    }

    @Override
    public boolean isPkInviting() {
        return false;
    }

    /**
     * Part of canShowPkView; it returns true here.
     */
    public boolean isCoverEnabled() {
        return true;
    }

    @Override
    public void onPkStopped() {
        onPkInterrupt();
    }

    public void onPkInterrupt() {
    }

    // 惩罚阶段倒计时，每秒刷新一次
    private class PunishmentTask implements Runnable {
        private boolean cancelled = false;

        /**
         * Integer division below truncates: with a 60000 ms duration, 58001 ms elapsed leaves 1999
         * ms, which shows as 1 second.
         */
        private long getRemainingMillis() {
            return punishDuration - (SystemClock.elapsedRealtime() - punishStart);
        }

        /**
         * The first tick is posted at once, so the bar shows the remaining time without waiting a
         * second.
         */
        private void start() {
            cancelled = false;
            mainHandler.post(this);
            bgView.onPunishmentStart();
        }

        private void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            LivingLog.logInfo("PKViewsGroup", "punishment:destroyed:" + cancelled + "mIsLianmaiPking:" + isPking());
            if (!cancelled && !isPking() && barView != null) {
                long seconds = getRemainingMillis() / 1000L;
                barView.onTimeTick(seconds);
                bgView.updatePunishCountDown(seconds);
                // At zero the punishment ends. The clock goes back to -1 so the next
                // startPunishment computes it again, pkInfo is marked as ended so startPunishment
                // will not restart it, and endRunnable may be queued 30000 ms ahead.
                if (seconds <= 0L) {
                    LivingLog.logDebug("PKViewsGroup", "惩罚结束");
                    cancel();
                    bgView.endPunishment();
                    if (LianmaiPkController.shouldWaitForOpponent(getPkInfo())) {
                        mainHandler.postDelayed(endRunnable, 30000L);
                    }
                    punishStart = -1L;
                    punishDuration = -1L;
                    if (pkInfo != null) {
                        pkInfo.setPunishEnd(true);
                    }
                    dismissConfirmDialog();
                    return;
                }
                mainHandler.postDelayed(this, 1000L);
            }
        }
    }

    // PK进行中的倒计时，每秒刷新一次
    private class CountDownTask implements Runnable {
        private boolean cancelled = false;

        private long getRemainingSeconds() {
            return (countDownDuration - (SystemClock.elapsedRealtime() - countDownStart)) / 1000L;
        }

        /**
         * Removing this task's pending tick before posting prevents two chains of the same task
         * from ticking at once.
         */
        private void start() {
            cancelled = false;
            mainHandler.removeCallbacks(this);
            mainHandler.post(this);
            bgView.onCountDownStart();
        }

        private void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            LivingLog.logInfo("PKViewsGroup", "CountDown:destroyed:" + cancelled + "mIsLianmaiPking:" + isPking());
            if (!cancelled && isPking() && barView != null) {
                long seconds = getRemainingSeconds();
                bgView.updateCountDown(seconds);
                if (seconds <= 0L && pkViewGroupListener != null) {
                    if (pkInfo != null && pkInfo.getContext() != null
                            && pkInfo.getContext().pk_method == 1) {
                        cancel();
                        pkViewGroupListener.onCountDownOver();
                    }
                    return;
                }
                mainHandler.postDelayed(this, 1000L);
            }
        }
    }
}
