/*
 * Loads a club's contribution ranking page by page and turns each ranked user into a numbered row.
 * refresh and loadMore send requests through the use case, and pageOnResult stores the returned
 * offset, builds rows with buildContributeList and buildContribute, caps the list and replaces or
 * appends the items. Requests use clubId, so setClubId must be called before refresh.
 */
package com.bralefen.bossclub.wish.my.contribute

import android.app.Application
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.rank.bossrank.entity.BossRankUserInfo
import com.bralefen.bossclub.wish.my.contribute.usecase.BossClubContributeData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.feed.rlw.handlePageResult

class BossClubContributeViewModel(application: Application) : RlwViewModel<SealedBossClubContribute>(application) {
    private var clubId: String = ""
    private var offset = 0L
    private var hasMore = false
    private val useCase = GetContributeUseCase()

    override fun loadMore() {
        // Asks for 20 entries from the stored offset and passes the loaded items from index offset
        // to the end, or the empty list when nothing is loaded yet.
        val params = GetBossClubContributeParams(clubId, offset, 20L, if (getItems().isEmpty()) getItems() else getItems().subList(offset.toInt(), getItems().size))
        useCase.execute(params) { result ->
            pageOnResult(result, PageListType.APPEND)
        }
    }

    override fun refresh() {
        val params = GetBossClubContributeParams(clubId, 0L, 20L, emptyList())
        useCase.execute(params) { result ->
            pageOnResult(result, PageListType.REFRESH)
        }
    }

    private fun pageOnResult(result: Either<Failure, BossClubContributeData>, type: PageListType) {
        // The second lambda reports more pages only while the server says so and fewer than 101
        // items are held.
        handlePageResult(result, type, { data ->
            offset = data.offset
            hasMore = data.more
            var list = buildContributeList(data, type)
            // On append the loaded items count toward the cap, while a refresh replaces them.
            val total = list.size + if (type == PageListType.REFRESH) 0 else getItems().size
            // the whole list is capped at 101 items
            if (total > 101) {
                // Drops the overflow from the end of the new page: with 95 items loaded and 20
                // new, the total is 115 and only the first 6 are kept.
                list = list.subList(0,  list.size - (total - 101))
            }
            when(type) {
                PageListType.APPEND ->  setItems(getItems() + list)
                PageListType.REFRESH -> setItems(list)
                else ->  null
            }
            list
        }, {data ->
            data.more && getItems().size < 101
        })
    }

    fun buildContributeList(r: BossClubContributeData, type: PageListType): List<SealedBossClubContribute> {
        offset = r.offset
        // A null rankInfo becomes an empty list, which keeps the !! calls below from failing.
        if (r.rankInfo == null) {
            r.rankInfo = emptyList()
        }
        return when(type) {
            PageListType.REFRESH -> {
                val list = r.rankInfo!!.mapIndexed { index, bossRankUserInfo ->
                    buildContribute(index, bossRankUserInfo)
                }
                // The title row is added only when the page has entries, so an empty refresh
                // leaves the list empty.
                if (list.isNullOrEmpty()) {
                    list
                } else {
                    listOf<SealedBossClubContribute>(SealedBossClubContribute.ContributeTitle) + list
                }
            }
            PageListType.APPEND -> {
                val lastContribute = getItems().lastOrNull() as? SealedBossClubContribute.Contribute
                // Numbering continues after the last row's randIndex, so 19 gives 20, 21 and so
                // on. If the last item is not a contribute row, numbering starts at 1.
                val lastIndex = lastContribute?.randIndex ?: 0
                r.rankInfo!!.mapIndexed { index, bossRankUserInfo ->
                    buildContribute(lastIndex + 1 + index, bossRankUserInfo)
                }
            }
            PageListType.DIFF -> listOf<SealedBossClubContribute>(SealedBossClubContribute.ContributeTitle)
        }
    }

    fun setClubId(clubId: String) {
        this.clubId = clubId
    }

    fun buildContribute(currentIndex: Int, bossRankUserInfo: BossRankUserInfo): SealedBossClubContribute.Contribute {
        val memberLevelData = bossRankUserInfo.memberLevelData
        // The club flag needs both level data and a user status of 1, but the label appears
        // whenever level data exists.
        val hasBossClub = memberLevelData != null && bossRankUserInfo.userInfo.status == 1
        val labelData =
            memberLevelData?.let { BossClubLabelView.BossClubLabel(true, it.level, it.name) }
        return SealedBossClubContribute.Contribute(
            currentIndex,
            bossRankUserInfo.userInfo.avatar,
            bossRankUserInfo.userInfo.nickname,
            labelData,
            bossRankUserInfo.scoreStr,
            hasBossClub,
            bossRankUserInfo.userInfo.uid
        )
    }
}
