package com.bralefen.home.notlike

/**
 * Replaces a feed the user does not like (at index from) in a list shown on screen up to adapter
 * position to. A replacement is taken from the list only when it lies at least minDistance
 * positions below the last one on screen, so the user never sees it move; otherwise replace()
 * gives null and the caller fetches new feeds for replaceWith().
 */
class NotLikeHandler<T>(
    private val items: List<T>,
    private val from: Int,
    private val to: Int,
    private val helper: NotLikeHelper<T>,
    private val minDistance: Int
) {

    interface NotLikeHelper<T> {
        /** Adapter position of the item at index. */
        fun mapPosition(index: Int): Int

        /** Adapter position of the item, -1 when it is not shown. */
        fun positionOf(item: T): Int
    }

    fun replace(): List<T>? {
        if (from !in items.indices) {
            return null
        }
        val limit = to + minDistance
        val candidate = (from + 1 until items.size).firstOrNull { helper.mapPosition(it) >= limit } ?: return null
        val list = items.toMutableList()
        val replacement = list.removeAt(candidate)
        list[from] = replacement
        return list
    }

    /** Takes the first feed of source (it leaves source) for the disliked one; with none, the disliked feed goes. */
    fun replaceWith(source: MutableList<T>): List<T> {
        val list = items.toMutableList()
        if (from !in list.indices) {
            return list
        }
        if (source.isEmpty()) {
            list.removeAt(from)
        } else {
            list[from] = source.removeAt(0)
        }
        return list
    }
}
