/*
 * Drives the onboarding tips shown over the live-play screen, and also fronts several standalone
 * tips (gift combo, key, prop, link) that keep their own popups. WeakHandler messages time the
 * queued PlayTip entries. The head tip waits until its offset from the loop start, then appears in
 * one shared PopupWindow built around an IndicatorLayout and shakes. It is closed 5 seconds later,
 * and another check follows 2 seconds after that. Each queued tip has a counter in
 * PreferenceManagerLite that show() bumps, and a tip whose counter is already 1 or more is not
 * queued again.
 */
package com.bralefen.live;

import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.XpackConfig;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.tips.ProomLinkTips;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.view.IndicatorLayout;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;

import java.util.LinkedList;

/**
 * Receives its own delayed messages through handleMessage, since WeakHandler is given this
 * instance as the callback.
 */
public class PopupTipsPlay implements WeakHandler.IHandler {
	/**
	 * Per-user keys are built when each instance is created, so they use the user id current at
	 * that time.
	 */
	private final String morePrefKey = "pref_tip_play_more_" + AppEnvLite.getUserId();//更多
	private final String commentTipPrefKey = "pref_tip_play_comment_" + AppEnvLite.getUserId();//评论
	private final String fastGiftPrefKey = "pref_tip_play_fastgift_" + AppEnvLite.getUserId();
	private final String giftTipPrefKey = "pref_tip_play_gift_" + AppEnvLite.getUserId();//礼物
	private final String shareTipPrefKey = "pref_tip_play_share_" + AppEnvLite.getUserId();//分享
	/**
	 * Tip texts are looked up once when the class loads and are shared by all instances.
	 */
	private final static String shareTipText = StringUtils.getString(R.string.play_tip_share);
	private final static String moreTipText = StringUtils.getString(R.string.play_tip_more);
	private final static String commentTipText = StringUtils.getString(R.string.play_tip_comment);
	private final static String fastgiftText = StringUtils.getString(R.string.play_tip_fastgift);
	private final static String giftTipText = StringUtils.getString(R.string.play_tip_gift);
	private final static String huajiaotaiTipText = StringUtils.getString(R.string.play_tip_huajiaotai);

	/**
	 * Set in the constructor and cleared by release(); most show paths do nothing when it is null
	 * or finishing.
	 */
	private WatchesListActivity activity;
	private WeakHandler handler = new WeakHandler(this);
	/**
	 * Set by cancelTipLoop and cleared by enqueueTips or resume. While it is true, postTipLoop
	 * posts nothing and any show check that still arrives returns at once.
	 */
	private boolean stopped = false;
	private boolean giftSuppressed = false;
	private boolean commentSuppressed = false;


