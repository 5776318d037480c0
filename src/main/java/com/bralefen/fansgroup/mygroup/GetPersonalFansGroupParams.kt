/*
 * Request parameters for a club card; only anchor_uid and a fixed f entry go into the inherited
 * params map.
 */
package com.bralefen.fansgroup.mygroup

import com.bralefen.kotlin.Params

data class GetPersonalFansGroupParams(
    val anchorUid: String,
    val uid: String,
    val imChatStyle: Int = 1,
    val rankStyle: Int = 1
) : Params() {
    init {
        params.apply {
            put("f", "wuye_android")
            put("anchor_uid", anchorUid)
        }
    }
}
