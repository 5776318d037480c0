/*
 * Shows the anti-addiction screen (AntiAddicationActivity) over whichever activity is in the
 * foreground while child mode is open, either after a usage interval or during a daily lock
 * window. attach or setCurrentActivity records the current activity, and init registers lifecycle
 * callbacks and restarts the timer. The callbacks keep activityRef pointing at the resumed
 * activity and check the limits on every resume. A Handler runnable reschedules itself after each
 * show. The singleton shares lastShowTime, the lock window and the loop length between the
 * callbacks and the timer, and destroy clears the timer and unregisters the callbacks.
 */
package com.ixvavan.kuaiya.childmode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.LivingLog;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChildModeShow {

    private static final String TAG = "ChildModeShow";

    /**
     * The Handler is bound to the looper of the thread that first calls getInstance, so timer
     * runnables run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper());
    private static volatile ChildModeShow instance;
    /**
     * Interval in minutes between shows. It starts at 40 and loadLockTime replaces it with the
     * stored preference.
     */
    private int loopMinutes = 40;
    
    private long lastShowTime = 0; // 上次展示时间戳
    private int lockBeginHour = 22;
    private int lockBeginMinute = 0;
    private int lockEndHour = 6;
    private int lockEndMinute = 0;

    private WeakReference<Activity> activityRef; // 当前在前台的Activity
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;
    
    /**
     * Clears the previous show time and pending runnables before reloading settings, so a restart
     * never inherits a stale schedule.
     */
    private void restartTimer() {
        resetShowTime();
        loadLockTime();
        resetTimer(false);
    }

    private void showLockTime() {
        // Skips the show when the last one also fell inside the lock window. For example, with a
        // 22:00–06:00 window, a show at 23:10 blocks another at 23:50. The check uses only the
        // time of day, not the date.
        if (isInLockTime(lastShowTime) && lastShowTime > 0) {
            LivingLog.d(TAG, "showLockTime last has showed ignore. last=" + lastShowTime);
            return;
        }
        showChildActivity(true);
        resetTimer(true);
    }

    /** The main screen came up: child mode (when open) follows it and starts counting the time used. */
    public static void attach(Activity activity) {
        setCurrentActivity(activity);
        init();
    }

    /**
     * Does nothing while child mode is closed. Otherwise each call re-registers the callbacks and
     * restarts the timer.
     */
    public static void init() {
        if (!PreferenceManagerLite.isChildModeOpen()) {
            LivingLog.d(TAG, "init child mode not opened, return.");
            return;
        }
        getInstance().registerLifecycleCallbacks();
        getInstance().restartTimer();
    }

    private Activity getResumedActivity() {
        if (null != activityRef) {
            return activityRef.get();
        }
        return null;
    }

    private void unregisterLifecycleCallbacks() {
        if (null != lifecycleCallbacks) {
            if (AppEnvLite.getContext() instanceof Application) {
                Application app = (Application) AppEnvLite.getContext();
                app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            }
        }
    }

    /**
     * Parses both stored times as "HH:mm". If either fails to parse, the exception is printed and
     * the values already held are kept (22:00 and 06:00 at first). The current loop length is
     * passed as the argument when reading the stored loop minutes.
     */
    private void loadLockTime() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String slocktime = PreferenceManagerLite.getChildModeLockBeginTime();
            String endlocktime = PreferenceManagerLite.getChildModeLockEndTime();
            Date d = sdf.parse(slocktime);
            lockBeginHour = d.getHours();
            lockBeginMinute = d.getMinutes();

            d = sdf.parse(endlocktime);
            lockEndHour = d.getHours();
            lockEndMinute = d.getMinutes();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        loopMinutes = PreferenceManagerLite.getChildModeLoopMinutes(loopMinutes);
        LivingLog.d(TAG, "lock time " + lockBeginHour + ":"
                + lockBeginMinute + "  to  "
                + lockEndHour + ":" + lockEndMinute + "  loop=" + loopMinutes);
    }

    private void registerLifecycleCallbacks() {
        if (null == lifecycleCallbacks) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Every resume replaces the weak reference, so shows always target the
                    // activity now on top.
                    activityRef = new WeakReference<Activity>(activity);
                    long curTime = System.currentTimeMillis();
                    // There are three cases. If more than a loop has passed since a real show, the
                    // timeout screen is shown. If nothing has been shown yet (0), only the lock
                    // window matters. If the loop has not elapsed, the lock window is checked
                    // alone.
                    if (curTime - lastShowTime > loopMinutes*60*1000) {
                        if (lastShowTime != 0) {
                            LivingLog.d(TAG, "onActivityResumed begin show timeout of " + loopMinutes);
                            showChildActivity(false);
                        } else if (isInLockTime(curTime)){
                            LivingLog.d(TAG, "onActivityResumed begin show is in lock time.");
                            showLockTime();
                        }
                    } else {
                      if (isInLockTime(curTime)){
                            LivingLog.d(TAG, "onActivityResumed begin show is in lock time.");
                            showLockTime();
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Clears the reference only when the paused activity is the one recorded, so a
                    // late pause of an older activity does not drop the newer one.
                    if (getResumedActivity() == activity) {
                        activityRef = null;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };
        }
        // Unregistering first keeps repeated init calls from registering the same callbacks twice.
        if (AppEnvLite.getContext() instanceof Application) {
            Application app = (Application) AppEnvLite.getContext();
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
    
    public static void destroy() {
        LivingLog.d(TAG, "destroy");
        // Returns without creating the singleton when it was never used.
        if (null == instance) {
            return;
        }
        getInstance().resetShowTime();
        getInstance().unregisterLifecycleCallbacks();
    }

    /**
     * Double-checked locking on a volatile field creates at most one instance across threads.
     */
    static ChildModeShow getInstance() {
        if (null == instance) {
            synchronized (ChildModeShow.class) {
                if (null == instance) {
                    instance = new ChildModeShow();
                }
            }
        }
        return instance;
    }

    private void cancelTimer() {
        handler.removeCallbacksAndMessages(null);
    }

    private void showChildActivity(boolean isLockTime) {
        LivingLog.d(TAG, "show child activity.");
        Activity activity = getResumedActivity();
        // Nothing is launched while no activity is resumed, and lastShowTime is not updated, so
        // the show is retried on the next resume or timer tick.
        if (activity == null) {
            LivingLog.e(TAG, "show child activity. no resumed activity");
            return;
        }
        if (!PreferenceManagerLite.isChildModeOpen()) {
            LivingLog.e(TAG, "show child activity. not opened, return.");
            return;
        }
        lastShowTime = System.currentTimeMillis();
        Intent intent = new Intent(activity, AntiAddicationActivity.class);
        // The "locktime" extra tells the screen whether it is a lock-window show or an interval
        // show.
        intent.putExtra("locktime", isLockTime);
        activity.startActivity(intent);
    }

    public static void setCurrentActivity(Activity activity) {
        // Turning child mode off also tears down any running timer and callbacks.
        if (!PreferenceManagerLite.isChildModeOpen()) {
            LivingLog.d(TAG, "init child mode not opened, return.");
            destroy();
            return;
        }
        getInstance().activityRef = new WeakReference<Activity>(activity);
    }
    
    private boolean isInLockTime(long curTimeStamp) {
        Date date = new Date(curTimeStamp);
        int hour = date.getHours();
        int minute = date.getMinutes();
        
        LivingLog.d(TAG, "isTimeInLock timeStamp=" + date
                + "  cur=" + hour + ":" + minute
                + " begin=" + lockBeginHour + ":" + lockBeginMinute
                + " end=" + lockEndHour + ":" + lockEndMinute);
        
        // 锁定时段可能跨越午夜
        boolean isInLockTime = false;
        // The window has two forms. When the end hour is after the begin hour, it lies within one
        // day. Otherwise it wraps past midnight and matches hours after the begin hour or before
        // the end hour.
        if (lockEndHour > lockBeginHour) {
            if (hour > lockBeginHour && hour < lockEndHour) isInLockTime = true;
        } else {
            if (hour > lockBeginHour || hour < lockEndHour) isInLockTime = true;
        }
        
        // These boundary checks make both edges inclusive at minute precision. With 22:00–06:00,
        // 22:00 and 06:00 are locked, 23:15 is locked and 21:59 is not.
        if (hour == lockBeginHour && minute >= lockBeginMinute) isInLockTime = true;
        if (hour == lockEndHour && minute <= lockEndMinute) isInLockTime = true;
        
        return isInLockTime;
    }
    
    public void resetShowTime() {
        lastShowTime = 0;
        cancelTimer();
    }
    
    /**
     * Cancels any pending tick and then schedules one. Inside the lock window, a call not coming
     * from showLockTime shows the lock screen at once. The next tick is always a full loop away.
     */
    void resetTimer(boolean isFromLockTime) {
        cancelTimer();
        
        final boolean showNow;
        
        long delay = loopMinutes*60*1000;
        long curTime = System.currentTimeMillis();
        boolean curInLockTime = isInLockTime(curTime);
        if (curInLockTime) {
            LivingLog.d(TAG, "resetTimer cur in locktime. ignore=" + isFromLockTime);
            if (!isFromLockTime) {
                showChildActivity(true);
                showNow = true;
            } else {
                showNow = false;
            }
        } else {
            // If the next loop tick would land inside the lock window, the timer is moved up to
            // the next lock start. For example, at 21:30 with a 40-minute loop, 22:10 is locked, so
            // the delay becomes 30 minutes and the show is flagged as lock time.
            boolean nextInLockTime = isInLockTime(curTime + delay);
            if (nextInLockTime) {
                Date date = new Date(curTime);
                date.setHours(lockBeginHour);
                date.setMinutes(lockBeginMinute);
                date.setSeconds(0);
                // If the lock start has already passed today, the target rolls to tomorrow. For
                // example, with begin 00:10, a 40-minute loop and the time 23:50, the next tick
                // (00:30) is locked, so the delay becomes 20 minutes.
                if (date.getTime() <= curTime) {
                    date.setDate(date.getDate() + 1);
                }
                delay = date.getTime() - curTime;
                LivingLog.d(TAG, "resetTimer nextshow=" + delay);
            }

            showNow = nextInLockTime;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each tick shows a screen and then reschedules, so the runnable keeps repeating
                // until cancelTimer or resetShowTime removes it.
                showChildActivity(showNow);
                // true only when a screen was just shown, so resetTimer does not show a second one.
                resetTimer(getResumedActivity() != null);
            }
        }, delay);
        LivingLog.e(TAG, "startxiaojin = " + delay);
        // A lock-time show records now as the last show time, which later lets showLockTime ignore
        // repeats within the same window.
        if (isFromLockTime) {
            lastShowTime = curTime;
        }
    }
}