	private TranslateAnimation shakeAnimation;
	/**
	 * Only the head is examined. Each entry's durationMs is the time after the loop start at which
	 * it is due, and entries are added in increasing offset order (60 s, 180 s, 240 s).
	 */
	private LinkedList<PlayTip> tipQueue = new LinkedList<PlayTip>();
	/**
	 * Created once by ensurePopup and reused by every queued tip and by the huajiaotai tip, so
	 * only one of them is visible at a time.
	 */
	private PopupWindow popupWindow = null;
	private IndicatorLayout indicatorLayout = null;
	private TextView textView = null;
	private PopupExternalGiftSequenceTips giftSequenceTips;
	private PopupYaoshiTips yaoshiTips;
	private PopupDaojuTips daojuTips;
	private PopupTipsTask tipsTask;
	private ProomLinkTips proomLinkTips;
	private PlayView playView;
	private View pendingView;
	private Runnable pendingRunnable;
	/**
	 * Registered only on the key tip popup, so only that popup closing notifies the play view's
	 * external gift manager.
	 */
	private PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			if (playView != null && playView.externalGiftManager != null) {
				playView.externalGiftManager.onTipDismissed();
			}
		}
	};

	public PopupTipsPlay(WatchesListActivity activity) {
		this.activity = activity;
	}

	/**
	 * After this, activity is null, so postTipLoop, canShowTip and ensurePopup do nothing. The
	 * emptied queue makes any show check already posted stop at once, and a pending dismiss
	 * message finds nothing to do.
	 */
	public void release(){
		activity = null;
		playView = null;
		tipQueue.clear();
		if (tipsTask != null){
			tipsTask.cancel();
		}
		if(pendingView != null){
			pendingView.removeCallbacks(pendingRunnable);
			pendingView = null;
		}
		if (giftSequenceTips!=null) {
			giftSequenceTips.hide();
		}
	}

	/**
	 * The link tip counts as showing while its link is enabled, and queued tips and the huajiaotai
	 * tip give way to it.
	 */
	private boolean isProomLinkShowing() {
		return proomLinkTips != null && proomLinkTips.isLinkEnabled();
	}

	public void setCommentSuppressed(boolean suppressed) {
		commentSuppressed = suppressed;
	}

	public void setGiftSuppressed(boolean suppressed) {
		giftSuppressed = suppressed;
	}

	/**
	 * Returns null whenever it yields: while the task or key tip is showing, when the combo anchor
	 * is missing or hidden, or when the activity is gone. Otherwise one lazily created combo popup
	 * is reused and returned. playView is recorded even on those early returns.
	 */
	public PopupExternalGiftSequenceTips showGiftSequenceTip(PlayView playView, final String tip) {//现实礼物连击提示（外部礼物）
		this.playView = playView;
		if (tipsTask != null && tipsTask.isShowing()) {
			return null;
		}
		if(yaoshiTips != null && yaoshiTips.isShowing()){
			return null;
		}
		final View v = playView.bottomView.getGiftSequenceAnchor();
		if (v == null || !v.isShown()) {
			return null;
		}
		if (activity == null || activity.isFinishing()) {
			return null;
		}
		if (giftSequenceTips == null) {
			giftSequenceTips = new PopupExternalGiftSequenceTips(activity);
		}
		giftSequenceTips.show(v, tip);
		return giftSequenceTips;
	}
	
	public void dismissGiftSequenceTip() {
		if (giftSequenceTips != null && giftSequenceTips.isShowing()) {
			giftSequenceTips.dismiss();
		}
	}
	
	public void dismissTaskTip(){
		if(tipsTask != null && tipsTask.isShowing()){
			tipsTask.dismiss();
		}
	}

	/**
	 * The key tip wins over the combo tip: showing it closes the combo tip, and
	 * showGiftSequenceTip refuses to open while it is visible.
	 */
	public void showYaoshiTip(PlayView playView, final String tip) {
		this.playView = playView;
		final View v = playView.bottomView.getYaoshiAnchor();
		if (v == null || !v.isShown()) {
			return;
		}
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if(yaoshiTips == null){
			yaoshiTips = new PopupYaoshiTips(activity);
			yaoshiTips.setDismissListener(dismissListener);
		}
		yaoshiTips.showTip(v, tip);
		dismissGiftSequenceTip();
	}
	
	public void dismissYaoshiTip(){
		if(yaoshiTips != null && yaoshiTips.isShowing()){
			yaoshiTips.dismiss();
		}
	}
	
	/**
	 * Unlike the key and combo tips, the prop tip checks no other tip before showing.
	 */
	public void showDaojuTip(PlayView playView, final String tip) {
		this.playView = playView;
		final View v = playView.bottomView.getDaojuAnchor();
		if (v == null || !v.isShown()) {
			return;
		}
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if(daojuTips == null){
			daojuTips = new PopupDaojuTips(activity);
		}
		daojuTips.showTip(v, tip);
	}
	
	public void dismissDaojuTip() {
		if (daojuTips != null && daojuTips.isShowing()) {
			daojuTips.dismiss();
		}
	}

	/**
	 * An absent key reads as 0 and lets the tip show; any stored count of 1 or more hides it.
	 */
	private boolean shouldShowTip(String key) {
		int count = PreferenceManagerLite.getInt(key, 0);
		return count < 1;
	}

	/**
	 * Each show() calls this after its if-block, so the tip is counted as seen even when the popup
	 * was not available.
	 */
	private void incrementPrefCount(String key) {
		int count = PreferenceManagerLite.getInt(key, 0);
		PreferenceManagerLite.setInt(key, count + 1);
	}

	/**
	 * Shown at once rather than queued, under a key that is not per user. It closes through
	 * WHAT_DEMISS_TIP, which does not post another loop check. The 0 passed as durationMs is not
	 * read on this path.
	 */
	public void showHuajiaotaiTip(PlayView playView, View view) {
		this.playView = playView;
		if (view == null) {
			return;
		}
		if (!shouldShowTip("pref_tip_play_huajiaotai")) {
			return;
		}
		PlayBralefenTaiTip tip = new PlayBralefenTaiTip(view, 0);
		if (tip.canShow() && !isProomLinkShowing()) {
			if (!canShowTip()) {
				return;
			}
			// ensurePopup must run before show() and shakeIndicator, since both use the popup
			// views it creates.
			ensurePopup();
			tip.show();

			shakeIndicator();
			handler.sendEmptyMessageDelayed(WHAT_DEMISS_TIP, 5000);
		}
	}

	/**
	 * Only the comment, gift and share tips are queued, at 60 s, 180 s and 240 s after the loop
	 * starts; the share tip also needs sharing not hidden in XpackConfig. Calling again appends to
	 * any pending queue and posts a fresh check at offset 0.
	 */
	public void enqueueTips(PlayView playView, View morePlanView, View commentView, View fastGiftView, View giftView, View sharePlanView) {
		this.playView = playView;
		if (commentView != null && shouldShowTip(commentTipPrefKey)) {
			tipQueue.add(new PlayCommentTip(commentView, 60 * 1000));
		}
		if (giftView != null && shouldShowTip(giftTipPrefKey)) {
			tipQueue.add(new PlayGiftTip(giftView, 180 * 1000));
		}
		if (sharePlanView != null && shouldShowTip(shareTipPrefKey) && (!XpackConfig.instance.isShareHidden()) ) {
			tipQueue.add(new PlayShareTip(sharePlanView, 240 * 1000));
		}
		stopped = false;
		postTipLoop();
	}

	/**
	 * The first check carries arg1 0 and is sent without delay, so the head tip waits its full
	 * offset.
	 */
	private void postTipLoop() {
		if (activity != null && !activity.isFinishing() && !stopped) {
			Message message = handler.obtainMessage(WHAT_SHOW_TIP_SHOW);
			message.arg1 = 0;
			handler.sendMessage(message);
		}
	}

	/**
	 * Only pending show checks are removed; a pending WHAT_SHOW_TIP_DISMISS still runs but
	 * schedules nothing while stopped is true.
	 */
	private void cancelTipLoop() {
		stopped = true;
		if (handler != null) {
			handler.removeMessages(WHAT_SHOW_TIP_SHOW);
		}
	}

	private Animation.AnimationListener repeatAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationStart(Animation animation) {

		}
	};

	/**
	 * Moves the bubble up by 8 % of its own height and back. A repeat count of 5 gives 6 passes of
	 * 800 ms, 4.8 s in all, which ends before the 5 s dismissal. indicatorLayout must already
	 * exist.
	 */
	private void shakeIndicator() {
		shakeAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -0.08f);
		shakeAnimation.setInterpolator(new AccelerateInterpolator(8));
		shakeAnimation.setDuration(800);
		shakeAnimation.setRepeatCount(5);
		shakeAnimation.setRepeatMode(Animation.REVERSE);
		shakeAnimation.setAnimationListener(repeatAnimationListener);
		indicatorLayout.clearAnimation();
		indicatorLayout.startAnimation(shakeAnimation);
	}

	/**
	 * durationMs is the due time measured from the loop start, not how long the tip stays up;
	 * canShow needs the anchor attached and visible.
	 */
	abstract class PlayTip {
		View tipView;
		int durationMs;

		PlayTip(View tipView, int durationMs) {
			this.tipView = tipView;
			this.durationMs = durationMs;
		}

		boolean canShow() {
			return this.tipView != null && this.tipView.isShown();
		}

		abstract void show();
	}

	class PlayCommentTip extends PlayTip {

		PlayCommentTip(View view, int durationMs) {
			super(view, durationMs);
		}

		/**
		 * Checked only when the tip falls due, so suppression set after queuing still blocks it.
		 */
		@Override
		boolean canShow() {
			return super.canShow() && !commentSuppressed;
		}

		@Override
		public void show() {// 评论tips
			// textView is assigned together with popupWindow in ensurePopup, so it is set whenever
			// this check passes.
			if (popupWindow != null && indicatorLayout != null) {
				textView.setText(commentTipText);
				indicatorLayout.setArrowSide(3);
				indicatorLayout.setArrowAlign(0);
				indicatorLayout.setArrowOffset(DisplayUtils.dip2px(8));
				indicatorLayout.refresh();
				// Measuring with unspecified specs gives the bubble's wrap size, which the
				// position below needs before the window is shown.
				indicatorLayout.measure(0, 0);

				int[] location = new int[2];
				tipView.getLocationOnScreen(location);
				// Gravity 0 makes the offsets screen coordinates. x is the anchor's centre minus
				// the same 8 dp used as arrow offset, and y puts the bubble's bottom 5 dp above
				// the anchor's top. Example: an anchor at (100, 1800), 80 px wide, with a 120 px
				// tall bubble, 8 dp = 24 px and 5 dp = 15 px gives (116, 1665).
				popupWindow.showAtLocation(tipView, 0, location[0] + tipView.getWidth() / 2 - DisplayUtils.dip2px(8), location[1] - indicatorLayout.getMeasuredHeight() - DisplayUtils.dip2px(5));
			}
			incrementPrefCount(commentTipPrefKey);
		}
	}

	class PlayGiftTip extends PlayTip {
		PlayGiftTip(View view, int durationMs) {
			super(view, durationMs);
		}

		@Override
		boolean canShow() {
			return super.canShow() && !giftSuppressed;
		}

		@Override
		public void show() {
			if (popupWindow != null && indicatorLayout != null) {
				textView.setText(giftTipText);
				indicatorLayout.setArrowSide(3);
				indicatorLayout.setArrowAlign(4);
				indicatorLayout.refresh();
				indicatorLayout.measure(0, 0);
				int[] location = new int[2];
				tipView.getLocationOnScreen(location);
				// Centres the bubble horizontally over the anchor.
				popupWindow.showAtLocation(tipView, 0, location[0] + tipView.getWidth() / 2 - indicatorLayout.getMeasuredWidth() / 2, location[1] - indicatorLayout.getMeasuredHeight() - DisplayUtils.dip2px(5));
			}
			incrementPrefCount(giftTipPrefKey);
		}
	}

	/**
	 * Has no canShow override, so neither suppression flag affects it.
	 */
	class PlayShareTip extends PlayTip {

		PlayShareTip(View view, int durationMs) {
			super(view, durationMs);
		}

		@Override
		public void show() {
			if (popupWindow != null && indicatorLayout != null) {
				textView.setText(shareTipText);
				indicatorLayout.setArrowSide(3);
				indicatorLayout.setArrowAlign(2);
				indicatorLayout.setArrowOffset(DisplayUtils.dip2px(16));
				indicatorLayout.refresh();
				indicatorLayout.measure(0, 0);
				int[] location = new int[2];
				tipView.getLocationOnScreen(location);
				// The bubble's right edge lands 16 dp right of the anchor's centre, the same 16 dp
				// given as arrow offset.
				popupWindow.showAtLocation(tipView, 0, location[0] + tipView.getWidth() / 2 + DisplayUtils.dip2px(16) - indicatorLayout.getMeasuredWidth(), location[1] - indicatorLayout.getMeasuredHeight() - DisplayUtils.dip2px(5));
			}
			incrementPrefCount(shareTipPrefKey);
		}

	}

	class PlayBralefenTaiTip extends PlayTip {

		PlayBralefenTaiTip(View view, int durationMs) {
			super(view, durationMs);
		}

		@Override
		void show() {
			// Checks tipView rather than indicatorLayout; ensurePopup creates indicatorLayout
			// before popupWindow, so it is set here too.
			if (popupWindow != null && tipView != null) {
				textView.setText(huajiaotaiTipText);
				indicatorLayout.setArrowSide(1);
				indicatorLayout.setArrowAlign(0);
				// The arrow offset is half the anchor's measured width.
				int halfWidth = tipView.getMeasuredWidth() / 2;
				indicatorLayout.setArrowOffset(halfWidth);
				indicatorLayout.refresh();
				indicatorLayout.measure(0, 0);
				int intOffset = (int) DisplayUtils.getDimension(R.dimen.huajiaotai_tip_margin);
				// The measured height is already in pixels and is used as is. The
				// popup is placed at absolute screen coordinates, not next to the anchor.
				int y = tipView.getMeasuredHeight() - intOffset;
				popupWindow.showAtLocation(tipView, 0, intOffset, y);
			}
			incrementPrefCount("pref_tip_play_huajiaotai");
		}
	}

	/**
	 * 1003 only closes the popup, while 1002 also schedules the next show check.
	 */
	private static final int WHAT_SHOW_TIP_SHOW = 1001;
	private static final int WHAT_SHOW_TIP_DISMISS = 1002;
	private static final int WHAT_DEMISS_TIP = 1003;

	/**
	 * Show checks read arg1 as the time already elapsed in the loop.
	 */
	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			case WHAT_SHOW_TIP_SHOW:
				PlayTip tip = tipQueue.peek();
				if (stopped || tip == null) {
					break;
				}
				// Example: the comment tip (60000) first meets arg1 0, so a check carrying arg1
				// 60000 is posted 60000 ms later, and that check passes this test.
				if (tip.durationMs <= message.arg1) {
					// Removed before canShow, so a due tip that cannot show is dropped. Its
					// counter stays unchanged because show() is not called.
					tipQueue.poll();
					if (tip.canShow() && !isProomLinkShowing() && canShowTip()) {
						ensurePopup();
						tip.show();
						shakeIndicator();
						handler.sendEmptyMessageDelayed(WHAT_SHOW_TIP_DISMISS, 5000);
					}
					// The next check is immediate and carries this tip's offset, so the following
					// tip waits only the difference: after the comment tip, the gift tip waits
					// 180000 − 60000 = 120000 ms.
					message = handler.obtainMessage(WHAT_SHOW_TIP_SHOW);
					message.arg1 = tip.durationMs;
					handler.sendMessage(message);
				} else {
					Message next = handler.obtainMessage(WHAT_SHOW_TIP_SHOW);
					next.arg1 = tip.durationMs;
					handler.sendMessageDelayed(next, tip.durationMs - message.arg1);
				}
				break;
			case WHAT_SHOW_TIP_DISMISS:
				dismissPopup();
				// Closing a queued tip leads to another check 2 s later while entries remain; that
				// message carries arg1 0.
				if (!stopped && tipQueue.size() > 0) {
					handler.sendEmptyMessageDelayed(WHAT_SHOW_TIP_SHOW, 2000);
				}
				break;
			case WHAT_DEMISS_TIP:
				dismissPopup();
				break;
		}
	}

	/**
	 * Tips are held back while the activity is gone or finishing, while secretLiveView is visible,
	 * or while the play view reports blocking UI.
	 */
	private boolean canShowTip() {
		if (activity == null || activity.isFinishing()
				|| (activity.secretLiveView != null && activity.secretLiveView.isShown())
				|| (playView != null && playView.hasBlockingUi())) {
			return false;
		}
		return true;
	}

	/**
	 * Inflates the bubble once and wraps it in a non-focusable popup; with a background drawable
	 * set, outside touches can close it.
	 */
	private void ensurePopup() {
		if (activity == null) {
			return;
		}
		if (indicatorLayout == null) {
			indicatorLayout = (IndicatorLayout) activity.getLayoutInflater().inflate(com.qihoo.qchatkit.R.layout.live_popup_tips, null, false);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			indicatorLayout.setLayoutParams(params);
		}
		if (popupWindow == null) {
			textView = (TextView) indicatorLayout.findViewById(com.qihoo.qchatkit.R.id.textview);
			popupWindow = new PopupWindow(indicatorLayout, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
		}
	}

	private void dismissPopup() {// 隐藏提示
		if (activity != null) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Acts only while the link is enabled, and then calls handleLink.
	 */
	private void dismissProomLinkTip() {
		if (activity != null && !activity.isFinishing()) {
			if (proomLinkTips != null && proomLinkTips.isLinkEnabled()) {
				proomLinkTips.handleLink();
			}
		}
	}

	/**
	 * Queues the bottom-bar tips (gift, share) for the loop; the package and record buttons carry
	 * no tip of their own.
	 */
	public void showBottomTips(PlayView playView, View giftView, View shareView, View moreView, View packageView, View recordView) {
		// commentView is passed as null, so no comment tip is queued from here.
		enqueueTips(playView, moreView, null, packageView, giftView, shareView);
	}

	public void showTips(PlayView playView, View proomTaiView) {
		showHuajiaotaiTip(playView, proomTaiView);
	}

	/** A sent gift makes the gift tip needless. */
	public void setSendGiftTips(boolean sent) {
		setGiftSuppressed(sent);
	}

	/**
	 * Closes every tip but leaves the queue loop running, unlike hide().
	 */
	public void dismiss() {
		dismissAllTips();
	}

	/**
	 * Also stops the loop, so resume() can pick the queue up again.
	 */
	public void hide() {
		stopAllTips();
	}

	/** Restarts a loop that hide() stopped, while tips are still queued. */
	public void resume() {
		if (stopped && !tipQueue.isEmpty()) {
			stopped = false;
			postTipLoop();
		}
	}

	public void dismissAllTips() {
		dismissPopup();
		dismissTaskTip();
		dismissProomLinkTip();
		dismissDaojuTip();
		dismissYaoshiTip();
		dismissGiftSequenceTip();// 礼物连击tips
	}

	public void stopAllTips() {
		dismissPopup();
		cancelTipLoop();
		dismissTaskTip();
		dismissProomLinkTip();
		dismissDaojuTip();
		dismissYaoshiTip();
		dismissGiftSequenceTip();// 礼物连击tips
	}
}
