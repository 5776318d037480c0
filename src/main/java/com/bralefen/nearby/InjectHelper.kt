package com.bralefen.nearby

/** Holds the app's [NearbyInterface], set once at start. */
object InjectHelper {
    var nearbyInterface: NearbyInterface? = null
}
