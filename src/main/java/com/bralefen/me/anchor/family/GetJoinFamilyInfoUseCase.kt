/*
 * Fetches join-family info and builds the rows for the family screen. The first row is Tips,
 * followed by the rows that mapAnchorFamily derives from the response.
 */
package com.bralefen.me.anchor.family

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map
import com.bralefen.me.anchor.family.entity.AnchorFamilyListEntity

class GetJoinFamilyInfoUseCase : UseCase<List<SealedAnchorFamily>, GetJoinFamilyService.Param>() {
    override fun run(
        params: GetJoinFamilyService.Param,
        onResult: (Either<Failure, List<SealedAnchorFamily>>) -> Unit
    ) {
        GetJoinFamilyService.request(params) {
            // Tips is prepended even when mapping yields nothing, so an empty response still
            // produces [Tips].
            onResult.invoke(it.map { t ->
                listOf<SealedAnchorFamily>(SealedAnchorFamily.Tips) + t.mapAnchorFamily()
            })
        }
    }
}

// Only the first family of the response is used, followed by its agents.
fun AnchorFamilyListEntity.mapAnchorFamily(): List<SealedAnchorFamily> {
    val list = this.list
    // A null or empty list gives no rows. A null first entry also gives no rows, through the early
    // return.
    return if (list.isNullOrEmpty()) {
        listOf()
    } else {
        val entity = list[0] ?: return listOf()
        // Null strings become "", so familyId can be empty; e.g. one family with two agents gives
        // [Family, Agent, Agent], and one with a null agent_list gives [Family].
        listOf(
            SealedAnchorFamily.Family(
                familyId = entity.family_id.orEmpty(),
                logo = entity.logo.orEmpty(),
                familyName = entity.name.orEmpty(),
                bossName = entity.boss_name.orEmpty()
            ),
            *entity.agent_list?.map { agent ->
                SealedAnchorFamily.Agent(
                    avatar = agent.avatar.orEmpty(),
                    name = agent.name.orEmpty(),
                    level = agent.level,
                    uid = agent.uid.orEmpty()
                )
            }?.toTypedArray() ?: arrayOf()
        )
    }
}
