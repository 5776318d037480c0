package com.prinono.zego.syncpull;

/** Listener a host room hands to the H5 sync observer; it receives no calls of its own yet. */
public interface H5SyncPullListener {
}
