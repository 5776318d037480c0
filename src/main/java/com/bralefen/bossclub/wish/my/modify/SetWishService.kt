/*
 * Sends a wish setting (room, type, gift, target count, gift name and icon) to the setAuthorTask
 * endpoint through BossClubService. Params copies each constructor value into the inherited params
 * map under the same key.
 */
package com.bralefen.bossclub.wish.my.modify

import com.bralefen.bossclub.core.BossClubService
import com.bralefen.kotlin.ParamsAny

/**
 * The response body is ignored by the empty parser, and failures go to SetWishServiceKt.toFailure.
 */
class SetWishService private constructor() :
    BossClubService<Unit, SetWishService.Params>(
        "/BossClub/Member/setAuthorTask?f=wuye_android",
        {},
        SetWishServiceKt::toFailure,
        false
    ) {

    companion object {
        /**
         * The constructor is private, so callers reach the service only through this single shared
         * object.
         */
        val instance = SetWishService()
    }

    data class Params(
        val roomId: String,
        val type: String,
        val giftId: String,
        val targetNum: Long,
        val giftName: String,
        val giftIcon: String
    ) : ParamsAny() {
        /**
         * Fills the map once, when the object is built; targetNum is stored as a Long and every
         * other value as a String.
         */
        init {
            params["roomId"] = roomId
            params["type"] = type
            params["giftId"] = giftId
            params["targetNum"] = targetNum
            params["giftName"] = giftName
            params["giftIcon"] = giftIcon
        }
    }
}
