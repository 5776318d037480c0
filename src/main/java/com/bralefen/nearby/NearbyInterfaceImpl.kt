package com.bralefen.nearby

/** The app's [NearbyInterface]. */
object NearbyInterfaceImpl : NearbyInterface
