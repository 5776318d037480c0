/*
 * Plays a one-time swipe guide on a card view and turns swipe progress into left or right
 * indicator visibility. start() reads a stored preference. If the guide has not been shown, after
 * one second it sets the flag, nudges the card right and back, then left and back, and then
 * notifies the listener. Otherwise it notifies the listener at once. reset() restores the hint
 * views and also notifies the listener. release() cancels the pending delayed runnable and drops
 * the view, so queued animation callbacks then do nothing. The delayed runnable is posted to the
 * looper of the thread that builds the manager, so that thread must have one.
 */
package com.bralefen.sayhello.receive;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.bralefen.sayhello.utils.AnimationUtils;
import com.bralefen.user.UserPreferencesUtil;

public class SayHelloSwipePlayManager {

    private Handler handler;
    private Context context;
    private SayHelloStackItemView itemView;
    private SwipePlayListener listener;

    public SayHelloSwipePlayManager(Context context, View itemView) {
        // The handler is bound to the constructing thread's looper, so the delayed hint runs on
        // that same thread.
        this.handler = new Handler(Looper.myLooper());
        // The cast means the view passed in must be a SayHelloStackItemView, or construction
        // throws ClassCastException.
        this.itemView = (SayHelloStackItemView) itemView;
        this.context = context;
    }

    private void playDelayedHint() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is set only when the delay has elapsed, so a release() before then
                // leaves the guide unshown and it plays again on the next start().
                UserPreferencesUtil.SayHello.setSwipeGuideShown(true);
                playRightHint();
            }
        }, 1000);
    }

    private void playLeftHint() {
        if (itemView != null) {
            if (itemView != null && itemView.leftSwipeHint != null) {
                itemView.leftSwipeHint.setVisibility(View.VISIBLE);
            }
            // Cancelling first stops any animation still running on the card, so the new one
            // starts from wherever the card currently is.
            itemView.animate().cancel();
            // The first half of the left nudge moves 300 ms out to -50 px and -5 degrees. Its end
            // listener chains the 300 ms return to zero.
            itemView.animate().translationX(-50f).rotation(-5f).setDuration(300).setListener(new AnimationUtils.AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (itemView != null) {
                        itemView.animate().translationX(0).rotation(0).setDuration(300).setListener(new AnimationUtils.AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (itemView != null && itemView.leftSwipeHint != null) {
                                    itemView.leftSwipeHint.setVisibility(View.INVISIBLE);
                                }
                                // Only the left hint reports completion, because it is the last
                                // step of the right-then-left sequence.
                                if (listener != null) {
                                    listener.onPlayFinished();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void playRightHint() {
        if (itemView != null) {
            if (itemView != null && itemView.rightSwipeHint != null) {
                itemView.rightSwipeHint.setVisibility(View.VISIBLE);
            }
            itemView.animate().cancel();
            // This mirrors the left nudge with positive offsets. On return it hides the right hint
            // and hands off to playLeftHint, so the whole guide takes about 1.2 s after the 1 s
            // delay.
            itemView.animate().translationX(50f).rotation(5f).setDuration(300).setListener(new AnimationUtils.AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (itemView != null) {
                        itemView.animate().translationX(0).rotation(0).setDuration(300).setListener(new AnimationUtils.AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (itemView != null && itemView.rightSwipeHint != null) {
                                    itemView.rightSwipeHint.setVisibility(View.INVISIBLE);
                                }
                                playLeftHint();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Nulling itemView stops pending callbacks from touching the view, and the delayed runnable is
     * removed so it neither sets the flag nor runs.
     */
    public void release() {
        // Passing null removes every callback and message on this handler, including the pending
        // hint runnable.
        handler.removeCallbacksAndMessages(null);
        // reset runs while itemView is still set, so the image alpha and hint visibility are
        // restored before the reference is dropped.
        reset();
        itemView = null;
    }

    public void start() {
        // When the guide has already been shown, the listener is told right away so the caller can
        // go on without waiting for any animation.
        if (!UserPreferencesUtil.SayHello.isSwipeGuideShown()) {
            playDelayedHint();
        } else {
            if (listener != null) {
                listener.onPlayFinished();
            }
        }
    }

    public void setPlayListener(SwipePlayListener swipePlayListener) {
        this.listener = swipePlayListener;
    }

    public void reset() {
        // reset also reports onPlayFinished, so a listener can receive it both from the finished
        // guide and from a later reset.
        if (listener != null) {
            listener.onPlayFinished();
        }

        if (itemView != null) {
            if (itemView.contentImage != null) {
                itemView.contentImage.setAlpha(1f);
            }
        }

        if (itemView != null) {

            if (itemView.leftSwipeHint != null) {
                itemView.leftSwipeHint.setVisibility(View.INVISIBLE);
            }

            if (itemView.rightSwipeHint != null) {
                itemView.rightSwipeHint.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The sign of progress picks the side: negative shows the left indicator, positive shows the
     * right one, and zero hides both. Three times the magnitude, capped at 1, is used as both
     * alpha and scale. For example, -0.2 gives the left indicator 0.6, and any value at or beyond
     * ±1/3 shows it fully.
     */
    public void setProgress(float progress) {
        SayHelloStackItemView itemView = this.itemView;
        if (itemView == null) {
            return;
        }

        if (progress < 0) {
            float alpha = 3 * Math.abs(progress);
            if (alpha > 1) {
                alpha = 1;
            }

            this.itemView.leftIndicator.setAlpha(alpha);
            this.itemView.leftIndicator.setScaleX(alpha);
            this.itemView.leftIndicator.setScaleY(alpha);

            // The opposite indicator is zeroed so that only one side is ever visible.
            this.itemView.rightIndicator.setAlpha(0);
            this.itemView.rightIndicator.setScaleX(0);
            this.itemView.rightIndicator.setScaleY(0);
        } else if (progress > 0) {
            float alpha = 3 * Math.abs(progress);
            if (alpha > 1) {
                alpha = 1;
            }

            this.itemView.leftIndicator.setAlpha(0);
            this.itemView.leftIndicator.setScaleX(0);
            this.itemView.leftIndicator.setScaleY(0);

            this.itemView.rightIndicator.setAlpha(alpha);
            this.itemView.rightIndicator.setScaleX(alpha);
            this.itemView.rightIndicator.setScaleY(alpha);
        } else {
            this.itemView.leftIndicator.setAlpha(0);
            this.itemView.leftIndicator.setScaleX(0);
            this.itemView.leftIndicator.setScaleY(0);

            this.itemView.rightIndicator.setAlpha(0);
            this.itemView.rightIndicator.setScaleX(0);
            this.itemView.rightIndicator.setScaleY(0);
        }
    }

    /**
     * Fired when the guide ends, when it is skipped because it was already shown, and on each
     * reset.
     */
    public interface SwipePlayListener {
        void onPlayFinished();
    }
}
