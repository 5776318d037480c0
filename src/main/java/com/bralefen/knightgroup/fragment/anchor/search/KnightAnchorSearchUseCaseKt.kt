/*
 * Maps an AuchorBean to an AnchorSearch row whose top-anchor flag always starts as false.
 */
@file:JvmName("KnightAnchorSearchUseCaseKt")

package com.bralefen.knightgroup.fragment.anchor.search

import com.bralefen.bean.AuchorBean

fun AuchorBean.mapSearch(): AnchorSearch {
    return AnchorSearch(
            avatar,
            verifiedName,
            false,
            uid
    )
}
