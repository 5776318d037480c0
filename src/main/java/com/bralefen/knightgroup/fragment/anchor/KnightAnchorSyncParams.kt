/*
 * Puts the anchor uid list under "uid_arr" in the request parameters.
 */
package com.bralefen.knightgroup.fragment.anchor

import com.bralefen.kotlin.ParamsAny

/**
 * 同步圈宠列表请求参数。
 *
 * @property uidList 主播uid列表
 */
data class KnightAnchorSyncParams(private val uidList: List<String>) : ParamsAny() {

    init {
        params["uid_arr"] = uidList
    }
}
