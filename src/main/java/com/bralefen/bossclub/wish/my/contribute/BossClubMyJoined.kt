/*
 * Declares a service for the contribution rank endpoint whose parser turns the response text into
 * BossClubContributeData through JSONUtils.
 */
package com.bralefen.bossclub.wish.my.contribute

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.wish.my.contribute.usecase.BossClubContributeData

object BossClubMyJoined: BossClubService<BossClubContributeData, GetBossClubContributeParams>(
    "/BossClub/Rank/getAuthorTaskContributionRank?f=wuye_android",
    { JSONUtils.fromJson(BossClubContributeData::class.java, it.toString()) as BossClubContributeData }
)
