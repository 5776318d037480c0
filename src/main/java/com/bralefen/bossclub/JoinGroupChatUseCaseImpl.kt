/*
 * Joins a group chat by delegating to one shared ApplyGroupChatServiceImpl. execute passes only
 * the group id from GroupChatParams, with the other two fields fixed. The service's success value
 * is wrapped in GroupChatJoinSuccess before onResult receives it.
 */
package com.bralefen.bossclub

import com.bralefen.bossclub.title.GroupChatJoinSuccess
import com.bralefen.bossclub.title.GroupChatParams
import com.bralefen.bossclub.title.JoinGroupChatUseCase
import com.bralefen.imchat.group.ApplyGroupChatParams
import com.bralefen.imchat.group.ApplyGroupChatServiceImpl
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

object JoinGroupChatUseCaseImpl : JoinGroupChatUseCase() {

    private val service = ApplyGroupChatServiceImpl()

    override fun execute(params: GroupChatParams, onResult: (Either<Failure, GroupChatJoinSuccess>) -> Unit) {
        service.execute(
            ApplyGroupChatParams(
                null,
                "",
                params.gid
            ), onResult, { GroupChatJoinSuccess(it) }
        )
    }

}
