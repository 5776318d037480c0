/*
 * Holds PK query parameters, the seat position and the more flag for the base.
 */
package com.bralefen.detail

import com.bralefen.staggeredfeed.sub.pk.PKUseCaseParams
import com.bralefen.staggeredfeed.sub.pk.PkSeatPosition

data class WatchesPkParams(
    val pkParams: PKUseCaseParams,
    val more: Boolean,
    val pkSeatPosition: PkSeatPosition
) : WatchesListLoadMoreParams(more)
