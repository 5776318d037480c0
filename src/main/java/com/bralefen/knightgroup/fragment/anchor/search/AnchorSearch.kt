/*
 * Pairs an anchor's avatar, name, top-anchor flag and uid as one search result.
 */
package com.bralefen.knightgroup.fragment.anchor.search

data class AnchorSearch(
      val avatar: String
    , val name: String
    , val isTopAnchor: Boolean
    , val uid: String

) : SealedAnchorSearch()
