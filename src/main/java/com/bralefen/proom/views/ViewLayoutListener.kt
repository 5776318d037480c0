package com.bralefen.proom.views

/** Told each time a view is laid out, with its new bounds in its parent. */
interface ViewLayoutListener {
    fun onLayoutChanged(changed: Boolean, l: Int, t: Int, r: Int, b: Int)
}
