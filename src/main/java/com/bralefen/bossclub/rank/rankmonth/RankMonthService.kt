package com.bralefen.bossclub.rank.rankmonth

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.rank.entity.ProomRankEntity

/**
 * The f query parameter is fixed in the path; each response JSON is parsed into a
 * ProomRankEntity.
 */
object RankMonthService : BossClubService<
        ProomRankEntity,
        RankMonthParams,
        >(
    path = "/BossClub/Rank/getRoomMonthRank?f=wuye_android",
    parse = { jsObject ->
        JSONUtils.fromJson(
            ProomRankEntity::class.java,
            jsObject.toString()
        ) as ProomRankEntity

    }
)
