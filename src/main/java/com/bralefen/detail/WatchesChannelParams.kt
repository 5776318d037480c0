/*
 * Carries staggered channel query parameters and the more flag for the base.
 */
package com.bralefen.detail

import com.bralefen.staggeredfeed.GetStaggeredLivesUseCaseParams

data class WatchesChannelParams(
    val getLiveParams: GetStaggeredLivesUseCaseParams,
    val more: Boolean,
) : WatchesListLoadMoreParams(more)
