package com.bralefen.network.service.live

/**
 * Request of one page of a live feed category: its tag, the cursor of the page (null for the
 * first), how many lives (0: the server's default), whether to refresh, and the category's source.
 */
data class GetLiveParams(
    val requestTag: String?,
    val offset: String? = null,
    val count: Int = 0,
    val refresh: Boolean = false,
    val resource: String? = null
)
