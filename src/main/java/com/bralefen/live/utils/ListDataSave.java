package com.bralefen.live.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The backgrounds the host picked for voice lives, most recent first, kept in the preferences as
 * JSON; the prepare screen shows the first again. At most MAX_BACKGROUNDS are kept, each once.
 */
public class ListDataSave {

    static final String PREFS = "live_list_data";
    static final String KEY_BACKGROUNDS = "live_backgrounds";
    static final int MAX_BACKGROUNDS = 10;

    private static final Gson GSON = new Gson();

    public static List<PRoomBackgroundBean> getBackgrounds(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        String json = prefs(context).getString(KEY_BACKGROUNDS, null);
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            List<PRoomBackgroundBean> list = GSON.fromJson(json, new TypeToken<List<PRoomBackgroundBean>>() {
            }.getType());
            return list == null ? new ArrayList<PRoomBackgroundBean>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
    }

    /** Puts the background first; an earlier entry with the same id is dropped. */
    public static void saveBackground(Context context, PRoomBackgroundBean background) {
        if (context == null || background == null) {
            return;
        }
        List<PRoomBackgroundBean> list = getBackgrounds(context);
        for (int i = list.size() - 1; i >= 0; i--) {
            PRoomBackgroundBean old = list.get(i);
            if (old == null || TextUtils.equals(old.getId(), background.getId())) {
                list.remove(i);
            }
        }
        list.add(0, background);
        while (list.size() > MAX_BACKGROUNDS) {
            list.remove(list.size() - 1);
        }
        prefs(context).edit().putString(KEY_BACKGROUNDS, GSON.toJson(list)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
