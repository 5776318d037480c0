package com.bralefen.staggeredfeed.sub.h5

import com.bralefen.guard.model.H5RouteBean

/** Hears where an H5 card asks the app to go. */
interface H5RouteListener {
    fun onRoute(h5RouteBean: H5RouteBean)
}
