package com.bralefen.live;

import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The users kicked out of the host's current live, by uid; a new live starts with none.
 */
public class KickUserListManager {

    private static final KickUserListManager INSTANCE = new KickUserListManager();

    private final Set<String> kickedUids = new LinkedHashSet<>();

    private KickUserListManager() {
    }

    public static KickUserListManager getInstance() {
        return INSTANCE;
    }

    public synchronized void add(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            kickedUids.add(uid);
        }
    }

    public void addKickedUser(String uid) {
        add(uid);
    }

    public synchronized void clear() {
        kickedUids.clear();
    }
}
