/*
 * Maps a TabItem's tabType string to the view for that tab, and formats countdown durations.
 * createView covers four types and falls back to a plain View, while createViewWithArgs covers
 * three types that take live or PK ids and falls back to VirtualH5View.
 */
package com.bralefen.guard.dialog.holder

import android.content.Context
import android.view.View
import com.bralefen.guard.dialog.bean.TabItem

class VirtualBaseHolder {
    companion object {
        fun createView(bean: TabItem, context: Context): View {
            return when(bean.tabType) {
                "image" -> VirtualHallView(context)
                "fight" -> VirtualPKView(context)
                "mine" -> VirtualHallMixView(context)
                "h5" -> VirtualH5View(context)
                else -> View(context)
            }
        }

        /**
         * liveId and pkId are passed to OccupiedView as its author and uid parameters.
         */
        fun createViewWithArgs(bean: TabItem, context: Context, liveId: String?, pkId: String?, jumpType: Int): View {
            return when(bean.tabType) {
                "invade" -> ExpeditionView(context, liveId)
                "random" -> RandomExpeditionView(context, liveId, pkId, jumpType)
                "invadeHistory" -> OccupiedView(context, liveId, pkId)
                else -> VirtualH5View(context)
            }
        }

        // Formats seconds as HH:mm:ss, each part clamped to 00..99
        fun formatDuration(duration: Long): String {
            fun formatPart(value: Long): String {
                if (value <= 0) {
                    return "00"
                }
                if (value < 10) {
                    return "0$value"
                }
                if (value > 99) {
                    return "99"
                }
                return value.toString()
            }
            // 3725 gives hour 1, minute (3725 - 3600) / 60 = 2 and second 5, so "01:02:05". 360000
            // gives hour 100, shown as "99". A negative duration yields parts that are zero or
            // negative, each shown as "00".
            val hour = duration / 3600
            val minute = (duration - hour * 3600) / 60
            val second = duration % 60
            return "${formatPart(hour)}:${formatPart(minute)}:${formatPart(second)}"
        }
    }
}
