/*
 * Draws an experience bar made of a progress image and an indicator image. showExpProgress
 * previews how far pending experience would fill the bar by growing the indicator from the bar's
 * end. onGiftSent turns a sent gift into experience, stores it through addExp, and then either
 * plays a two-stage level-up fill or animates the bar to the new ratio. A progress refresh that
 * arrives during the level-up set is retried every 250 ms through the handler. ExpListener hears
 * of level-ups and finished bar animations.
 */
package com.bralefen.giftnew.manager.exp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.engine.logfile.LogManager;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ViewUtilsLite;
import com.ixvavan.kuaiya.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpIndicator extends FrameLayout implements WeakHandler.IHandler {
	/**
	 * Runs on the main looper; message 166 is the only one sent, and it schedules a delayed
	 * refreshProgress.
	 */
	private WeakHandler mHandler = new WeakHandler(this, Looper.getMainLooper());;
	private ValueAnimator mFlashAnimator;
	private ValueAnimator mProgressAnimator;
	private AnimatorSet mAnimatorSet;
	private ImageView mIndicatorView;
	private ImageView mProgressView;
	private ExpListener mListener;
	/**
	 * True from the start to the end of mProgressAnimator; showExpProgress uses it to suppress the
	 * indicator mid-animation.
	 */
	private boolean mAnimating = false;

	/**
	 * Carries no data; handleMessage ignores the message contents.
	 */
	private class PendingAnimateEntry {
	}

	public ExpIndicator(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExpIndicator(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.a1k, this);
		mProgressView = findViewById(R.id.cid);
		mIndicatorView = findViewById(R.id.ek);
	}

	interface ExpListener {
		void onLevelUp(int level);
		void onAnimationFinished();
	}

	/**
	 * 闪光动画
	 */
	private void animateToRatio(int width, float ratio) {
		//闪光动画没做完时触发礼物动画，需要先取消
		if (mFlashAnimator != null && mFlashAnimator.isRunning()) {
			mFlashAnimator.cancel();
		}
		mIndicatorView.clearAnimation();

		// The indicator is widened by a 10dp offset past the ratio width. Example: width 300 and
		// ratio 0.5 give 150 pixels plus the offset; a ratio of 1 or more uses the full width.
		int offset = DisplayUtils.dpToPx(10F);
		final int destination;
		if (ratio >= 1) {
			destination = width + offset;
		} else {
			float distance = width * ratio;
			destination = (int) distance + offset;
		}
		mFlashAnimator = ValueAnimator.ofInt(0, destination);
		mFlashAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams params = getLayoutParamsOf(mIndicatorView);
				if (params == null) {
					return;
				}
				params.width = (int) animation.getAnimatedValue();
				// Each frame pins the indicator's left edge to the progress bar's right edge minus
				// the offset, so the indicator overlaps the bar end.
				float indicateX = mProgressView.getX() + mProgressView.getMeasuredWidth() - offset;
				mIndicatorView.setX(indicateX);
				mIndicatorView.setLayoutParams(params);
			}
		});
		mFlashAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				ViewGroup.LayoutParams params = getLayoutParamsOf(mIndicatorView);
				if (params == null) {
					return;
				}
				// Snaps to the exact target in case the last frame fell short.
				params.width = destination;
				float indicateX = mProgressView.getX() + mProgressView.getMeasuredWidth() - offset;
				mIndicatorView.setX(indicateX);
				mIndicatorView.setLayoutParams(params);
			}
		});
		mFlashAnimator.setDuration(500);
		mFlashAnimator.start();
	}

	/**
	 * 升级动画
	 */
	private void playLevelUpAnimation() {
		mIndicatorView.setVisibility(INVISIBLE);
		if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
			mAnimatorSet.cancel();
		}
		mAnimatorSet = new AnimatorSet();
		// Stage one fills the bar from its current width to this view's full width; stage two
		// restarts from 0.
		ValueAnimator animator = ValueAnimator.ofInt(mProgressView.getMeasuredWidth(), getMeasuredWidth());
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams layoutParams = mProgressView.getLayoutParams();
				if (layoutParams == null) {
					return;
				}
				mIndicatorView.setVisibility(INVISIBLE);
				layoutParams.width = (int) animation.getAnimatedValue();
				mProgressView.setLayoutParams(layoutParams);
			}
		});
		float ratio = 0;
		try {
			// addExp has already stored the new level, so this ratio is measured within the new
			// level; a failure leaves it at 0.
			ratio = getExpProgress();
		} catch (Exception e) {
		}
		int destination;
		if (ratio >= 1F) {
			destination = getMeasuredWidth();
		} else {
			float distance = getMeasuredWidth() * ratio;
			destination = (int) distance;
		}
		ValueAnimator animator2 = ValueAnimator.ofInt(0, destination);
		animator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams layoutParams = mProgressView.getLayoutParams();
				if (layoutParams == null) {
					return;
				}
				mIndicatorView.setVisibility(INVISIBLE);
				layoutParams.width = (int) animation.getAnimatedValue();
				mProgressView.setLayoutParams(layoutParams);
			}
		});
		mAnimatorSet.setTarget(mProgressView);
		// AnimatorSet.setDuration applies to each child, so each stage runs 500 ms in sequence.
		mAnimatorSet.setDuration(500);
		mAnimatorSet.playSequentially(animator, animator2);
		mAnimatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				ViewGroup.LayoutParams layoutParams = mProgressView.getLayoutParams();
				if (layoutParams == null) {
					return;
				}
				// Stage two's target is applied exactly before the listener is told the animation
				// finished.
				layoutParams.width = destination;
				mProgressView.setLayoutParams(layoutParams);
				mProgressView.clearAnimation();
				if (mListener != null) {
					mListener.onAnimationFinished();
				}
			}
		});
		mAnimatorSet.start();
	}

	/**
	 * 更新进度
	 */
	private void updateProgress(float progress, final View targetView) {
		// Widths here come from the parent's measured width, not this view's width as in
		// playLevelUpAnimation. Example: progress 0.25 with a 400-pixel parent targets 100.
		int selfWidth = ((View)getParent()).getMeasuredWidth();
		float distance;
		if (progress >= 1) {
			distance = selfWidth;
		} else {
			distance = selfWidth * progress;
		}

		// While the level-up set runs, the width animation is not started; any queued retry is
		// replaced, and refreshProgress runs again after 250 ms, repeating until the set has
		// ended.
		if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
			mHandler.removeMessages(166);
			PendingAnimateEntry data = new PendingAnimateEntry();
			Message message = Message.obtain();
			message.what = 166;
			message.obj = data;
			mHandler.sendMessageDelayed(message, 250 /* delay 250ms */);
		} else {
			animateWidth(targetView, (int)distance);
		}
	}

	@Nullable
	private ViewGroup.LayoutParams getLayoutParamsOf(View mView) {
		ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
		if (layoutParams == null) {
			return null;
		}
		return layoutParams;
	}

	/**
	 * Fraction of the current level's range already earned. Example: threshold 100, next 200, exp
	 * 150 gives 0.5. At the cap it is 1.
	 */
	private float getExpProgress() throws Exception {
		if (ExpFacade.getInstance().isMaxLevel()) {
			return 1.0F;
		}

		long levelExp = ExpFacade.getInstance().getCurrentLevelExp();
		long nextLevelExp = ExpFacade.getInstance().getNextLevelExp();
		long gainedExp = UserUtilsLite.getUserExp();

		 return (gainedExp- levelExp) * 1.f / (nextLevelExp - levelExp);
	}

	private void addExp(int expAdd) throws JSONException {
		long selfExp = UserUtilsLite.getUserExp();
		// The new level is computed from the summed experience before it is stored. The level is
		// stored before playLevelUpAnimation, so getExpProgress reads the new level.
		long gainedExp = selfExp + expAdd;
		int levelReached = ExpFacade.getInstance().getLevelByExp(gainedExp);
		UserUtils.setUserExp(gainedExp);
		int localLevel = UserUtilsLite.getUserLevel();
		if (levelReached != localLevel) {
			LogManager.getInstance().d(" perform success animate: " + " local user level: " + localLevel
					+ " local user exp: " + UserUtilsLite.getUserExp() + " added user exp: " + expAdd + " up to level: " + levelReached + " obtained exp: " + gainedExp);
			UserUtils.setUserLevel(levelReached);
			if (mListener != null) {
				mListener.onLevelUp(levelReached);
			}
			playLevelUpAnimation();
		} else{
			refreshProgress();
		}
	}

	private void animateWidth(final View targetView, final int destination) {
		if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
			mProgressAnimator.cancel();
		}
		mProgressView.clearAnimation();
		// Always starts from the progress view's current width, whatever view is passed as the
		// target.
		mProgressAnimator = ValueAnimator.ofInt(mProgressView.getMeasuredWidth(), destination);
		mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams layoutParams = getLayoutParamsOf(targetView);
				if (layoutParams == null) {
					return;
				}
				layoutParams.width = (int) animation.getAnimatedValue();
				targetView.setLayoutParams(layoutParams);
			}
		});
		mProgressAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mAnimating = false;
				final ViewGroup.LayoutParams layoutParams = getLayoutParamsOf(targetView);
				if (layoutParams == null) {
					return;
				}
				layoutParams.width = destination;
				targetView.setLayoutParams(layoutParams);
				if (mListener != null) {
					mListener.onAnimationFinished();
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mAnimating = true;
			}
		});
		mProgressAnimator.setDuration(500);
		mProgressAnimator.start();
	}

	@Override
	public void handleMessage(Message msg) {
		refreshProgress();
	}

	public void showExpProgress(final long expAdd) {
		if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
			// A running width animation hides the indicator and skips the preview.
			if (mAnimating) {
				mIndicatorView.setVisibility(INVISIBLE);
				return;
			}
		}
		mIndicatorView.setVisibility(VISIBLE);
		final int selfWidth = ((View) getParent()).getMeasuredWidth();
		try {
			final long levelExpCurrL = ExpFacade.getInstance().getCurrentLevelExp();
			final long selfExpL = UserUtilsLite.getUserExp();
			long nextLevelExpL = ExpFacade.getInstance().getNextLevelExp();
			long upToNextLevel = nextLevelExpL - levelExpCurrL;
			// Example: thresholds 100 and 200, exp 150. Adding 80 passes 200, so the ratio is
			// (200-150)/100 = 0.5 and the preview stops at the bar's end; adding 20 gives 0.2.
			// Exceptions are swallowed.
			if (selfExpL + expAdd > ExpFacade.getInstance().getNextLevelExp()){
				long currentExp = nextLevelExpL - selfExpL;
				float ratio = ((float) 1) * currentExp / upToNextLevel;
				animateToRatio(selfWidth, ratio);
			} else {
				float ratio = ((float) 1) * expAdd / upToNextLevel;
				animateToRatio(selfWidth, ratio);
			}
		} catch (Exception e) {

		}
	}

	public void refreshProgress(){
		float progress = 0F;
		try {
			progress = getExpProgress();
		} catch (Exception e) {
			LogManager.getInstance().d(e.getMessage());
		}
		mIndicatorView.setVisibility(INVISIBLE);
		updateProgress(progress, mProgressView);
	}

	void hideIndicatorView(){
		if (mIndicatorView == null) {
			return;
		}
		mIndicatorView.setVisibility(INVISIBLE);
	}

	public void onGiftSent(@NonNull GiftModel giftModel, @NonNull JSONObject data) {
		mIndicatorView.setVisibility(INVISIBLE);
		JSONObject customRepeatObj = data.optJSONObject("customRepeat");
		// Gifts without an experience value add nothing.
		String expString = giftModel.property.descexp;
		if (TextUtils.isEmpty(expString)) {
			return;
		}
		int expAdd = 0;
		try {
			 expAdd = Integer.parseInt(expString);
			// Experience is the parsed value times quanmaiSize (at least 1), and times
			// customRepeat.number when that is nonzero. Example: "10", size 3, number 5 gives 150,
			// cast back to int. A parse failure is logged and nothing is added.
			int quanmaiSize = giftModel.quanmaiSize;
			if (quanmaiSize <= 0) {
				quanmaiSize = 1;
			}
			if (customRepeatObj != null) {
				long number = customRepeatObj.optLong("number");
				if (number != 0) {
					expAdd = (int) (number * expAdd * quanmaiSize);
				} else {
					expAdd *= quanmaiSize;
				}
			} else {
				expAdd *= quanmaiSize;
			}
			addExp(expAdd);
		} catch (Exception e) {
			LogManager.getInstance().d(e.getMessage());
		}
	}

	public void cancelAnimations() {
		if (mFlashAnimator != null) {
			mFlashAnimator.cancel();
		}

		if (mProgressAnimator != null) {
			mProgressAnimator.cancel();
		}

		if (mAnimatorSet != null) {
			mAnimatorSet.cancel();
		}

		// Collapses the bar to zero width at 2dp height and drops any pending retry.
		ViewUtilsLite.setViewSize(mProgressView, 0, DisplayUtils.dpToPx(2F));
		mHandler.removeMessages(166);
	}

	void setListener(ExpListener listener) {
		mListener = listener;
	}
}
