package com.bralefen.detail.exitrecommend;

import android.text.TextUtils;

import com.bralefen.cloudcontrol.ControlProcessor;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.PreferenceManagerLite;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The recommendation popup shown when the user leaves a live room. The cloud control key
 * "live_tuijiantanchuang" sets how many times a day it may show (0 turns it off); each showing
 * is counted for the current day.
 */
public class ExitRecommendManager {

    static final String KEY_MAX_TIMES = "live_tuijiantanchuang";
    static final String KEY_SHOWN_DAY = "exit_recommend_shown_day";
    static final String KEY_SHOWN_COUNT = "exit_recommend_shown_count";

    private static final ExitRecommendManager instance = new ExitRecommendManager();

    public static ExitRecommendManager getInstance() {
        return instance;
    }

    private ExitRecommendManager() {
    }

    public boolean canShow() {
        int max = PreferenceManagerLite.getInt(KEY_MAX_TIMES, 0);
        return max > 0 && shownToday() < max;
    }

    /** Counts one showing for today. */
    public void onShown() {
        PreferenceManagerLite.setInt(KEY_SHOWN_COUNT, shownToday() + 1);
        PreferenceManagerLite.setString(KEY_SHOWN_DAY, today());
    }

    private int shownToday() {
        if (!TextUtils.equals(today(), PreferenceManagerLite.getString(KEY_SHOWN_DAY, ""))) {
            return 0;
        }
        return PreferenceManagerLite.getInt(KEY_SHOWN_COUNT, 0);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /** Stores the daily limit that the cloud control sends; a value that is not a number turns the popup off. */
    public static class ExitRecommendCloudControlProcessor extends ControlProcessor {
        @Override
        protected void saveControl(ControlDBInfo dbInfo) {
            int max = 0;
            try {
                max = Integer.parseInt(dbInfo.value == null ? "" : dbInfo.value.trim());
            } catch (NumberFormatException e) {
                max = 0;
            }
            PreferenceManagerLite.setInt(KEY_MAX_TIMES, Math.max(max, 0));
        }
    }
}
