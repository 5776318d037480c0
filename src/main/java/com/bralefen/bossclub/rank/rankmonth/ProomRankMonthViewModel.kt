/*
 * Loads the monthly room ranking through RankMonthUseCase in pages of 20 and turns each response
 * into list rows. refresh starts at offset 0, and loadMore continues from the offset the server
 * last returned. Both send their result through pageOnResult, which stores that offset, builds
 * rows with buildRankList, and then replaces or extends items. A non-empty refresh gets a single
 * tip row in front, and appended rows continue the rank numbering from the last row already shown.
 */
package com.bralefen.bossclub.rank.rankmonth

import android.app.Application
import com.bralefen.bossclub.rank.entity.ProomRankEntity
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.PageListType.APPEND
import com.bralefen.main.feed.rlw.PageListType.DIFF
import com.bralefen.main.feed.rlw.PageListType.REFRESH
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.feed.rlw.handlePageResult

class ProomRankMonthViewModel(application: Application) :
    RlwViewModel<SealedProomRankMonth>(application) {

    private val useCase: RankMonthUseCase = RankMonthUseCase()

    /**
     * Holds the offset from the most recent response, so loadMore only asks for the right page
     * after an earlier load has set it.
     */
    private var offset = 0L

    override fun refresh() {
        useCase.execute(
            RankMonthParams(
                offset = 0L,
                limit = 20L,
                currentList = listOf()
            )
        ) { pageOnResult(it, REFRESH) }
    }

    /**
     * The list sent with the request leaves out the leading tip row. For example, items [Tip, r1,
     * r2] are sent as [r1, r2], and an empty items list is sent as it is.
     */
    override fun loadMore() {
        useCase.execute(
            RankMonthParams(
                offset = offset,
                limit = 20L,
                currentList = items.takeIf {
                    // takeIf yields items only when it is empty; otherwise it yields null and the
                    // elvis branch drops index 0.
                    it.size == 0
                } ?: items.subList(1, items.size)
            )
        ) { pageOnResult(it, APPEND) }
    }


    private fun buildRankList(
        rankMonthData: ProomRankEntity,
        type: PageListType
    ): List<SealedProomRankMonth> {
        offset = rankMonthData.offset
        return when (type) {
            REFRESH -> {
                // Ranks are 1-based within the page. Missing room or level data falls back to an
                // empty string or 0, so no row is skipped.
                val slaveItems = rankMonthData.rankInfo.mapIndexed { index, it ->

                    val slaveRoomIcon =
                        it.roomInfo?.roomIcon ?: ""

                    val slaveRoomName =
                        it.roomInfo?.roomName ?: ""

                    val showScore = it.score

                    val slaveMemberNum =
                        it.roomInfo?.memberNum ?: 0L

                    val slaveLevel =
                        it.clubLevelData?.level ?: 0

                    val slaveRoomId =
                        it.roomInfo?.roomId ?: ""

                    SealedProomRankMonth.ProomRankMonth(
                        index = index + 1,
                        avatar = slaveRoomIcon,
                        name = slaveRoomName,
                        score = showScore,
                        bossNum = slaveMemberNum,
                        clubLevel = slaveLevel,
                        roomId = slaveRoomId
                    )
                }

                // An empty page gets no tip row, so the refreshed list stays completely empty.
                if (slaveItems.isEmpty()) {
                    slaveItems
                } else {
                    listOf(SealedProomRankMonth.ProomRankMonthTip) + slaveItems
                }

            }
            APPEND -> {
                // continue numbering after the last ranked item already shown
                val index = (items.lastOrNull() as? SealedProomRankMonth.ProomRankMonth)?.index ?: 0

                rankMonthData.rankInfo.mapIndexed { index2, it ->

                    val slaveRoomIcon =
                        it.roomInfo?.roomIcon ?: ""

                    val slaveRoomName =
                        it.roomInfo?.roomName ?: ""

                    val showScore = it.score

                    val slaveMemberNum =
                        it.roomInfo?.memberNum ?: 0L

                    val slaveLevel =
                        it.clubLevelData?.level ?: 0

                    val slaveRoomId =
                        it.roomInfo?.roomId ?: ""

                    SealedProomRankMonth.ProomRankMonth(
                        index = index + 1 + index2,
                        avatar = slaveRoomIcon,
                        name = slaveRoomName,
                        score = showScore,
                        bossNum = slaveMemberNum,
                        clubLevel = slaveLevel,
                        roomId = slaveRoomId
                    )

                }
            }
            // DIFF yields only a tip row, and pageOnResult leaves items unchanged for DIFF.
            DIFF -> { // DIFF 不填充数据
                listOf(SealedProomRankMonth.ProomRankMonthTip)
            }
        }
    }

    private fun pageOnResult(
        either: Either<Failure, ProomRankEntity>,
        type: PageListType
    ) {
        // handlePageResult takes the rows from pageExtractor and reads the response's more flag
        // through isMoreExtractor to decide whether further pages can be loaded.
        handlePageResult(
            vm = this, either = either,
            type = type,
            pageExtractor = { result ->
                result.run {
                    // Inside result.run, a plain offset means the response's field, so the
                    // qualified name is needed to write the view model's own offset.
                    this@ProomRankMonthViewModel.offset = this.offset
                    val ret = when {
                        // When rankInfo is null, the page counts as empty and items are left as
                        // they were.
                        rankInfo != null -> {
                            val list = buildRankList(this, type)
                            when (type) {
                                REFRESH -> {
                                    items = list
                                }
                                APPEND -> {
                                    // buildRankList has already read the old last item, so
                                    // reassigning items here cannot affect the numbering of this
                                    // page.
                                    items = items + list
                                }
                                DIFF -> Unit
                            }
                            list
                        }
                        else -> {
                            listOf()
                        }
                    }
                    ret
                }
            }, isMoreExtractor = { it.more })
    }
}
