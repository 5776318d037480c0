package com.bralefen.staggeredfeed

import android.content.Context

/** Makes the listener a staggered feed page hands its clicks to. */
interface StaggeredFeedListenerFactory {
    fun create(context: Context): StaggeredFeedPresenter.Listener
}
