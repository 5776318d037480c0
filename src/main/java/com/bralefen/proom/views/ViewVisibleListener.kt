package com.bralefen.proom.views

/** Told when a view comes on screen (attached and shown) or leaves it. */
interface ViewVisibleListener {
    fun onVisibleChanged(visible: Boolean)
}
