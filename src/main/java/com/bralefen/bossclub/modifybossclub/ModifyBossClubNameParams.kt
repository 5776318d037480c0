/*
 * Builds the request parameters for the club rename call and gives the params value equality over
 * roomId and name.
 */
package com.bralefen.bossclub.modifybossclub

import com.bralefen.kotlin.ParamsAny

class ModifyBossClubNameParams(private val roomId: Int?, private val name: String): ParamsAny() {

    init {
        params.put("f", "wuye_android")
        // A null roomId becomes the text "null" here, because toString on a null Int? returns
        // that.
        params.put("roomId", roomId.toString())
        params.put("name", name)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ModifyBossClubNameParams) return false

        if (roomId != other.roomId) return false
        if (name != other.name) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same two fields that equals compares, counting a null roomId as 0.
        var result = roomId?.hashCode() ?: 0
        result = 31 * result + name.hashCode()
        return result
    }

    override fun toString(): String {
        return "ModifyBossClubNameParams(roomId=$roomId, name=$name)"
    }
}
