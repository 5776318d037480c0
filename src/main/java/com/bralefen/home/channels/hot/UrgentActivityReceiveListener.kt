package com.bralefen.home.channels.hot

/** Told by UrgentActivityManager to show or remove the hot channel's pendant (urgent activity, auto invite). */
interface UrgentActivityReceiveListener {
    fun showPendant(pushUrgentBean: PushUrgentBean)

    fun removePendant(pushUrgentBean: PushUrgentBean)
}
