package com.bralefen.kotlin.json

import org.json.JSONArray

/**
 * The array's items in order that are of type T; items of another type (or null) are skipped.
 */
inline fun <reified T> JSONArray.iterator(): Iterator<T> {
    val items = ArrayList<T>(length())
    for (i in 0 until length()) {
        val item = opt(i)
        if (item is T) {
            items.add(item)
        }
    }
    return items.iterator()
}
