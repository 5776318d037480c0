/*
 * Configures a service for the getConcernedRooms endpoint that parses replies into FocusData.
 * Param builds the query for each call.
 */
package com.bralefen.detail.refactor.livefeature.proom.collectionnew

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Params
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX
import com.bralefen.nearby.explore.FocusDataParserInstance
import com.bralefen.user.UserUtilsLite

object FocusRoomService : LiveServiceNetX<FocusData, FocusRoomService.Param>(
    "https://${HttpConstant.HOST}/feed/getConcernedRooms",
    { FocusDataParserInstance.parse(it) },
    FocusData::class.java
) {
    // init fills the parameters as the object is built. A null or empty offset and a null count
    // both become "0", and uid always comes from the current user. For example, Param(null, 20,
    // null) sends num=20, offset=0, count=0.
    data class Param(val offset: String?, val num: Int, val count: String?) : Params() {
        init {
            getParams()["num"] = num.toString()
            if (offset != null && offset.isNotEmpty())
                getParams()["offset"] = offset.toString()
            else
                getParams()["offset"] = "0"
            getParams()["count"] = count ?: "0"
            getParams()["uid"] = UserUtilsLite.getUserId()
        }

    }

}
