/*
 * Holds one page of search anchors with its offset and more flag.
 */
package com.bralefen.knightgroup.fragment.anchor.search

data class KnightAnchorSearchResult(
      val anchors : List<SealedAnchorSearch>
    , private val offset : String
    , private val more : Boolean)
