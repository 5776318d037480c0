/*
 * Copies offset and limit into the inherited params map as strings for the request.
 */
package com.bralefen.knightgroup.fragment.record.arrive

import com.bralefen.kotlin.ParamsAny

data class GetGroupArriveServiceParams(val offset: String = "", val limit: Int = 20) : ParamsAny() {
    init {
        params.put("offset", offset)
        params.put("limit", limit.toString())
    }
}
