package com.bralefen.dylayout

import android.graphics.Rect

/** A link member's seat drawn by the default link render: the member's uid and seat rect. */
class DefaultLinkView(val uid: String) {
    private val rect = Rect()

    /** A copy of the seat rect. */
    fun getRect(): Rect {
        return Rect(rect)
    }
}
