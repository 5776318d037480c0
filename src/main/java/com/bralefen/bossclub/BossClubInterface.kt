package com.bralefen.bossclub

import android.content.Context
import com.bralefen.bossclub.title.JoinGroupChatUseCase
import com.bralefen.bossclub.wish.my.modify.WishItemService

/**
 * What the boss club module asks of the app: joining a club's group chat, opening a user's page
 * and the recharge screen, and the wish gift list.
 */
interface BossClubInterface {

    fun getJoinGroupChatUseCase(): JoinGroupChatUseCase

    fun openPersonalPage(context: Context, uid: String)

    fun openRecharge(context: Context)

    fun getWishItemService(): WishItemService
}
