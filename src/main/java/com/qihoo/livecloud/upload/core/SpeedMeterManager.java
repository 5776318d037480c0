/*
 * Counts uploaded bytes, throttles writers to a KB/s limit and derives a current speed from
 * samples taken at most once per second. increaseUploadByteCount adds to an atomic total and may
 * sleep the calling thread; takeSample records that total with a timestamp and recomputes the
 * speed over about the last 30 seconds. reset clears the total, the samples and the throttle clock
 * so a new upload starts fresh. getInstance gives a shared singleton, although the public
 * constructor also allows separate instances.
 */
package com.qihoo.livecloud.upload.core;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

public class SpeedMeterManager
{

    private final LinkedList<ByteLog> mSampleList;
    private long mLastTakeSampleTime;
    /**
     * A one-element array so averageSpeed and calculateSpeed can write their result in place;
     * getUploadSpeed reads it without locking.
     */
    private final int[] mCurrentSpeed;
    static final private int SAMPLE_SIZE = 30;
    static final private long INTERVAL_AVERAGE_SPEED = (long) 30000;

    private final AtomicLong mOutBytes = new AtomicLong();

    static private SpeedMeterManager mInstance;
    private long mUploadBeginTime = 0;
    //限速（单位：KB/S）
    private int limitUploadSpeed = 0;

    public SpeedMeterManager()
    {
        mLastTakeSampleTime = 0;
        mSampleList = new LinkedList<SpeedMeterManager.ByteLog>();
        mCurrentSpeed = new int[1];
    }

    /**
     * The list is newest-first. end is the newest sample, and start is the first sample older than
     * end.time minus dur, or the oldest sample if none is. Example: end at 35,000 ms with 700,000
     * bytes and start at 4,000 ms with 100,000 bytes give 600,000 bytes over 31 s, which stores
     * 19354.
     */
    private void averageSpeed(LinkedList<ByteLog> list, long dur, int[] store)
    {
        int size = list.size();
        // At least two samples are needed to form a time span, so one or none reports a speed of
        // 0.
        if (size <= 1)
        {
            store[0] = 0;
            return;
        }
        ByteLog end = list.get(0);
        ByteLog start = null;
        long earlistT = end.time - dur;
        for (int i = 0; i < size - 1; i++)
        {
            ByteLog log = list.get(i);
            if (log.time >= earlistT)
                continue;
            start = log;
            break;
        }
        if (start == null)
        {
            start = list.get(size - 1);
        }
        calculateSpeed(end, start, store);
    }

    private static final void calculateSpeed(ByteLog end, ByteLog start, int[] store)
    {
        if (end == null || start == null)
        {
            store[0] = 0;
            return;
        }
        float dtime = (end.time - start.time) / 1000F;
        // Two samples with equal timestamps would divide by zero, so a speed of 0 is stored
        // instead.
        if (dtime <= 0)
        {
            store[0] = 0;
        }
        else
        {
            int speed = (int) (end.byteCount - start.byteCount);
            // The compound division truncates back to int, giving whole bytes per second.
            speed /= dtime;
            store[0] = speed;
        }
    }

    public static synchronized SpeedMeterManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SpeedMeterManager();
        }
        return mInstance;
    }

    private void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag. Later sleeps then return at once, so the throttle loop
            // uses up its 20 tries without waiting.
            Thread.currentThread().interrupt();
        }
    }

    public int getUploadSpeed()
    {
        return mCurrentSpeed[0];
    }

    class ByteLog
    {
        long byteCount;
        long time;

        ByteLog(long time, long byteCount)
        {
            this.time = time;
            this.byteCount = byteCount;
        }
    }

    /**
     * The first positive call only starts the throttle clock, so its bytes are counted but never
     * delayed.
     */
    public void increaseUploadByteCount(int byteCount)
    {
        if (byteCount <= 0)
        {
            return;
        }
        mOutBytes.addAndGet(byteCount);
        synchronized (this)
        {
            if (mUploadBeginTime == 0)
            {
                mUploadBeginTime = System.currentTimeMillis();
                return;
            }
        }
        //开始限流
        long calculatedAllowUploadLength = (System.currentTimeMillis() - mUploadBeginTime) * limitUploadSpeed * 1024 / 1000;
        int tryCount = 0;
        // Waits in 50 ms steps for up to 20 tries, so one call blocks for at most about one second
        // even if the total stays over the limit.
        while (mOutBytes.get() > calculatedAllowUploadLength && calculatedAllowUploadLength > 0 && tryCount < 20)
        {
            sleep(50);
            tryCount++;
            calculatedAllowUploadLength = (System.currentTimeMillis() - mUploadBeginTime) * limitUploadSpeed * 1024 / 1000;
        }

    }

    /**
     * Leaves mCurrentSpeed unchanged, so getUploadSpeed returns the previous value until
     * takeSample has run again with enough samples.
     */
    public synchronized void reset()
    {
        mOutBytes.set(0);
        mSampleList.clear();
        mLastTakeSampleTime = 0;
        mUploadBeginTime = 0;
    }

    public void setUploadLimitSpeed(int uploadLimitSpeed)
    {
        this.limitUploadSpeed = uploadLimitSpeed;
    }

    /**
     * The first call only sets the reference time, and later calls within 1000 ms of the last
     * sample return without recording anything.
     */
    public synchronized void takeSample()
    {
        if (mLastTakeSampleTime == 0)
        {
            mLastTakeSampleTime = System.currentTimeMillis();
        }
        long now = System.currentTimeMillis();
        if (now - mLastTakeSampleTime < 1000)
        {
            return;
        }
        mLastTakeSampleTime = now;
        ByteLog log = new ByteLog(now, mOutBytes.get());
        mSampleList.addFirst(log);
        // Keeps at most 60 samples by dropping the oldest, which is more than the 30 seconds that
        // averageSpeed looks back at one sample per second.
        if (mSampleList.size() > SAMPLE_SIZE + 30)
        {
            while (mSampleList.size() > SAMPLE_SIZE + 30)
            {
                mSampleList.removeLast();
            }
        }
        averageSpeed(mSampleList, INTERVAL_AVERAGE_SPEED, mCurrentSpeed);
    }
}
