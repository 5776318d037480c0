/*
 * Fetches wish data for a room from a fixed endpoint, sending roomId as a parameter and parsing
 * the JSON reply into MyWishEntity.
 */
package com.bralefen.bossclub.wish.my

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.wish.my.entity.MyWishEntity
import com.bralefen.kotlin.ParamsAny
import org.json.JSONObject

object MyWishService :
    BossClubService<MyWishEntity, MyWishService.Param>(
        "/BossClub/Member/getMyAuthorTask?f=wuye_android",
        ::parseEntity
    ) {

    data class Param(private val roomId: String) : ParamsAny() {
        init {
            // Set when the Param is built, so every Param carries the roomId key.
            params["roomId"] = roomId
        }
    }
}

private fun parseEntity(jsonObject: JSONObject): MyWishEntity {
    // The JSONObject is turned back into text so JSONUtils can map it onto MyWishEntity.
    return JSONUtils.fromJson(MyWishEntity::class.java, jsonObject.toString())
}
