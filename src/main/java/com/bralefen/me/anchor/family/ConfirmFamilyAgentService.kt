/*
 * Defines the confirm-family-agent endpoint: the request sends family_id and agent_uid, and the
 * JSON response body is parsed into ConfirmFamilyAgentEntity.
 */
package com.bralefen.me.anchor.family

import com.engine.utils.JSONUtils
import com.bralefen.kotlin.Params
import com.bralefen.me.anchor.family.entity.ConfirmFamilyAgentEntity
import com.bralefen.network.HttpConstant
import com.bralefen.network.LiveServiceNetX

object ConfirmFamilyAgentService : LiveServiceNetX<ConfirmFamilyAgentEntity, ConfirmFamilyAgentService.Param>(
    "https://" + HttpConstant.API_HOST + "/Clientanchor/confirmFamilyAgent", {
        JSONUtils.fromJson(ConfirmFamilyAgentEntity::class.java, it.toString())
    }, ConfirmFamilyAgentEntity::class.java
) {
    // Both properties are private; their values reach the request only through the params entries
    // written in init.
    data class Param(private val familyId: String, private val agentUid: String) :
        Params() {
        init {
            params.put("family_id", familyId)
            params.put("agent_uid", agentUid)
        }
    }
}
