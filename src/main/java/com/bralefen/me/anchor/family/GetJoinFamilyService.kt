/*
 * Defines the get-join-family-info endpoint: one search parameter is sent, and the JSON body is
 * parsed into AnchorFamilyListEntity.
 */
package com.bralefen.me.anchor.family

import com.engine.utils.JSONUtils
import com.bralefen.kotlin.Params
import com.bralefen.me.anchor.family.entity.AnchorFamilyListEntity
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object GetJoinFamilyService : LiveServiceNetX<AnchorFamilyListEntity, GetJoinFamilyService.Param>(
    "https://" + HttpConstant.API_HOST + "/Clientanchor/getJoinFamilyInfo", {
        JSONUtils.fromJson(AnchorFamilyListEntity::class.java, it.toString())
    }, AnchorFamilyListEntity::class.java
) {
    // search is written into params on construction; the private property itself is not read
    // anywhere else here.
    data class Param(private val search: String) : Params() {
        init {
            params.put("search", search)
        }
    }
}
