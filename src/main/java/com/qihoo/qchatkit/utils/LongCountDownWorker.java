/*
 * Counts down on a WeakHandler by posting one delayed message per period. Each message decrements
 * the counter and reports it, or ends the countdown. start resets the state and drops pending
 * ticks, and stop marks the worker stopped and clears the queue.
 */
package com.qihoo.qchatkit.utils;

import android.os.Message;

import com.bralefen.base.WeakHandler;

public class LongCountDownWorker implements WeakHandler.IHandler {

    private static final int WHAT_COUNT_DOWN = 111;

    private WeakHandler mHandler;

    private CountDownListener mCountDownListener;

    private long mCountDownTime;
    private long mPeriod = 1000L;

    private boolean mIsStopped = false;

    public LongCountDownWorker(CountDownListener countDownListener) {
        mHandler = new WeakHandler(this);
        setCountDownListener(countDownListener);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == WHAT_COUNT_DOWN && !mIsStopped) {
            // Decrements before the check. For example, start(3, period) reports 2, 1 and 0, then
            // calls onCountDownOver on the fourth tick. The listener must be set before ticks
            // arrive.
            mCountDownTime--;
            if (mCountDownTime <= -1L) {
                mIsStopped = true;
                mHandler.removeMessages(WHAT_COUNT_DOWN);
                mCountDownListener.onCountDownOver();
            } else {
                mCountDownListener.onCountDown(mCountDownTime);
                mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, mPeriod);
            }
        }
    }

    public void setCountDownListener(CountDownListener countDownListener) {
        this.mCountDownListener = countDownListener;
    }

    public void start(long second, long period) {
        mIsStopped = false;
        mCountDownTime = second;
        mPeriod = period;
        // Pending ticks are removed first, so a restart never runs two chains at once.
        mHandler.removeMessages(WHAT_COUNT_DOWN);
        mHandler.sendEmptyMessageDelayed(WHAT_COUNT_DOWN, mPeriod);
    }

    public void stop() {
        mIsStopped = true;
        mHandler.removeMessages(WHAT_COUNT_DOWN);
    }

    public interface CountDownListener {
        void onCountDown(long t);

        void onCountDownOver();
    }

}
