/*
 * A service singleton that posts to the club rename endpoint and parses each JSON reply into a
 * plain BaseBean.
 */
package com.bralefen.bossclub.modifybossclub

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.lidroid.xutils.BaseBean

// 改大老板团名字
object BossClubModifyClubName : BossClubService<BaseBean,ModifyBossClubNameParams>("/BossClub/updateName?f=wuye_android", {
    JSONUtils.fromJson(BaseBean::class.java,it.toString()) as BaseBean
} )
