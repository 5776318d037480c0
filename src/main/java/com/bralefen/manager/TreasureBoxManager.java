/*
 * Holds, as a single shared instance, the current user's treasure-box key counts and a share dot
 * that shows once per calendar day. getTreasureBoxData fetches the key counts when a login token
 * exists and posts a TreasureBoxBean event; hasKeys and getKeyAnimationPath then read those counts
 * to pick the entry animation. hasFakeDot decides per day and per uid whether the dot shows,
 * caching the answer in today/todayValue and saving it in preferences as a one-entry JSON object;
 * clickShareDot turns it off and posts a refresh event. reportShareStatistic relies on callers
 * having set shareStartTime and shareInfo before it runs.
 */
package com.bralefen.manager;

import android.text.TextUtils;

import com.bralefen.bean.TreasureBoxBean;
import com.bralefen.bean.event.RefreshShareTreasureBoxDot;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareStatisticHelper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.TimeUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TreasureBoxManager {
    public static final String TAG = "TreasureBoxManager";

    private static TreasureBoxManager sInstance;

    public TreasureBoxBean treasureBox;
    public long shareStartTime;
    public ShareInfo shareInfo;

    /**
     * -1 means not yet worked out for the day in today; 1 means the dot shows; 0 means it was
     * clicked away.
     */
    private int todayValue = -1;

    /**
     * Date string in yyyy-MM-dd form that todayValue belongs to; when it differs from the current
     * date, hasFakeDot recomputes.
     */
    private String today;

    /**
     * Lazily creates the one instance on the first call and returns the same one after that.
     */
    public static TreasureBoxManager getInstance() {
        if (sInstance == null) {
            synchronized (TreasureBoxManager.class) {
                sInstance = new TreasureBoxManager();
            }
        }
        return sInstance;
    }

    private TreasureBoxManager() {
    }

    /**
     * Drops the key counts and the day cache, so the next hasFakeDot call rereads the per-uid
     * preference instead of trusting cached values.
     */
    public void reset() {
        treasureBox = null;
        todayValue = -1;
        today = null;
    }

    public void clickShareDot() {
        LivingLog.logInfo(TAG, "---clickShareDot---todayValue:" + todayValue);
        // Acts only while the dot is showing; with -1 (not yet computed) or 0 it does nothing, so
        // hasFakeDot must have run earlier the same day.
        if (todayValue == 1) {
            todayValue = 0;
            try {
                JSONObject jsonObject = new JSONObject();
                // Overwrites the stored JSON with the single entry {today: 0}, so hasFakeDot finds
                // 0 for this day and keeps the dot hidden until the date changes.
                jsonObject.put(today, todayValue);
                PreferenceManagerLite.setString("daily_share_dot" + UserUtilsLite.getUid(), jsonObject.toString());
                // Posted only after the new state is saved, so listeners that redraw see the
                // cleared dot.
                EventBusManager.getInstance().getBus().post(new RefreshShareTreasureBoxDot());
            } catch (JSONException e) {
                LivingLog.logDebug(TAG, "---clickShareDot---errno:" + e.getMessage());
            }
        }
    }

    public void reportShareStatistic() {
        LivingLog.logInfo(TAG, "---doCipherShare---mShareInfo:" + shareInfo);
        if (shareInfo == null)
            return;

        long currentTime = System.currentTimeMillis();
        long duration = currentTime - shareStartTime;
        // Reports only if the user was away for more than 3 and less than 30 seconds: 10000 ms
        // reports, while 2000 or 30000 do not; a shareStartTime of 0 gives a huge duration and no
        // report.
        if (duration > 3000 && duration < 30000) {
            ShareStatisticHelper.reportShare(shareInfo);
        }
    }

    public String getEntryAnimationPath() {
        return "treasure/baoxiang_rukou_1.json";
    }

    /**
     * Picks the best key held, in the order golden, silver, copper: golden 0, silver 2, copper 5
     * yields the silver animation; with no counts or no data it falls back to the second entry
     * animation.
     */
    public String getKeyAnimationPath() {
        if (treasureBox != null) {
            if (treasureBox.golden > 0) {
                return "treasure/key_jin.json";
            } else if (treasureBox.silver > 0) {
                return "treasure/key_yin.json";
            } else if (treasureBox.copper > 0) {
                return "treasure/key_tong.json";
            }
        }
        return "treasure/baoxiang_rukou_2.json";
    }

    /** The entry plays its key animation while the user holds any key. */
    public boolean isAnimationEnabled() {
        return hasKeys();
    }

    /** The animation the entry plays: the best key held (getKeyAnimationPath). */
    public String getAnimationPath() {
        return getKeyAnimationPath();
    }

    /** The entry's hint shows with today's share dot (hasFakeDot). */
    public boolean isHintEnabled() {
        return hasFakeDot();
    }

    /**
     * Returns without a request when there is no login token. Only onAsyncResponse stores the
     * result; onResponse is empty.
     */
    public void getTreasureBoxData() {
        if (!UserUtilsLite.hasToken())
            return;

        ModelRequestListener<TreasureBoxBean.TreasureBoxWrapperBean> listener = new ModelRequestListener<TreasureBoxBean.TreasureBoxWrapperBean>() {
            @Override
            public void onAsyncResponse(TreasureBoxBean.TreasureBoxWrapperBean bean) {
                LivingLog.logInfo(TAG, "---getTreasureBoxData---bean:" + bean);
                // A null body keeps the previous counts and posts no event.
                if (bean != null) {
                    treasureBox = bean.keys;
                    EventBusManager.getInstance().getBus().post(new TreasureBoxBean());
                }
            }

            @Override
            public void onResponse(TreasureBoxBean.TreasureBoxWrapperBean bean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, TreasureBoxBean.TreasureBoxWrapperBean response) {
                LivingLog.logDebug(TAG, "---getTreasureBoxData---errno:" + error.getErrno() + ",msg:" + error.getMessage());
            }

        };
        ModelRequest<TreasureBoxBean.TreasureBoxWrapperBean> request = new ModelRequest<>(HttpConstant.SHARE.TREASURE_BOX, listener);
        HttpClient.addRequest(request);
    }

    public boolean hasFakeDot() {
        LivingLog.logInfo(TAG, "---hasFakeDot---todayValue:" + todayValue + ",today:" + today);
        // Fast path: if today was already worked out for the current date, the cached value is
        // returned without reading preferences.
        String currentDay = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        if (TextUtils.equals(today, currentDay)) {
            if (todayValue != -1)
                return todayValue == 1;
        }

        int isTodayFirstDot = -1;
        // The stored JSON maps a date to 0 or 1. A missing entry for currentDay (for example, only
        // the previous day is stored) or unparsable JSON leaves -1.
        String value = PreferenceManagerLite.getString("daily_share_dot" + UserUtilsLite.getUid());
        if (!TextUtils.isEmpty(value)) {
            LivingLog.logInfo(TAG, "---hasFakeDot---value:" + value);
            try {
                JSONObject jsonObject = new JSONObject(value);
                isTodayFirstDot = jsonObject.optInt(currentDay, -1);
            } catch (JSONException e) {
                LivingLog.logDebug(TAG, "---hasFakeDot1---errno:" + e.getMessage());
            }
        }
        // First check on a new day: the stored object is replaced by {currentDay: 1}, which drops
        // older dates, and the dot shows until clickShareDot saves 0.
        if (isTodayFirstDot == -1) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(currentDay, 1);
                PreferenceManagerLite.setString("daily_share_dot" + UserUtilsLite.getUid(), jsonObject.toString());
            } catch (JSONException e) {
                LivingLog.logDebug(TAG, "---hasFakeDot2---errno:" + e.getMessage());
            }

            isTodayFirstDot = 1;
        }

        // Caches the result so later calls on the same day take the fast path.
        today = currentDay;
        todayValue = isTodayFirstDot;
        LivingLog.logInfo(TAG, "---hasFakeDot---todayValue:" + todayValue);
        return isTodayFirstDot == 1;
    }

    /**
     * True when any of the three counts is positive; with no data loaded, there are no keys.
     */
    public boolean hasKeys() {
        return treasureBox != null && (treasureBox.golden > 0 || treasureBox.silver > 0 || treasureBox.copper > 0);
    }
}
