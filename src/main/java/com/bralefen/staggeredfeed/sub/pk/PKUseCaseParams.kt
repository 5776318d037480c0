package com.bralefen.staggeredfeed.sub.pk

/**
 * Where a PK list stands: the cursor of the next page, the page number and whether more pages
 * exist. Handed to the watch screen so it can load more PK lives.
 */
data class PKUseCaseParams(val offset: String, val page: Int, val more: Boolean)
