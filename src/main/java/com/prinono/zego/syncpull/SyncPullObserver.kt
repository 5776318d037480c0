package com.prinono.zego.syncpull

import com.prinono.zego.SyncValue

/** Told of the sync values that changed in one pull (or pushed payload), by key. */
interface SyncPullObserver {
    fun onSyncValues(valueMap: HashMap<String, SyncValue>)
}
