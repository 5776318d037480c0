package com.bralefen.nearby

/**
 * What the nearby module needs from the app; the app hands its implementation to [InjectHelper]
 * at start.
 */
interface NearbyInterface
