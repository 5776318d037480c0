/*
 * Declares the search endpoint as a singleton service that takes KnightAnchorSearchParams and
 * parses responses with KnightAnchorSearchInfo.fromJSON.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object KnightAnchorSearchService : LiveServiceNetX<KnightAnchorSearchInfo, KnightAnchorSearchParams>(
    HttpConstant.SEARCH.SearchUser,
    KnightAnchorSearchInfo::fromJSON, KnightAnchorSearchInfo::class.java,
    method = 1)
