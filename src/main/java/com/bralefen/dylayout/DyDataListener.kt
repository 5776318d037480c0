package com.bralefen.dylayout

import android.graphics.Rect

/**
 * Told by the layout's data center when a media seat gets a new on-screen rect and which sync
 * keys the layout reads.
 */
interface DyDataListener {
    fun updateRenderRect(uid: String?, pos: Int, rect: Rect)

    fun onSyncKeyChanged(key: String, enabled: Boolean)

    fun updateMyRenderRect(uid: String?, camera: Int, rect: Rect)

    fun onSyncKeys(keys: HashMap<String, String>)
}
