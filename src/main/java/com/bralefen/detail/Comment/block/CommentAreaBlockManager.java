package com.bralefen.detail.Comment.block;

import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import java.util.HashSet;
import java.util.Set;

/**
 * The chat message types a viewer chose to hide in the comment area (entries, gifts, follows
 * ...), kept as a comma list in the preferences; messages about the viewer are shown anyway
 * (the chat decides that).
 */
public class CommentAreaBlockManager {

    static final String KEY = "comment_area_blocked_types";

    private static final CommentAreaBlockManager instance = new CommentAreaBlockManager(KEY);

    public static CommentAreaBlockManager getInstance() {
        return instance;
    }

    private final String key;
    private final Set<Integer> blocked = new HashSet<>();
    private boolean loaded;

    CommentAreaBlockManager(String key) {
        this.key = key;
    }

    /** Reads the stored choice again (after the settings changed it). */
    public synchronized void reload() {
        blocked.clear();
        String stored = PreferenceManagerLite.getString(key, "");
        if (!TextUtils.isEmpty(stored)) {
            for (String part : stored.split(",")) {
                try {
                    blocked.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    // a stray entry blocks nothing
                }
            }
        }
        loaded = true;
    }

    private void ensureLoaded() {
        if (!loaded) {
            reload();
        }
    }

    /** Whether any type is hidden. */
    public synchronized boolean isBlocked() {
        ensureLoaded();
        return !blocked.isEmpty();
    }

    public synchronized boolean isBlocked(int type) {
        ensureLoaded();
        return blocked.contains(type);
    }
}
