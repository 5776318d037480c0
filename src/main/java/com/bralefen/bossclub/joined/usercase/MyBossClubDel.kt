/*
 * Single service instance for the member delete path, built with isPost = false, whose parser
 * turns the response JSON's string form into a BaseBean.
 */
package com.bralefen.bossclub.joined.usercase

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.lidroid.xutils.BaseBean

class MyBossClubDel private constructor():
    BossClubService<BaseBean,MyBossClubDelParams>("/BossClub/Member/delete?f=wuye_android",{json ->
        JSONUtils.fromJson(BaseBean::class.java,json.toString())
    },isPost = false){
    companion object{
        val instance = MyBossClubDel()
    }
}
