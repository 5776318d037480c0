package com.bralefen.main.feed.rlw

/** All rows the list shows after a load or edit; oldItems is the list before a DIFF edit. */
class PageList<T>(
    val items: List<T>,
    val hasMore: Boolean,
    val type: PageListType,
    val oldItems: List<T>? = null
) {
    /** The linear feed fragments' names for items, oldItems and hasMore. */
    fun getNewList(): List<T> = items

    fun getOldList(): List<T>? = oldItems

    fun hasMore(): Boolean = hasMore
}
