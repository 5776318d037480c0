package com.bralefen.bossclub.main

import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.main.entity.page.BossClubPageEntity

/**
 * Single shared service object; the query string is fixed in the path, and responses are parsed by
 * BossClubPageServiceKt.toPageEntity.
 */
object BossClubPageService : BossClubService<BossClubPageEntity, PageServiceParams>(
    "/BossClub/getPageClubInfo?f=wuye_android", BossClubPageServiceKt::toPageEntity
)
