/*
 * Loads the daily room ranking in pages of 20 through RankDayUseCase. refresh starts again from
 * offset 0, while loadMore sends the stored offset and the current rank rows. Both pass the
 * response to handleResult, which hands handlePageResult a mapping lambda and a has-more selector.
 * The mapping numbers the rows and keeps items in step with what is shown. The offset field is the
 * state shared between calls and is updated from every successful response.
 */
package com.bralefen.bossclub.rank.rankday

import android.app.Application

import com.bralefen.bossclub.rank.entity.ProomRankEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.feed.rlw.handlePageResult

class ProomRankDayViewModel(application: Application) :
    RlwViewModel<SealedProomRankDay>(application) {

    private val useCase = RankDayUseCase()

    /**
     * Holds the offset returned by the last successful response, which loadMore sends back to the
     * use case.
     */
    private var offset = 0L

    override fun refresh() {
        val requestParam = RankDayParams(
            offset = 0,
            limit = 20L,
            currentList = emptyList()
        )
        useCase(requestParam) { handleResult(it, PageListType.REFRESH) }
    }

    override fun loadMore() {
        val requestParam = RankDayParams(
            offset = offset,
            limit = 20L,
            // The first item is the tip header, so it is left out
            currentList = if (items.size == 0) items else items.subList(1, items.size)
        )
        useCase(requestParam) { handleResult(it, PageListType.APPEND) }
    }

    private fun handleResult(
        either: Either<Failure, ProomRankEntity>,
        type: PageListType
    ) =
        handlePageResult(either, type, {
            // The offset is stored before the null check, so even a response with no entries moves
            // paging forward.
            offset = it.offset
              if (it.rankInfo == null) {
                // A response without rankInfo yields an empty page and leaves items unchanged.
                return@handlePageResult emptyList<SealedProomRankDay>()
            }
            // REFRESH replaces items and APPEND concatenates onto them; any other type returns
            // rows without touching items.
            mapToItems(it, type).also { newRoomList ->
                when (type) {
                    PageListType.REFRESH -> items = newRoomList
                    PageListType.APPEND -> items = items + newRoomList
                    else -> {}
                }
            }
        }, { it.more })

    private fun mapToItems(rankDayData: ProomRankEntity, type: PageListType): List<SealedProomRankDay> {
        this.offset = rankDayData.offset
        return when (type) {
            PageListType.REFRESH -> {
                // Rows are numbered index + 1, so three entries become ranks 1, 2 and 3, and the
                // tip is then prepended to give [tip, 1, 2, 3]. Missing room or level data falls
                // back to an empty string or 0.
                rankDayData.rankInfo.mapIndexed { index, item ->
                    SealedProomRankDay.ProomRankDay(
                        index = index + 1,
                        avatar = item.roomInfo?.roomIcon ?: "",
                        name = item.roomInfo?.roomName ?: "",
                        score = item.score,
                        bossNum = item.roomInfo?.memberNum ?: 0L,
                        clubLevel = item.clubLevelData?.level ?: 0,
                        roomId = item.roomInfo?.roomId ?: ""
                    ) as SealedProomRankDay
                }.let {
                    // An empty page gets no tip, so the list stays empty.
                    if (it.isEmpty()) {
                        it
                    } else {
                        listOf(SealedProomRankDay.ProomRankDayTip) + it
                    }
                }
            }
            PageListType.APPEND -> {
                // Numbering continues from the last row: if it is rank 20, a page of 20 becomes 21
                // to 40. If items is empty or ends with the tip, numbering starts at 1.
                val lastIndex = (items.lastOrNull() as? SealedProomRankDay.ProomRankDay)?.index ?: 0
                rankDayData.rankInfo.mapIndexed { index, item ->
                    SealedProomRankDay.ProomRankDay(
                        index = lastIndex + index + 1,
                        avatar = item.roomInfo?.roomIcon ?: "",
                        name = item.roomInfo?.roomName ?: "",
                        score = item.score,
                        bossNum = item.roomInfo?.memberNum ?: 0L,
                        clubLevel = item.clubLevelData?.level ?: 0,
                        roomId = item.roomInfo?.roomId ?: ""
                    )
                }
            }
            // DIFF produces only the tip header and ignores the response entries.
            PageListType.DIFF -> listOf(SealedProomRankDay.ProomRankDayTip)
            else -> throw NoWhenBranchMatchedException()
        }
    }
}
