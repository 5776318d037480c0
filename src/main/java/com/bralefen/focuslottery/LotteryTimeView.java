/*
 * Shows a countdown in seconds with a swinging icon and pulsing time text. start takes the
 * remaining seconds and draws them. It schedules a task on a background timer that subtracts one
 * each second and posts the redraw to the UI thread. The listener gets onTick only when ten or
 * fewer seconds remain, and onFinish when the count reaches zero, after which the timer and
 * animations stop. cancelTimer or clear ends a countdown early.
 */
package com.bralefen.focuslottery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.didiglobal.booster.instrument.ShadowTimer;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.utils.TimeUtils;
import com.ixvavan.kuaiya.R;

import java.util.Timer;
import java.util.TimerTask;

public class LotteryTimeView extends ConstraintLayout {
    private View iconView;
    private TextView timeText;

    private Timer timer;
    private TimerTask tickTask;
    private Animation rotateAnim;
    private Animation scaleAnim;

    /**
     * Changed on the timer thread and read on the UI thread by the posted runnables.
     */
    private long remainingSeconds;

    /**
     * Passed unchanged to every onFinish call.
     */
    private boolean notifyOnFinish = false;

    private OnLotteryTimeListener listener;

    /**
     * onTick receives the remaining seconds; onFinish receives the notifyOnFinish flag.
     */
    public interface OnLotteryTimeListener {
        void onTick(long remainTime);
        void onFinish(boolean notify);
    }

    public void setNotifyOnFinish(boolean notify)
    {
        notifyOnFinish=notify;
    }

    public void setListener(OnLotteryTimeListener listener) {
        this.listener = listener;
    }

    public LotteryTimeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LotteryTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Inflates the layout into this view and builds both animations once, so each start can reuse
     * them.
     */
    private void initViews(Context context) {
        ViewGroup.inflate(context, R.layout.a8e, this);

        iconView = findViewById(R.id.c5q);
        timeText = findViewById(R.id.c5r);
        timeText.setTypeface(GlobalFunctionsLite.getTypeface());

        // -14 --14--> 14; 0.2s
        rotateAnim = new RotateAnimation(-14, 14, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(200);
        // Reversing, endless repeats make the icon swing back and forth until stopAnimations
        // clears it.
        rotateAnim.setRepeatMode(Animation.REVERSE);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        // 0.8 -> 1.08 转场时间: 0.5s
        scaleAnim = new ScaleAnimation(0.8f, 1.08f, 0.8f, 1.08f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setDuration(500);
        scaleAnim.setRepeatMode(Animation.REVERSE);
        scaleAnim.setRepeatCount(Animation.INFINITE);
    }

    /**
     * Clearing first restarts each animation from its beginning.
     */
    private void startAnimations() {
        if (null != iconView) {
            iconView.clearAnimation();
            iconView.startAnimation(rotateAnim);
        }
        if (null != timeText) {
            timeText.clearAnimation();
            timeText.startAnimation(scaleAnim);
        }
    }

    private void stopAnimations() {
        if (null != iconView) {
            iconView.clearAnimation();
        }
        if (null != timeText) {
            timeText.clearAnimation();
        }
    }

    public long getRemainingSeconds() {
        return remainingSeconds;
    }

    /**
     * deadline is a count of remaining seconds, not a timestamp. start(3) shows 3, then 2, 1 and 0
     * at one-second steps with an onTick for each, then onFinish. The earlier task and animations
     * are stopped first, so a restart never runs two countdowns.
     */
    public void start(long deadline) {
        cancelTimer();
        stopAnimations();
        if (deadline > 0) {
            remainingSeconds = deadline;

            if (null != timeText) {
                timeText.setText(TimeUtils.formatCountdown(remainingSeconds));
            }

            // cancelTimer has just cleared the field, so every start makes a fresh timer; a
            // cancelled java.util.Timer cannot schedule again.
            if (null == timer) {
                timer = new ShadowTimer("\u200bcom.bralefen.focuslottery.LotteryTimeView");
            }
            // Captured so the task cancels the timer it runs on, even if the field is later
            // replaced or cleared.
            final Timer taskTimer = timer;

            tickTask = new TimerTask() {
                @Override
                public void run() {
                    remainingSeconds -= 1;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != listener) {
                                // Ticks are reported only in the last ten seconds, but the text
                                // updates every second.
                                if (remainingSeconds <= 10) {
                                    listener.onTick(remainingSeconds);
                                }
                            }
                            if (null != timeText) {
                                timeText.setText(TimeUtils.formatCountdown(remainingSeconds));
                            }
                    }
                    });
                    // At zero the task stops itself and its timer on the timer thread. The finish
                    // runnable is posted after the last redraw, so the UI shows 0 before onFinish
                    // runs.
                    if (remainingSeconds <= 0) {
                        cancel();
                        taskTimer.cancel();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                stopAnimations();
                                if (null != listener) {
                                    listener.onFinish(notifyOnFinish);
                                }
                            }
                        });
                    }
                }
            };
            // 1秒递减
            timer.schedule(tickTask, 1000, 1000);

            startAnimations();
        } else {
            // A non-positive value starts no timer and no animation, and reports onFinish at once
            // on the caller's thread.
            if (null != listener) {
                listener.onFinish(notifyOnFinish);
            }
        }
    }

    public void cancelTimer() {
        // Cancels and clears both task and timer, so a later start builds new ones.
        if (null != tickTask) {
            tickTask.cancel();
            tickTask = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    public void clear() {
        // Stops the countdown and the animations together.
        cancelTimer();
        stopAnimations();
    }
}
