/*
 * Builds request params with the keyword always set, and adds offset only when it is non-null and
 * has a nonzero length.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.kotlin.Params

data class KnightAnchorSearchParams(
      private val keyword : String
    , private val offset : String?)
    : Params() {

    init {
        params["keyword"] = keyword
        offset?.apply {
            if (0 < length) {
                params["offset"] = this
            }
        }
    }
}
