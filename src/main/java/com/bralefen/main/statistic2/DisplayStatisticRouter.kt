package com.bralefen.main.statistic2

import com.bralefen.main.statistic.DisplayStatisticManagerImpl
import com.bralefen.main.statistic.DisplayStatisticUploader

/**
 * Display (exposure) statistics per page: the tjdots of the items a page shows are sent once per
 * page session through DisplayStatisticUploader, and only while the page may report (onPageShow
 * with shouldReport). A refresh starts a new session; destroying or unregistering the page sends
 * what is left and forgets it.
 */
object DisplayStatisticRouter {

    private class Page(val name: String) {
        var reporting = false
        val reported = HashSet<String>()
        val pending = LinkedHashSet<String>()

        fun flush() {
            if (!reporting || pending.isEmpty()) {
                return
            }
            val now = System.currentTimeMillis()
            val items = pending.map { DisplayStatisticManagerImpl.ReportItem(now, now, name, it) }
            reported.addAll(pending)
            pending.clear()
            DisplayStatisticUploader.getInstance().upload(items, null)
        }
    }

    private val pages = HashMap<String, Page>()

    private fun page(name: String) = pages.getOrPut(name) { Page(name) }

    /** The page is on screen; with shouldReport its displays are sent from now on. */
    @Synchronized
    fun onPageShow(name: String, shouldReport: Boolean) {
        val page = page(name)
        page.reporting = shouldReport
        if (shouldReport) {
            page.flush()
        }
    }

    /** The item with this tjdot was shown on the page; each tjdot counts once per session. */
    @Synchronized
    fun onItemDisplay(name: String, tjDot: String) {
        val page = page(name)
        if (tjDot.isEmpty() || tjDot in page.reported) {
            return
        }
        page.pending.add(tjDot)
        if (page.pending.size >= MAX_PENDING) {
            page.flush()
        }
    }

    /** A clicked item was seen: it counts as shown, and the page's displays go out now. */
    @Synchronized
    fun onItemClick(name: String, tjDot: String) {
        onItemDisplay(name, tjDot)
        page(name).flush()
    }

    /** New data: what was shown goes out, and the new items count again. */
    @Synchronized
    fun onRefresh(name: String) {
        val page = page(name)
        page.flush()
        page.reported.clear()
    }

    @Synchronized
    fun onPageDestroy(name: String) {
        unregister(name)
    }

    /** Sends what the page still holds and forgets it. */
    @Synchronized
    fun unregister(name: String) {
        pages.remove(name)?.flush()
    }

    private const val MAX_PENDING = 20
}
