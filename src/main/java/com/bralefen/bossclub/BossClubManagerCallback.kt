package com.bralefen.bossclub

import com.bralefen.bean.AuchorBean
import com.bralefen.bossclub.bean.BossClubIsMemberResultBean
import com.bralefen.bossclub.main.entity.page.BossClubProomUser
import com.bralefen.bossclub.wish.bean.BossClubAnchorWishBean

/**
 * The room a BossClubManager serves: who is on the mic, which room, who owns it, and where the
 * membership result goes.
 */
interface BossClubManagerCallback {

    fun getAnchors(): List<AuchorBean?>?

    fun getRoomId(): String?

    fun getProomUsers(): List<BossClubProomUser>?

    fun getOwnerId(): Long

    fun canSubmitWish(entity: BossClubAnchorWishBean?): Boolean

    fun refresh()

    fun onMemberResult(bean: BossClubIsMemberResultBean)
}
