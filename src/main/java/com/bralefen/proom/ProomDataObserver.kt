package com.bralefen.proom

/**
 * Hears a room's data centre: one sync key changed, or the whole data (the layout) changed.
 */
interface ProomDataObserver {
    fun onKeyChanged(key: String)

    fun onDataChanged()
}
