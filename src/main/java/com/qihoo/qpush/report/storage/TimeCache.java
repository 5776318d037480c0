/*
 * Stores millisecond timestamps and day-of-year numbers through ValueCache, and answers whether an
 * interval has passed since a stored time or whether a stored day number is today's.
 */
package com.qihoo.qpush.report.storage;

import android.content.Context;

import java.util.Calendar;

public class TimeCache {

    /**
     * 判断上次保存的时间和当前时间的间隔是否超过指定时间
     *
     * @param context  上下文
     * @param timeType 时间的类型
     * @param interval 指定的时间间隔（秒）
     * @return 是否超过
     */
    public static boolean isIntervalElapsed(Context context,
                                            String timeType, long interval) {
        // A missing key reads as 0, so the elapsed time counts from the epoch. Times are saved in
        // milliseconds and compared in seconds: a value saved 300000 ms earlier with interval 300
        // gives elapse 300 and true.
        long startTime = ValueCache.getLong(context, timeType, 0L);
        long currentTime = System.currentTimeMillis();
        long elapse = (currentTime - startTime) / 1000;
        CommonUtil.logDebug("TimeCache", "checkInterval:" + timeType + "," + elapse + "-" + interval);
        return elapse >= interval;
    }

    public static boolean isSameDay(Context context, String name) {
        long saveDate = ValueCache.getLong(context, name, 0L);
        // Only the day of the year is compared, so the same day number in another year also
        // matches; a missing key reads as 0 and never matches, since days start at 1.
        long today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        CommonUtil.logDebug("TimeCache", "checkDateIsSame:" + name + "," + today + "-" + saveDate);
        return (today == saveDate);
    }

    public static void saveCurrentDate(Context context, String name) {
        long today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        CommonUtil.logDebug("TimeCache", "setCurrentDate:" + name + "," + today);
        ValueCache.setLong(context, name, today);
    }

    public static void saveCurrentTime(Context context, String name) {
        long currentTime = System.currentTimeMillis();
        ValueCache.setLong(context, name, currentTime);
    }

    /**
     * 时间缓存使用的键
     */
    public enum TimeKey {
        SurvivalSendTime, SurvivalSendDate, SurvivalSaveDate,
        LastSendDate, LastSendTime, TodayNumber, ControlUpdateTime, StartDate,
        TodayExceptionDate
    }
}
