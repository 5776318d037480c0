/*
 * Maps a bean to a TopAnchor ranked at its zero-based index plus one, using its verified name as
 * the nickname.
 */
@file:JvmName("KnightTopAnchorUseCaseKt")

package com.bralefen.knightgroup.fragment.anchor.top

import com.bralefen.bean.AuchorBean

fun AuchorBean.mapTopAnchor(index: Int): TopAnchor {
    val avatar = avatar
    val nickname = verifiedName
    val uid = uid
    return TopAnchor(index + 1, avatar, nickname, uid)
}
