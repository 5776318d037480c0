/*
 * Loads the club home page for one room. run turns the room into request params and calls the
 * shared page service. It then maps the service result with mapResult, reusing the same room, and
 * hands the mapped Either to onResult.
 */
package com.bralefen.bossclub.main

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.kotlin.map

class BossClubPageUseCase : UseCase<BossClubPageInfo, BossClubPageUseCase.PageParams>() {

    override fun run(
        params: PageParams,
        onResult: (Either<Failure, BossClubPageInfo>) -> Unit
    ) {
        // The room from params is used twice: once to build the request and again when mapping the
        // response, because the title and bottom data carry the room along.
        BossClubPageService.execute(params.toServiceParams()) { either ->
            onResult(either.map { it.mapResult(params.roomInfo) })
        }
    }

    /**
     * Equality rests only on the room, so two param objects for the same room are equal.
     */
    class PageParams(val roomInfo: RoomInfo) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is PageParams) return false

            return roomInfo == other.roomInfo
        }

        override fun hashCode(): Int {
            return roomInfo.hashCode()
        }

        override fun toString(): String {
            return "PageParams(roomInfo=$roomInfo)"
        }
    }

    /**
     * Copies the room fields into the request; the room's chatId is sent as groupId.
     */
    private fun PageParams.toServiceParams(): PageServiceParams {
        return PageServiceParams(
            roomId = roomInfo.roomId, roomName = roomInfo.roomName,
            roomIcon = roomInfo.roomIcon, groupId = roomInfo.chatId
        )
    }
}
