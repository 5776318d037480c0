/*
 * Keeps up to five recent PK search keywords, newest first, and persists them as one comma-joined
 * preference string. Callers load, add and save explicitly; addHistory changes only memory.
 */
package com.prinono.zego.manager;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentPKSearchManager {
    /**
     * getHistory returns this list itself. addHistory may replace it with a new list when
     * trimming, and an earlier returned reference then stops seeing changes.
     */
    public List<String> history = new ArrayList<>();

    private static final String HISTORY_KEY = "recent_pk_search";

    public void clearHistory() {
        history.clear();
        PreferenceManagerLite.remove(HISTORY_KEY);
    }

    public List<String> getHistory() {
        return history;
    }

    public void addHistory(String keyword) {
        if (TextUtils.isEmpty(keyword)) return;
        // A repeated keyword moves to the front instead of appearing twice; for example, [a, b, c]
        // plus b gives [b, a, c].
        if (history.contains(keyword)) history.remove(keyword);
        history.add(0, keyword);
        if (history.size() > 5) {
            // subList returns a view of the old list, so it is copied into a new list.
            history = new ArrayList<>(history.subList(0, 5));
        }
    }

    public void loadHistory() {
        String saved = PreferenceManagerLite.getString(HISTORY_KEY);
        if (TextUtils.isEmpty(saved))
            history.clear();
        else {
            // Splitting on commas means a keyword that contained a comma comes back as several;
            // empty pieces are dropped.
            String[] array = saved.split(",");
            history.clear();
            for (int i = 0; i < array.length; i++) {
                String keyword = array[i];
                if (!TextUtils.isEmpty(keyword)) history.add(keyword);
            }
        }
    }

    public void saveHistory() {
        if (history == null || history.size() == 0) {
            PreferenceManagerLite.remove(HISTORY_KEY);
        }
        PreferenceManagerLite.putString(HISTORY_KEY, StringUtils.join(history, ","));
    }
}
