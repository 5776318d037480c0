/*
 * Drives a once-per-second countdown for a KnightGroupViewHolder: it writes the remaining time
 * into the holder's label and blanks the label at the end. startTimer always cancels any earlier
 * timer first, so each wrapper has at most one live CountDownTimer. The holder and listener fields
 * are read inside the callbacks, so setViewHolder and setTimerFinishListener take effect even
 * while a countdown is running. release cancels the timer and drops the listener, so no finish
 * callback reaches the old listener afterwards.
 */
package com.bralefen.views.recyclerview;

import android.os.CountDownTimer;

import com.bralefen.utils.LivingLog;
import com.bralefen.utils.TimeUtils;

public class KnightCountDownWrapper {

    private static final String TAG = UserListAdapter.class.getSimpleName();

    private KnightGroupViewHolder viewHolder;
    /**
     * Current countdown; null before any startTimer and after stopTimer or release.
     */
    private CountDownTimer timer;
    /**
     * 是否有秒表运行中
     */
    private volatile boolean isTimerRunning = false;

    private TimerFinishListener finishListener;

    KnightCountDownWrapper() {
    }

    /**
     * Cancels and forgets the timer but keeps the view holder and listener, unlike release.
     */
    private void stopTimer() {
        LivingLog.logInfo(TAG, String.format("stopTimer mTimer == null is %b,isTimerRunning is %b", timer == null, isTimerRunning));
        isTimerRunning = false;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    /**
     * Same teardown as stopTimer, and also clears finishListener, so a later startTimer finishes
     * without notifying anyone unless a listener is set again.
     */
    public void release(){
        LivingLog.logInfo(TAG, "release");
        isTimerRunning = false;
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        finishListener = null;
    }

    public void setTimerFinishListener(TimerFinishListener listener){
        this.finishListener = listener;
    }


    public void setViewHolder(KnightGroupViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    /**
     * Both arguments are in seconds: their difference is the remaining time, scaled by 1000 for
     * CountDownTimer. For example, time 1000 and futureTimeStampInSeconds 1060 give 60, a 60000 ms
     * timer ticking every 1000 ms.
     */
    public void startTimer(long time, long futureTimeStampInSeconds) {
        stopTimer();
        isTimerRunning = true;
        long futureInMills = (futureTimeStampInSeconds - time);
        LivingLog.logInfo(TAG, String.format("start timer %d", futureInMills));
        // A deadline at or before now starts no timer, so neither onTick nor onFinish runs and the
        // label keeps whatever text it already had.
        if (futureInMills <= 0) {
            LivingLog.logInfo(TAG, String.format("futureInMills:%d so don't start timer", futureInMills));
            return;
        }
        LivingLog.logInfo(TAG, String.format("start timer really !!!"));
        timer = new CountDownTimer(futureInMills * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                LivingLog.logInfo(TAG, String.format("onTick %d", millisUntilFinished));
                // The holder is looked up at each tick, so one swapped in mid-countdown gets the
                // remaining updates. The integer division below truncates, so 59999 ms is shown as
                // 59 seconds.
                if (KnightCountDownWrapper.this.viewHolder != null) {
                    //millisUntilFinished是毫秒
                    String timeText = TimeUtils.formatSeconds(millisUntilFinished / 1000);
                    LivingLog.logDebug(TAG, String.format("KnightGroupViewHolder CountDown timeText:%s,millisUntilFinished:%d", timeText, millisUntilFinished / 1000));
                    KnightCountDownWrapper.this.viewHolder.setTimeText(timeText);
                }else {
                    LivingLog.logDebug(TAG, "onTick mKnightGroupViewHolder == null!!!");
                }
            }

            @Override
            public void onFinish() {
                try {
                    // Marks the countdown idle, blanks the label, then notifies the listener; any
                    // exception from the view or the listener is logged instead of escaping the
                    // timer callback.
                    isTimerRunning = false;
                    if (KnightCountDownWrapper.this.viewHolder != null) {
                        KnightCountDownWrapper.this.viewHolder.setTimeText("");
                    }
                    if(finishListener != null){
                        finishListener.onFinish();
                    }
                } catch (Exception e) {
                    LivingLog.logDebug(TAG, e.getLocalizedMessage());
                }
            }
        };
        timer.start();
    }

    public interface TimerFinishListener{
        void onFinish();
    }
}
