/*
 * Keeps the items of toadd whose relateid is absent from the receiver list; duplicates within
 * toadd remain.
 */
package com.bralefen.feeds.watched

import com.bralefen.bean.feed.BaseFeed

fun <T: BaseFeed> List<T>.filterDuplicates(toadd :List<T>):List<T> {
    return if (isNotEmpty()) {
        val set = HashSet(map { it.relateid })
        toadd.filterNot { set.contains(it.relateid) }
    } else {
        toadd
    }
}
