/*
 * Bundles the current people filter with a permission flag.
 */
package com.bralefen.nearby.filter

data class NearbyContext(val filter: NearbyPeopleFilter, val hasPermission: Boolean)
