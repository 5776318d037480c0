/*
 * Runs one linked-mic PK on the main thread: startPk, or restorePunishment for a PK already in
 * punishment, takes a LinkPkGetPkInfoBean and a LianmaiPkHostCallback, builds the score bar and
 * then reports each phase to the host callback. The timed phase is driven by CountDownTask, which
 * ticks once a second from pkStartTime and hands its end to the OnCountDownOverListener. endPk
 * settles the scores, and startPunishment then runs PunishmentTask for the punishment window. Both
 * tasks and all delayed Runnables share one static main-looper Handler, and the tasks stop through
 * a destroyed flag rather than by removing their posts. resetPkState, releaseHostCallback and
 * destroy tear this state down, and finishPkRunnable later asks the server to end the PK and drops
 * the host UI.
 */
package com.prinono.zego.lianmaipk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.CustomBaseDialog;
import com.bralefen.base.dialog.HJDialogBuilder;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.dispatch.HappyPKStatusChangeManager;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.live.layout.LiveLayoutPortalSplitEqual;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.competition.PKCompetitionOptionsManager;
import com.bralefen.pk.competition.views.PKCompetitionConfirmView;
import com.bralefen.pk.linkpk.view.PkInteractInviteSettingView;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean.ContextBean.PkinfoBean;
import com.prinono.zego.lianmaipk.bean.LianmaiPkInvitedInfoBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkHostCallback;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkViewCtrl;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.prinono.zego.lianmaipk.view.LianmaiPKCountdownHelper;
import com.prinono.zego.lianmaipk.view.LianmaiPkBarView;
import com.prinono.zego.lianmaipk.view.LianmaiPkBaseViewController;
import com.prinono.zego.lianmaipk.view.LianmaiPkBgView;
import com.prinono.zego.lianmaipk.view.LianmaiPkPrepareView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LianmaiPkController {
	// 记录开始PK的时间
	private long pkStartTime = -1;
	/**
	 * Both this and pkStartTime are SystemClock.elapsedRealtime milliseconds, so a change to the
	 * wall clock does not move the countdown; -1 means no timed phase is set.
	 */
	private long pkTotalTime = -1;

	// 是否正在连麦Pk
	private boolean isLianmaiPking = false;
	/**
	 * Wider than isLianmaiPking: it stays true through the punishment phase, is cleared when
	 * punishment ends or by resetPkState, and while true, startPk returns at once.
	 */
	private boolean isPking;

	// 惩罚时间使用
	private long punishStartTime;
	/**
	 * Milliseconds, set by startPunishment from the bean's punish_end_time minus mTime times 1000;
	 * PunishmentTask measures elapsed time against punishStartTime.
	 */
	private long punishDuration;

	private LianmaiPkBarView pkBarView;

	private LianmaiPkManager pkManager;

	private LinkPkGetPkInfoBean pkInfoBean;

	private CountDownTask countDownTask;

	private PunishmentTask punishmentTask;

	/**
	 * Static, so one Handler on the main looper serves every instance; destroy's
	 * removeCallbacksAndMessages(null) therefore drops the pending posts of any instance,
	 * including queued task ticks.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Receives the end of the countdown and the end of punishment; may be null, and each call site
	 * checks.
	 */
	private OnCountDownOverListener countDownOverListener;

	/**
	 * Set by startPk or restorePunishment and nulled by releaseHostCallback; each use checks for
	 * null because delayed Runnables can fire after release.
	 */
	private LianmaiPkHostCallback hostCallback;

	/** This side may send the PK's end request (the host turns it off while another side ends it). */
	private boolean sendEnabled = true;

	public boolean isHostActive() {
		if (this.hostCallback == null) {
			return false;
		}
		return this.hostCallback.isActive();
	}

	public boolean isLianmaiPking() {
		return isLianmaiPking;
	}

	public boolean isHostReady() {
		return getHostCallback() != null && getHostCallback().isReady();
	}

	/**
	 * Passed to both result marks only when the current user owns the winning side; otherwise the
	 * marks get 0.
	 */
	public static long winnerBonus = 1600L;

	/**
	 * Only the latest dialog from showConfirmDialog is kept; resetPkState dismisses it if it is
	 * still showing.
	 */
	private CustomDialogConfirm confirmDialog;

	private PKInviteDialog inviteDialog;

	public static int sharedPkMode = 0;
	/**
	 * The options are reset each time the prepare dialog opens.
	 */
	private PKCompetitionOptionsManager competitionOptionsManager = PKCompetitionOptionsManager.getInstance();

	/**
	 * Posted by startPkAnimation or scheduleDelayedUpdate; it bails out if the host or bar is gone
	 * by the time the post fires. The host gets the bar view added before fadeInBar, and the link
	 * controller and manager are told the PK started only after the host has shown it.
	 */
	private Runnable updatePkViewRunnable = new Runnable() {
		@Override
		public void run() {
			if (getHostCallback() == null || getPkViewCtrl() == null) {
				return;
			}
			getHostCallback().onPkViewPrepare();
			getHostCallback().addPkView(getPkViewCtrl().getView());
			getPkViewCtrl().fadeInBar();
			getHostCallback().onPkViewShown(getPkInfo());
			getPkManager().getLinkController().onPkStart();
			getPkManager().getLinkController().refreshLayout();
			getPkManager().onPkStarted();
		}
	};

	/**
	 * The global status manager is notified even when no host or bar remains; only the host call
	 * is guarded.
	 */
	private Runnable statusChangeRunnable = new Runnable() {
		@Override
		public void run() {
			HappyPKStatusChangeManager.getInstance().notifyStatusChanged();

			if (getHostCallback() == null || getPkViewCtrl() == null) {
				return;
			}
			getHostCallback().onPkStatusChanged(getPkInfo());
		}
	};

	/**
	 * releaseHostCallback also calls onPrepareFinished, so the host can receive it twice.
	 */
	private Runnable showCountdownRunnable = new Runnable() {
		@Override
		public void run() {
			if (getHostCallback() == null) {
				return;
			}
			getHostCallback().onPrepareFinished();
		}
	};

	/**
	 * Posted by startPunishment when the current user holds the lower score; leadDelayedRunnable
	 * below hides the tip 3000 ms later.
	 */
	private final Runnable leadRunnable = new Runnable() {

		@Override
		public void run() {
			if (getHostCallback() == null) {
				return;
			}
			getHostCallback().showLoseTip();
		}
	};

	private final Runnable leadDelayedRunnable = new Runnable() {

		@Override
		public void run() {
			if (getHostCallback() == null) {
				return;
			}
			getHostCallback().hideLoseTip();
		}
	};

	/**
	 * The bar is returned through its LianmaiPkViewCtrl interface.
	 */
	private LianmaiPkViewCtrl getPkViewCtrl() {
		return pkBarView;
	}

	// 判定是否可以接收新的PK
	public boolean isPking() {
		return isPking;
	}

	/** A push said the PK is over (or running again); new PKs may be accepted once it is not. */
	public void setPkRunning(boolean running) {
		// Only the flag changes; running tasks and pending posts go on, but a false value lets the
		// next startPk proceed.
		isPking = running;
	}

	/** The room's links changed: the PK windows are laid out again. */
	public void refresh() {
		if (getPkManager() != null && getPkManager().getLinkController() != null) {
			getPkManager().getLinkController().refreshLayout();
		}
	}

	/**
	 * True only when the held bean has a non-empty pkinfo list, which guards every later get(0);
	 * index 1 still needs its own size check.
	 */
	private boolean hasCurrentPkInfo() {
		return this.pkInfoBean != null && this.pkInfoBean.getContext() != null
				&& !Utils.isEmpty(this.pkInfoBean.getContext().getPkinfo());
	}

	/**
	 * The same test as hasCurrentPkInfo for any bean, static so shouldWaitForOpponent can use it.
	 */
	private static boolean isPkInfoValid(LinkPkGetPkInfoBean pkInfo) {
		return pkInfo != null
				&& pkInfo.getContext() != null
				&& !Utils.isEmpty(pkInfo.getContext().getPkinfo());
	}

	/**
	 * restorePunishment skips re-entering the same punishment: this needs a punishment task that
	 * is not destroyed plus equal pkid, status, new_status and punish_end_time. Any difference, or
	 * no live task, counts as a new punishment.
	 */
	private boolean isSamePkInfo(LinkPkGetPkInfoBean pkInfo) {
		return this.pkInfoBean != null && pkInfo != null && this.punishmentTask != null && !this.punishmentTask.isDestroyed()
				&& TextUtils.equals(this.pkInfoBean.getPkid(), pkInfo.getPkid())
				&& this.pkInfoBean.getStatus() == pkInfo.getStatus()
				&& this.pkInfoBean.getNew_status() == pkInfo.getNew_status()
				&& this.pkInfoBean.punish_end_time == pkInfo.punish_end_time;
	}

	/**
	 * Only stored by setPaused and returned by isPaused; the bg view pause and resume methods
	 * leave it unchanged.
	 */
	private boolean paused = false;
	private LianmaiPkManager getPkManager() {
		return pkManager;
	}

	/**
	 * An empty liveid or "0" means that entry has no live stream, so it is not counted as active.
	 */
	private static boolean isValidLiveId(String liveId) {
		return !TextUtils.isEmpty(liveId) && !TextUtils.equals(liveId, "0");
	}

	/**
	 * Linear scan over the held entries; returns false for an empty uid or when no PK is held.
	 */
	public boolean containsUid(String uid) {
		if (!hasCurrentPkInfo() || TextUtils.isEmpty(uid)) {
			return false;
		}
		List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoList = this.pkInfoBean.getContext().getPkinfo();
		for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkInfo : pkinfoList) {
			if (pkInfo != null && TextUtils.equals(pkInfo.getUid(), uid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only dismisses; cancelInviteDialog also releases the dialog first.
	 */
	public void closeInviteDialog() {
		Utils.dismissDialog(inviteDialog);
	}

	/**
	 * A no-op until a PK has created the bar.
	 */
	public void updateBarState(int mode) {
		if (pkBarView == null) {
			return;
		}
		pkBarView.updateState(mode);
	}

	/**
	 * Called by settlePkResult after a decisive result only, not after a draw.
	 */
	private void resetBgView() {
		if (this.hostCallback == null) {
			return;
		}
		LianmaiPkBgView bgView = this.hostCallback.getBgView();
		if (bgView == null) {
			return;
		}
		bgView.reset();
	}

	public void startBgView() {
		if (this.hostCallback == null) {
			return;
		}
		LianmaiPkBgView bgView = this.hostCallback.getBgView();
		if (bgView == null) {
			return;
		}
		bgView.start();
	}

	/**
	 * The icon's context must be an Activity, or the cast throws. Landscape centres the icon on
	 * the screen: a height of 1080 and an rw size of 100 give 540 - 50 = 490, and the logo spans
	 * the screen width. Portrait centres it on the first live window: a TOP_OFFSET of 200, an
	 * ITEM_HEIGHT of 600 and rw 100 give 300 + 200 - 50 = 450. The logo is set to -1
	 * (MATCH_PARENT) and the host is told where the score area starts. dimensionPixelSize / 2 is
	 * integer division, so 101 gives 50.
	 */
	public void adjustViewLayout(View icon, ImageView logo) {
		Context context = icon.getContext();
		final Activity activity = (Activity) context;
		if (Utils.isLandscape(activity)) {
			int height = DisplayUtils.getScreenHeight();
			int halfHeight = height / 2;
			int dimensionPixelSize = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.rw);
			int topY = halfHeight - dimensionPixelSize / 2;
			icon.setY(topY);

			ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
			layoutParams.width = DisplayUtils.getScreenWidth();
			logo.setLayoutParams(layoutParams);
		} else {
			float liveWindowTopY = LiveLayoutPortalSplitEqual.TOP_OFFSET;
			int mWindowHeight = LiveLayoutPortalSplitEqual.ITEM_HEIGHT;
			int halfHeight = mWindowHeight / 2;
			int dimensionPixelSize = BaseApplication.getContext().getResources().getDimensionPixelSize(R.dimen.rw);
			int topY = (int) (halfHeight + liveWindowTopY - dimensionPixelSize / 2);
			icon.setY(topY);
			ViewGroup.LayoutParams layoutParams = logo.getLayoutParams();
			layoutParams.width = -1;
			logo.setLayoutParams(layoutParams);
			int outLeft = (int) liveWindowTopY;
			int outTop = (int) (mWindowHeight + liveWindowTopY);
			dispatchScores(outLeft, outTop);
		}
	}

	/**
	 * Only the portrait branch of adjustViewLayout calls this; without a host it does nothing.
	 */
	private void dispatchScores(int outLeft, int outTop) {
		if (this.getHostCallback() == null) {
			return;
		}
		this.getHostCallback().onPkBarLayout(outLeft, outTop);
	}

	// 有效直播少于两路（非快速开始时还要求发起方在线）时返回true
	public static boolean shouldWaitForOpponent(LinkPkGetPkInfoBean pkInfo) {
		// Returns false for invalid info, for fewer than two entries, or, when not a fast start,
		// for an empty sponsor. Example: a fast start with liveids "123" and "0" counts 1 active
		// and returns true. Callers then post finishPkRunnable 30000 ms later.
		if (!isPkInfoValid(pkInfo)) {
			return false;
		}
		List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfo = pkInfo.getContext().getPkinfo();
		if (pkinfo.size() < 2) {
			return false;
		}
		if (!pkInfo.isFastStart()) {
			String leaderUid = pkInfo.getSponsor();
			if (TextUtils.isEmpty(leaderUid)) {
				return false;
			}
			boolean leaderIsActive = false;
			int activeCount = 0;
			for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean item : pkinfo) {
				if (item != null && isValidLiveId(item.getLiveid())) {
					if (TextUtils.equals(leaderUid, item.getUid())) {
						leaderIsActive = true;
					}
					activeCount++;
				}
			}
			return activeCount < 2 || !leaderIsActive;
		} else {
			int activeCount = 0;
			for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean item : pkinfo) {
				if (item != null && isValidLiveId(item.getLiveid())) {
					activeCount++;
				}
			}
			return activeCount <= 1;
		}
	}

	/**
	 * Sorting works in place on the caller's list. Bars are refreshed only when a bar, non-empty
	 * info and a host all exist; because the held bean is now the argument, updatePkInfo mostly
	 * re-pushes its own scores.
	 */
	public void setPkInfo(LinkPkGetPkInfoBean pkInfo) {
		this.pkInfoBean = pkInfo;
		sortPkinfo(this.pkInfoBean);
		if (pkBarView == null || !hasCurrentPkInfo() || this.hostCallback == null) {
			return;
		}
		updatePkInfo(pkInfo, this.hostCallback.getBgView());
	}

	public LinkPkGetPkInfoBean getPkInfo() {
		return pkInfoBean;
	}

	/**
	 * The activity must be a BaseFragmentActivity, which registers the bar as a view controller.
	 * The layout is chosen by the orientation at creation time and is not rebuilt here on
	 * rotation.
	 */
	private LianmaiPkBarView createPkBarView(Activity activity) {
		LianmaiPkBarView pkBarView = new LianmaiPkBarView();
		((BaseFragmentActivity) activity).addViewController(pkBarView);
		LivingLog.logFormat("LianmaiPkController", "当前屏幕方向：", Utils.isPortrait(activity));
		pkBarView.setManager(pkManager);
		pkBarView.inflateView(activity, Utils.isPortrait(activity) ? R.layout.a2n : R.layout.a2o);
		pkBarView.initView();
		pkBarView.setActive(true);
		return pkBarView;
	}

	public LianmaiPkHostCallback getHostCallback() {
		return this.hostCallback;
	}

	/**
	 * Both tasks are stopped by their flags and the times and PK flags cleared, but pkInfoBean and
	 * hostCallback are kept; dropping those is releaseHostCallback's job.
	 */
	private void resetPkState() {
		stopPunishment();
		stopCountDown();

		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}

		pkStartTime = -1;
		pkTotalTime = -1;
		isLianmaiPking = false;
		isPking = false;
	}

	private void stopCountDown() {
		if (countDownTask == null) {
			return;
		}
		countDownTask.stop();
		countDownTask = null;
	}

	private void stopPunishment() {
		if (punishmentTask != null) {
			punishmentTask.stop();
			punishmentTask = null;
		}
	}

	/**
	 * hostCallback is nulled before onRelease, so a call that re-enters during onRelease finds no
	 * host and returns early. onlyUI is passed through: finishPkRunnable passes true, the other
	 * callers false.
	 */
	private void releaseHostCallback(boolean onlyUI) {
		LianmaiPkHostCallback currentHostCallback = this.hostCallback;
		if (currentHostCallback == null) {
			return;
		}
		currentHostCallback.onPrepareFinished();
		this.hostCallback = null;
		currentHostCallback.onRelease(onlyUI);
		this.pkInfoBean = null;
	}

	/**
	 * stop only sets the flag; a tick already queued returns when it fires, and a later start
	 * clears the flag on the same object.
	 */
	private class CountDownTask implements Runnable {
		private boolean destroyed = false;

		private void start() {
			destroyed = false;
			mainHandler.post(this);
			if (hostCallback != null) {
				hostCallback.onCountDownStart();
			}
		}

		private void stop() {
			destroyed = true;
		}

		@Override
		public void run() {
			LivingLog.logInfo("LianmaiPkController", "CountDown:destroyed:" + destroyed + "mIsLianmaiPking:" + isPking());
			if (destroyed) {
				return;
			}
			if (!isLianmaiPking()) {
				return;
			}
			if (pkBarView == null) {
				return;
			}
			long left = getLeftTime();
			LivingLog.logDebug("LianmaiPkController", "left time: " + left);
			if (hostCallback != null) {
				hostCallback.onCountDownTick(left);
			}
			// With a listener and left at or below 0, only pk_method 1 marks the task destroyed
			// and reports the end; other methods neither repost nor report, so ticking stops
			// there. Without a listener the else branch keeps reposting with zero or negative
			// values.
			if (left <= 0 && countDownOverListener != null) {
				// 倒计时时间结束
				// 倒计时结束，然后进入惩罚阶段
				if (pkInfoBean != null && pkInfoBean.getContext() != null && pkInfoBean.getContext().pk_method == 1) {
					destroyed = true;
					countDownOverListener.onCountDownOver();
				}
			} else {
				mainHandler.postDelayed(this, 1000);
			}
		}

		/**
		 * Integer division truncates toward zero: with a total of 65000 ms and 64500 ms passed,
		 * 500 / 1000 gives 0, so the zero tick arrives up to a second early.
		 */
		private long getLeftTime() {
			long pastTime = SystemClock.elapsedRealtime() - pkStartTime;
			LivingLog.logDebug("LianmaiPkController", "mPkTotalTime: " + pkTotalTime + " SystemClock.elapsedRealtime(): " + SystemClock.elapsedRealtime() + " mPkStartTime: " + pkStartTime);
			long left = pkTotalTime - pastTime;
			return left / 1000;
		}
	}

	// 开启惩罚阶段
	private class PunishmentTask implements Runnable {

		/**
		 * Same flag scheme as CountDownTask; isSamePkInfo reads it to tell whether a punishment is
		 * still live.
		 */
		private boolean destroyed = false;

		private void start() {
			destroyed = false;
			mainHandler.post(this);
			if (hostCallback != null) {
				hostCallback.onPunishStart();
			}
		}

		private void stop() {
			destroyed = true;
		}

		public boolean isDestroyed() {
			return destroyed;
		}

		@Override
		public void run() {
			LivingLog.logInfo("LianmaiPkController", "punishment:destroyed:" + destroyed + "mIsLianmaiPking:" + isLianmaiPking());
			if (destroyed) {
				// 已经被停止了
				return;
			}

			// startPk sets isLianmaiPking, so a new PK stops this task quietly, without reposting
			// and without finish callbacks.
			if (isLianmaiPking()) {
				// 已经重启新的比赛
				return;
			}

			if (pkBarView == null) {
				// 不需要修改UI
				return;
			}

			long left = getRemainingTime();
			long leftSeconds = left / 1000;
			if (hostCallback != null) {
				hostCallback.onPunishTick(leftSeconds);
			}

			// The order on finish is: clear isPking, stop, tell the host, call the listener with
			// the bean then without it, maybe post the 30000 ms finish, and finally resetPkState,
			// which also drops punishmentTask.
			if (leftSeconds <= 0) {
				// 惩罚结束了
				isPking = false;
				LivingLog.logDebug("LianmaiPkController", "惩罚结束");
				stop();

				if (hostCallback != null) {
					hostCallback.onPkFinished();
				}

				if (countDownOverListener != null) {
					countDownOverListener.onPunishFinishedWithInfo(pkInfoBean);
					countDownOverListener.onPunishFinished();
				}

				if (LianmaiPkController.shouldWaitForOpponent(getPkInfo())) {
					mainHandler.postDelayed(finishPkRunnable, 30000);
				}
				resetPkState();
			} else {
				mainHandler.postDelayed(this, 1000);
			}
		}

		/**
		 * Milliseconds left; run truncates to seconds, so 999 ms left already counts as 0 and ends
		 * the punishment.
		 */
		private long getRemainingTime() {
			long pastTime = SystemClock.elapsedRealtime() - punishStartTime;
			return punishDuration - pastTime;
		}
	}

	// 当前主播排在前面，其余按linkid排序
	private class PkInfoComparator implements Comparator<PkinfoBean> {

		@Override
		public int compare(PkinfoBean lhs, PkinfoBean rhs) {
			if (lhs == rhs) {
				return 0;
			}
			if (lhs == null) {
				return 1;
			}
			if (rhs == null) {
				return -1;
			}
			// Without a host or its AuchorBean, the order is by linkid alone. When both or neither
			// entries carry the host's uid, linkid decides. Example: host uid B and entries A
			// (linkid 1) and B (linkid 5) give B first.
			if (hostCallback != null
					&& hostCallback.getAuchorBean() != null) {
				AuchorBean auchorForPk = hostCallback.getAuchorBean();
				if (TextUtils.equals(auchorForPk.getUid(), lhs.getUid()) && !TextUtils.equals(auchorForPk.getUid(), rhs.getUid())) {
					return -1;
				} else if (TextUtils.equals(auchorForPk.getUid(), rhs.getUid()) && !TextUtils.equals(auchorForPk.getUid(), lhs.getUid())) {
					return 1;
				}
			}
			// Null entries sort last; equal linkids compare as 0.
			return lhs.getLinkid() < rhs.getLinkid() ? -1 : (lhs.getLinkid() > rhs.getLinkid() ? 1 : 0);
		}
	}

	/**
	 * Sorting in place puts the host's own entry at index 0, which updatePkInfo, bindPkInfoToBars,
	 * settlePkResult and startPunishment treat as the left side.
	 */
	private void sortPkinfo(LinkPkGetPkInfoBean pkInfo) {
		if (pkInfo != null && pkInfo.getContext() != null) {
			List<PkinfoBean> pkinfoLst = pkInfo.getContext().getPkinfo();
			if (Utils.isNotEmpty(pkinfoLst)) {
				Collections.sort(pkinfoLst, new PkInfoComparator());
			}
		}
	}

	public void setCountDownOverListener(OnCountDownOverListener countDownOverListener) {
		this.countDownOverListener = countDownOverListener;
	}

	public void setPkManager(LianmaiPkManager pkManager) {
		this.pkManager = pkManager;
	}

	/**
	 * Scores and supporters of the incoming entries are merged into the held bean by uid, then
	 * pushed to the bar only if neither side is lower than the bar already shows. Example: a bar
	 * at 30/20 and an update of 25/40 drops the whole push. It returns early when no PK is held,
	 * even for valid input.
	 */
	public void updatePkInfo(LinkPkGetPkInfoBean pkInfo, LianmaiPkBgView bgView) {
		LivingLog.logInfo("LianmaiPkController", "回调到总控制器内:pkInfoBean:" + pkInfo + "mLianmaiPkViewCtrl:" + pkBarView);
		if (pkBarView == null || !hasCurrentPkInfo()) {
			return;
		}
		if (pkInfo == null || pkInfo.getContext() == null) {
			return;
		}
		sortPkinfo(pkInfo);
		for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean : pkInfo.getContext().getPkinfo()) {
			if (pkinfoBean == null) {
				continue;
			}
			updatePkinfoScore(pkinfoBean);
		}
		// A single-entry list has no second side, so the bars are left as they are.
		if (this.pkInfoBean.getContext().getPkinfo().size() < 2) {
			return;
		}
		int liveIdLeftScore = this.pkInfoBean.getContext().getPkinfo().get(0).getScore();
		int liveIdRightScore = this.pkInfoBean.getContext().getPkinfo().get(1).getScore();
		if (liveIdLeftScore < pkBarView.getLeftScore() || liveIdRightScore < pkBarView.getRightScore()) {
			return;
		}
		pkBarView.updateScores(liveIdLeftScore, liveIdRightScore, true);
		bindPkInfoToBars();
	}

	/**
	 * Only the first two held slots are matched; entries for any other uid are ignored. Slot 0's
	 * uid, and slot 1's when it exists, must be non-null because equals is called on it.
	 */
	private void updatePkinfoScore(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean) {
		if (!hasCurrentPkInfo()) {
			return;
		}
		List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoLst = this.pkInfoBean.getContext().getPkinfo();
		if (pkinfoLst.get(0).getUid().equals(pkinfoBean.getUid())) {
			pkinfoLst.get(0).setScore(pkinfoBean.getScore());
			pkinfoLst.get(0).setSupporters(pkinfoBean.getSupporters());
		} else if (pkinfoLst.size() > 1 && pkinfoLst.get(1).getUid().equals(pkinfoBean.getUid())) {
			pkinfoLst.get(1).setScore(pkinfoBean.getScore());
			pkinfoLst.get(1).setSupporters(pkinfoBean.getSupporters());
		}
	}

	/**
	 * Needs at least two held entries; updatePkInfo checks the size before calling.
	 */
	private void bindPkInfoToBars() {
		if (!hasCurrentPkInfo()) {
			return;
		}
		List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoLst = this.pkInfoBean.getContext().getPkinfo();
		pkBarView.getLeftPlayer().bindPkInfo(pkinfoLst.get(0));
		pkBarView.getRightPlayer().bindPkInfo(pkinfoLst.get(1));
	}

	public void cancelInviteDialog() {
		if (inviteDialog != null) {
			inviteDialog.release();
			inviteDialog.dismiss();
		}
	}

	/**
	 * Any child already in the container counts as an invite on screen, so the call is dropped.
	 * The wrapped listener empties the container before forwarding, which re-allows invites. The
	 * context must be an Activity.
	 */
	public void showInviteDialog(final Context context, LianmaiPkInvitedInfoBean pkInvitedInfoBean, final ViewGroup container, final PKInviteDialog.InvitedListener inviteListener, boolean isLand) {
		if (container == null) {
			return;
		}
		if (container.getChildCount() >= 1) {
			// 只允许有一个邀请pk的Dialog弹出
			return;
		}
		inviteDialog = new PKInviteDialog((Activity) context, isLand ? R.style.hh : R.style.fq);
		inviteDialog.setInvitedInfo(pkInvitedInfoBean);
		inviteDialog.setInvitedListener(new PKInviteDialog.InvitedListener() {
			@Override
			public void onAccept() {
				container.removeAllViews();
				if (inviteListener == null) {
					return;
				}
				inviteListener.onAccept();
			}

			@Override
			public void onReject() {
				container.removeAllViews();
				if (inviteListener == null) {
					return;
				}
				inviteListener.onReject();
			}
		});
		inviteDialog.showDialog();
	}

	/**
	 * A silent no-op until a PK has created the bar; each call makes a new dialog and replaces the
	 * one resetPkState would dismiss.
	 */
	public void showConfirmDialog(String text) {
		if (pkBarView != null
				&& pkBarView.getBarView() != null
				&& pkBarView.getBarView().getContext() != null) {
			confirmDialog = new CustomDialogConfirm(pkBarView.getBarView().getContext());
			confirmDialog.setContent(text);
			confirmDialog.show();
		}
	}

	public void resumeBgView() {
		if (this.hostCallback == null) {
			return;
		}
		LianmaiPkBgView bgView = this.hostCallback.getBgView();
		if (bgView == null) {
			return;
		}
		bgView.resume();
	}

	/**
	 * Portrait gives a full-width bottom sheet of fixed height, landscape a full-height panel on
	 * the right; the prepare view closes the dialog through its DialogController.
	 */
	public void showPrepareDialog(Activity activity, List<AuchorBean> shortItems) {
		HJDialogBuilder builder = HJDialogBuilder.with(activity);
		competitionOptionsManager.reset();
		final CustomBaseDialog dialog;
		boolean portrait = Utils.isPortrait(activity);
		if (portrait) {
			builder.setCancelable(true);
			builder.setStyle(R.style.ez);
			builder.setGravity(Gravity.BOTTOM);
			builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			int height = activity.getResources().getDimensionPixelSize(R.dimen.rx);
			builder.setHeight(height);
			dialog = builder.build();
		} else {
			builder.setCancelable(true);
			builder.setStyle(R.style.gv);
			builder.setGravity(Gravity.RIGHT);
			int width = activity.getResources().getDimensionPixelSize(R.dimen.t4);
			builder.setWidth(width);
			builder.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			dialog = builder.build();
		}

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		LianmaiPkPrepareView lianmaiPkPrepareView = new LianmaiPkPrepareView();
		lianmaiPkPrepareView.setManager(pkManager);

		lianmaiPkPrepareView.inflateView(activity, portrait ? R.layout.a2t : R.layout.a2u);
		lianmaiPkPrepareView.applyDefaultSelection(shortItems);
		lianmaiPkPrepareView.setDialogController(new LianmaiPkBaseViewController.DialogController() {
			@Override
			public void onDismiss() {
				dialog.dismiss();
			}
		});
		dialog.setContentView(lianmaiPkPrepareView.getView());
		dialog.show();
	}

	public void showPkView(boolean show) {
		LivingLog.logInfo("LianmaiPkController", "showPkView:show:" + show);
		if (pkBarView == null) {
			return;
		}
		pkBarView.setBarVisible(show);
	}

	/**
	 * Measures from the pkStartTime and pkTotalTime set by startPk; before that, run returns at
	 * once because isLianmaiPking is false, though the host still gets onCountDownStart.
	 */
	public void startCountDown() {
		countDownTask = new CountDownTask();
		countDownTask.start();
	}

	public void startPk(Activity activity, LinkPkGetPkInfoBean pkInfo, LianmaiPkHostCallback hostCallback) {
		LivingLog.logInfo("LianmaiPkController", "startPk:isPking:" + isPking() + "pkInfoBean:" + pkInfo);
		LogManager.getInstance().writeLog("pk_new", "LianmaiPkController>startPk>isPking:" + isPking());
		// While a PK or its punishment runs, a new one is ignored; otherwise any pending finish is
		// cancelled and the old host fully released, even if the new info then has status 4 and
		// the method returns.
		if (isPking()) {
			return;
		}
		mainHandler.removeCallbacks(finishPkRunnable);
		releaseHostCallback(false);
		if (pkInfo.getStatus() == 4) {
			return;
		}
		// The host must be set before sortPkinfo below, because the comparator reads its
		// AuchorBean to put the host's side first.
		this.hostCallback = hostCallback;
		isLianmaiPking = true;
		isPking = true;
		this.pkInfoBean = pkInfo;
		// The countdown measures from this moment, not from startCountDown: a time_limit of 60
		// gives a total of 5000 + 60000 = 65000 ms.
		pkStartTime = SystemClock.elapsedRealtime();
		long timeRemaining = pkInfo.getTime_limit();
		pkTotalTime = 5000 + timeRemaining * 1000;
		LianmaiPKCountdownHelper helper = LianmaiPKCountdownHelper.INSTANCE;
		helper.setCountdownSeconds(1);
		helper.onTick(R.drawable.we);

		LianmaiPkBarView pkBarView = createPkBarView(activity);
		this.pkBarView = pkBarView;
		sortPkinfo(pkInfo);
		pkBarView.bindPkInfo(pkInfo);
		if (hasCurrentPkInfo()) {
			updatePkInfo(pkInfo, null);
		}
		if (this.hostCallback != null) {
			this.hostCallback.onStartPk(pkInfo);
		}
		pkBarView.setBarBackground(null);
		boolean singlePlayerMode = LianmaiPkUtil.isSinglePlayerPk(pkInfo);
		int bgViewDrawableRes = singlePlayerMode ? R.drawable.d0 : R.drawable.d1;
		activity.getResources().getDrawable(bgViewDrawableRes);
		pkBarView.updateBarStyle(singlePlayerMode);
	}

	/**
	 * Both this and scheduleDelayedUpdate keep the same spacing after the view update, with status
	 * 560 ms later and countdown 5560 ms later; scheduleDelayedUpdate only shifts all three by
	 * 5000 ms after onPkPrepare. destroy removes these posts.
	 */
	public void startPkAnimation() {
		if (getHostCallback() == null || getPkViewCtrl() == null) {
			return;
		}
		// 立即更新视图
		mainHandler.post(updatePkViewRunnable);

		// 560ms 后更新UI状态
		mainHandler.postDelayed(statusChangeRunnable, 560);

		// 5560ms 后显示倒计时
		mainHandler.postDelayed(showCountdownRunnable, 5560);
	}

	public void scheduleDelayedUpdate() {
		if (getHostCallback() == null || getPkViewCtrl() == null) {
			return;
		}
		getHostCallback().onPkPrepare();

		// 5000ms 后更新视图
		mainHandler.postDelayed(updatePkViewRunnable, 5000);

		// 5560ms 后更新UI状态
		mainHandler.postDelayed(statusChangeRunnable, 5560);

		// 10560ms 后显示倒计时
		mainHandler.postDelayed(showCountdownRunnable, 10560);
	}

	/**
	 * Returns false and changes nothing when the same punishment is already live. Unlike startPk,
	 * it neither checks isPking nor releases the previous host; it enters punishment directly with
	 * isLianmaiPking false. hostCallback must be non-null because getBgView is called on it.
	 */
	public boolean restorePunishment(Activity activity, LinkPkGetPkInfoBean pkInfo, LianmaiPkHostCallback hostCallback) {
		if (isSamePkInfo(pkInfo)) {
			return false;
		}
		LivingLog.logTagged("punish", "startPunishment, has param");
		mainHandler.removeCallbacks(finishPkRunnable);
		this.hostCallback = hostCallback;
		isLianmaiPking = false;
		isPking = true;
		this.pkInfoBean = pkInfo;

		LianmaiPkBarView pkBarView = createPkBarView(activity);
		this.pkBarView = pkBarView;
		sortPkinfo(pkInfo);
		if (hasCurrentPkInfo()) {
			updatePkInfo(pkInfo, this.hostCallback.getBgView());
		}
		pkBarView.bindPkInfo(pkInfo);
		startPunishment();
		return true;
	}

	/**
	 * Posted 3000 ms after endPk(true) or 30000 ms after a punishment that still waits for an
	 * opponent; startPk, restorePunishment and destroy remove it. It releases only the host UI.
	 */
	private Runnable finishPkRunnable = new Runnable() {
		@Override
		public void run() {
			if (pkInfoBean != null) {
				sendPkRequest(pkInfoBean.getPkid());
			}
			releaseHostCallback(true);
		}
	};

	public static boolean isCurrentUser(String uid) {
		if (TextUtils.isEmpty(uid)) {
			return false;
		}
		return TextUtils.equals(uid, UserUtilsLite.getUid());
	}

	/**
	 * With isStop, only the host is told and no marks are drawn. Otherwise the first two slots are
	 * compared. Example: left 120, right 80 and the current user on the left puts 1600 on both the
	 * win and lose marks; for the right user or a viewer both get 0. A draw leaves the bar and bg
	 * view untouched. Exceptions, such as get(1) on a single-entry list, are logged so endPk can
	 * go on.
	 */
	private void settlePkResult(boolean isStop) {
		if (!hasCurrentPkInfo() || pkBarView == null) {
			return;
		}
		List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> pkinfoList = this.pkInfoBean.getContext().getPkinfo();
		if (isStop) {
			if (hostCallback != null) {
				hostCallback.onPkFinished();
			}
			return;
		}
		try {
			int leftScore = pkinfoList.get(0).getScore();
			int rightScore = pkinfoList.get(1).getScore();
			long winnerAmount;
			if (leftScore > rightScore) {
				winnerAmount = isCurrentUser(pkinfoList.get(0).getUid()) ? winnerBonus : 0;
			} else {
				if (leftScore < rightScore) {
					winnerAmount = isCurrentUser(pkinfoList.get(1).getUid()) ? winnerBonus : 0;
				} else {
					winnerAmount = 0;
				}
			}
			if (leftScore == rightScore) {
				getPkManager().getLinkController().findByUid(pkinfoList.get(0).getUid()).showDrawMark();
				getPkManager().getLinkController().findByUid(pkinfoList.get(1).getUid()).showDrawMark();

			} else if (leftScore > rightScore) {
				getPkManager().getLinkController().findByUid(pkinfoList.get(0).getUid()).showWinMark(winnerAmount);
				getPkManager().getLinkController().findByUid(pkinfoList.get(1).getUid()).showLoseMark(winnerAmount);
				pkBarView.getRightPlayer().showLose();
				resetBgView();
			} else {
				getPkManager().getLinkController().findByUid(pkinfoList.get(0).getUid()).showLoseMark(winnerAmount);
				getPkManager().getLinkController().findByUid(pkinfoList.get(1).getUid()).showWinMark(winnerAmount);
				pkBarView.getLeftPlayer().showLose();
				resetBgView();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogManager.getInstance().writeException("pk_new", e);
		}
	}

	/**
	 * A normal end: results are shown and punishment follows.
	 */
	public void stopPk() {
		endPk(false);
	}

	public void endPk(boolean isStop) {
		LivingLog.logInfo("punish", "stopPk:interrupt:" + isStop);
		// Clearing this first makes the next CountDownTask tick return without reposting.
		isLianmaiPking = false;
		getPkManager().getLinkController().onPkStop();
		getPkManager().onPkStopped();
		settlePkResult(isStop);
		// An interrupted PK skips punishment, clears isPking and schedules the server end request
		// in 3000 ms; a normal end keeps isPking true through punishment.
		if (isStop) {
			isPking = false;
			mainHandler.postDelayed(finishPkRunnable, 3000);
			resetPkState();
		} else {
			isPking = true;
			startPunishment();
		}
	}

	private Runnable releasePkRunnable = new Runnable() {

		@Override
		public void run() {
			releaseHostCallback(false);
		}
	};

	public void release() {
		destroy();
	}

	/**
	 * removeCallbacksAndMessages(null) also drops queued task ticks and tip posts on the shared
	 * handler. setPkManager must have been called, since the link controller is reached unchecked.
	 */
	public void destroy() {
		mainHandler.removeCallbacks(updatePkViewRunnable);
		mainHandler.removeCallbacks(statusChangeRunnable);
		mainHandler.removeCallbacks(showCountdownRunnable);
		mainHandler.removeCallbacks(releasePkRunnable);
		mainHandler.removeCallbacks(finishPkRunnable);
		mainHandler.removeCallbacksAndMessages(null);
		resetPkState();
		releaseHostCallback(false);
		getPkManager().getLinkController().clearPk();
	}

	/**
	 * The bean's times are in seconds, since the difference is scaled by 1000 into milliseconds.
	 * Example: punish_end_time 1000180 and mTime 1000000 give 180, i.e. 180000 ms. The loser comes
	 * from the first two slots, and a single entry counts as equal scores. A non-null pkInfoBean
	 * must have a context with a first entry.
	 */
	private void startPunishment() {
		long punishDuration = -1;
		if (pkInfoBean != null) {
			LivingLog.logDebug("LianmaiPkController", "startPunishment, punishTime = " + pkInfoBean.punish_end_time + " - " + pkInfoBean.mTime);
			punishDuration = pkInfoBean.punish_end_time - pkInfoBean.mTime;

			List<PkinfoBean> pkinfoLst = pkInfoBean.getContext().getPkinfo();
			PkinfoBean loser;
			int leftScore = pkinfoLst.get(0).getScore();
			int rightScore = pkinfoLst.size() > 1 ? pkinfoLst.get(1).getScore() : leftScore;
			if (leftScore < rightScore) {
				loser = pkinfoLst.get(0);
			} else if (leftScore > rightScore) {
				loser = pkinfoLst.get(1);
			} else {
				loser = null;
			}
			boolean currentUserIsLoser = loser != null && TextUtils.equals(loser.getUid(), UserUtilsLite.getUid());
			if (currentUserIsLoser) {
				mainHandler.removeCallbacks(leadRunnable);
				mainHandler.post(leadRunnable);
				mainHandler.postDelayed(leadDelayedRunnable, 3000);
			}
		}
		// The duration can only be positive when pkInfoBean was non-null, so getWinner is safe
		// here. The old task is stopped before a new one starts, so its queued ticks return.
		if (punishDuration > 0 && pkInfoBean.getWinner() != 0) {
			stopPunishment();
			punishStartTime = SystemClock.elapsedRealtime();
			this.punishDuration = punishDuration * 1000;
			punishmentTask = new PunishmentTask();
			punishmentTask.start();
			if (pkBarView != null) {
				pkBarView.setTopic(pkInfoBean.getTopic());
			}
		} else {
			// 惩罚时间无效或者平局
			if (hostCallback != null) {
				hostCallback.onPkFinished();
			}
			if (shouldWaitForOpponent(getPkInfo())) {
				mainHandler.postDelayed(finishPkRunnable, 30000);
			}
			if (countDownOverListener != null) {
				countDownOverListener.onPunishFinished();
			}
			resetPkState();
		}
	}

	/**
	 * Skipped for an empty id or while sending is disabled; every response callback is empty, so
	 * the result is not acted on.
	 */
	private void sendPkRequest(String id) {
		if (TextUtils.isEmpty(id) || !sendEnabled) {
			return;
		}
		LinkNetUtils.requestPkEnd(id, new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean object) {
			}

			@Override
			public void onFailure(HttpError error, int errorno, String message, BaseBean object) {
			}

			@Override
			public void onResponse(BaseBean object) {
			}
		});
	}

	@SuppressLint("RtlHardcoded")
	public static Dialog createSettingDialog(Activity activity, int popHeight) {
		// Returns null for a missing or finishing activity; otherwise the caller must show the
		// dialog. Portrait uses popHeight as the sheet height.
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		HJDialogBuilder builder = HJDialogBuilder.with(activity);
		final Dialog dialog;
		boolean portrait = Utils.isPortrait(activity);
		if (portrait) {
			builder.setCancelable(true);
			builder.setStyle(R.style.f1);
			builder.setGravity(Gravity.BOTTOM);
			builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			builder.setHeight(popHeight);
			dialog = builder.build();
		} else {
			builder.setCancelable(true);
			builder.setStyle(R.style.hh);
			builder.setGravity(Gravity.RIGHT);
			int width = activity.getResources().getDimensionPixelSize(R.dimen.t4);
			builder.setWidth(width);
			builder.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			dialog = builder.build();
		}
		PkInteractInviteSettingView pkInteractInviteSettingView = PkInteractInviteSettingView.Companion.newInstance();
		pkInteractInviteSettingView.inflate(activity, portrait ? R.layout.p8 : R.layout.p9);
		LianmaiPkBaseViewController.DialogController controller = new LianmaiPkBaseViewController.DialogController() {
			@Override
			public void onDismiss() {
				if (dialog == null) {
					return;
				}
				dialog.dismiss();
			}
		};
		pkInteractInviteSettingView.setDialogController(controller);
		dialog.setContentView(pkInteractInviteSettingView.getView());
		return dialog;
	}

	/** The PK now held (null without one). */
	public LinkPkGetPkInfoBean getCurrentPk() {
		// Same field as getPkInfo.
		return pkInfoBean;
	}

	/** New topic and punishment of the PK with this id; an update of another PK is dropped. */
	public void updatePk(String pkId, LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean info) {
		// TextUtils.equals means a null pkId matches only when the held pkid is null too.
		if (info == null || pkInfoBean == null || !TextUtils.equals(pkId, pkInfoBean.getPkid())) {
			return;
		}
		updatePkTopic(info);
	}

	/** The PK changed: the host is told its state again. */
	public void notifyPkUpdated() {
		// Posted, so it runs later on the main thread; the global manager is notified even without
		// a host.
		mainHandler.post(statusChangeRunnable);
	}

	/**
	 * Affects only the end request in finishPkRunnable; the host release there still happens.
	 */
	public void setSendEnabled(boolean sendEnabled) {
		this.sendEnabled = sendEnabled;
	}

	/**
	 * PunishmentTask calls onPunishFinishedWithInfo and then onPunishFinished; startPunishment's
	 * immediate path calls only onPunishFinished, and onCountDownOver fires only for pk_method 1.
	 */
	public interface OnCountDownOverListener {
		void onCountDownOver();
		void onPunishFinished();
		void onPunishFinishedWithInfo(LinkPkGetPkInfoBean pkInfo);
	}

	public boolean isPaused() {
		return this.paused;
	}

	public void pauseBgView() {
		if (this.hostCallback == null) {
			return;
		}
		LianmaiPkBgView bgView = this.hostCallback.getBgView();
		if (bgView == null) {
			return;
		}
		bgView.pause();
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	/**
	 * Entries without an AuchorBean are skipped; the first entry with a matching uid wins.
	 */
	public AuchorBean getAuchorBean(String uid) {
		if (hasCurrentPkInfo() && !TextUtils.isEmpty(uid)) {
			for (PkinfoBean pkInfo : this.pkInfoBean.getContext().getPkinfo()) {
				if (pkInfo == null || pkInfo.getAuchorBean() == null) {
					continue;
				}
				if (TextUtils.equals(pkInfo.getUid(), uid)) {
					return pkInfo.getAuchorBean();
				}
			}
		}
		return null;
	}

	/**
	 * info must be non-null because its context is read at once; updatePk checks this, direct
	 * callers must too. The competition view is updated even when no PK is held.
	 */
	public void updatePkTopic(LinkPkGetPkInfoBean.ContextBean.PkInfoOutBean info) {
		if (info.context != null) {
			//竞猜框实时更新
			PKCompetitionConfirmView.updateTopicAndPunish(info.context.getTopic(), info.context.punish);
		}

		if (this.pkInfoBean == null) {
			return;
		}

		this.pkInfoBean.replaceTopicAndPunish(info);
		//连麦PK竞猜面板，实时更新惩罚项
		if (pkBarView != null) {
			pkBarView.setTopic(this.pkInfoBean.getTopic());
		}
	}
}
