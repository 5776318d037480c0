/*
 * Keeps default link views by uid and gives each one's rectangle.
 */
package com.bralefen.dylayout

import android.graphics.Rect

class DyDefaultLinkRender {
    private val viewMap = HashMap<String, DefaultLinkView>()
    private val removedViews = ArrayList<DefaultLinkView>()

    fun getRect(uid: String): Rect? {
        return viewMap[uid]?.getRect()
    }
}
