package com.bralefen.dylayout.virtual

/** A layout node bound to data keys of the data center. */
interface DyDataObserver {
    /** Whether the node reads the data key [key]. */
    fun readsKey(key: String): Boolean

    fun onDataChanged()
}
