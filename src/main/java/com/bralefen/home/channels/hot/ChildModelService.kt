package com.bralefen.home.channels.hot

/** Tells the hot channel whether the app is in child mode. */
interface ChildModelService {
    fun isChildMode(): Boolean
}
