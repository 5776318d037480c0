package com.bralefen.manager;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * User-level privileges from the cloud setting user_level_privilege (JSON): the user level needed
 * to ask a host for a link (link mic). The setting is kept, so it holds across restarts.
 */
public class PrivilegeManager {
    private static final String KEY = "user_level_privilege";
    private static final PrivilegeManager INSTANCE = new PrivilegeManager();

    private int linkLevel;

    private PrivilegeManager() {
        refresh();
    }

    public static PrivilegeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setPrivilegeConfig(String json) {
        PreferenceManagerLite.putString(KEY, json);
        parse(json);
    }

    /** Reads the kept setting again. */
    public synchronized void refresh() {
        parse(PreferenceManagerLite.getString(KEY));
    }

    public synchronized int getLinkLevel() {
        return linkLevel;
    }

    public int getLinkmicLevel() {
        return getLinkLevel();
    }

    private void parse(String json) {
        linkLevel = 0;
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject config = new JSONObject(json);
            linkLevel = config.optInt("link_level", config.optInt("linkmic_level", 0));
        } catch (JSONException e) {
            linkLevel = 0;
        }
    }
}
