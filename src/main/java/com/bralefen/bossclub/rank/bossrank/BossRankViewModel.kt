/*
 * Loads a room's boss ranking in pages of 20 and turns server rows into numbered BossRankData
 * items capped at rank 100. refresh and loadMore call BossRankUseCase with the room id and an
 * offset, and both pass the result to handlePageResult. On success it stores the next offset,
 * updates the caller's own rank and replaces or extends items through toRankItems. Once any
 * converted row passes rank 100, limitReached makes hasMore report no further pages until the next
 * refresh.
 */
package com.bralefen.bossclub.rank.bossrank

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bralefen.bossclub.rank.bossrank.entity.BossRankEntity
import com.bralefen.bossclub.rank.bossrank.entity.BossRankUserInfo
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.feed.rlw.onPageResult

class BossRankViewModel constructor(private val roomId: String, application: Application) : RlwViewModel<SealedBossRank>(application) {

    /**
     * Set by toRankItems when a converted row's index passes 100; only refresh clears it.
     */
    private var limitReached = false
    private val useCase = BossRankUseCase()
    /**
     * Start of the next page, taken from the last response; loadMore needs it to be non-null.
     */
    private var offset: Long? = 0
    /**
     * Fallback for the caller's own score fields only; list rows fall back to an empty string
     * instead.
     */
    private val defaultScore = "-1"
    private val rankMine = MutableLiveData<BossRankUserInfo>()
    val loading = MutableLiveData<Boolean>()
    /**
     * Converts the caller's own rank entry for display, using the server's pos as the index rather
     * than a computed one; missing user fields become empty strings or 0.
     */
    val mineRankData: LiveData<SealedBossRank.BossRankData?> = Transformations.map(rankMine) { item ->
        item?.let {
            val userInfo = it.userInfo
            return@map SealedBossRank.BossRankData(
                index = it.pos,
                avatar = userInfo?.avatar ?: "",
                name = userInfo?.nickname ?: "",
                score = it.score ?: defaultScore,
                scoreStr = it.scoreStr ?: defaultScore,
                memberLevelData = SealedBossRank.BossRankData.MemberLevelData(
                    level = it.memberLevelData?.level ?: 0,
                    name = it.memberLevelData?.name ?: ""
                ),
                uid = userInfo?.uid ?: "",
                status = userInfo?.status ?: 0
            )
        }
    }

    private fun handlePageResult(
        either: Either<Failure, BossRankEntity>,
        type: PageListType
    ) {
        onPageResult(
            this,
            either,
            type,
            success = {
                offset = it.offset
                loading.value = false
                if (it.rankMine != null) {
                    // Only overwritten when the response carries it, so an earlier own-rank entry
                    // survives pages without one.
                    rankMine.value = it.rankMine
                }
                if (it.rankInfo != null) {
                    // toRankItems sets offset again and computes indexes from items, so
                    // it must run before the list is replaced.
                    val list = toRankItems(it, type)
                    when (type) {
                        PageListType.REFRESH -> items = list
                        PageListType.APPEND -> items = items + list
                        else -> {}
                    }
                    // The converted page, not the whole list, is the success block's result.
                    list
                } else {
                    emptyList()
                }
            },
            hasMore = {
                if (!limitReached) {
                    // With the limit not yet reached, the server's more flag decides; after it,
                    // paging stops and loading is set to true.
                    loading.value = false
                    it.more
                } else {
                    loading.value = true
                    false
                }
            }
        )
    }

    override fun loadMore() {
        // Requests 20 rows from the stored offset, passing the current items along, and appends
        // the converted result.
        useCase.execute(BossRankParams(roomId, offset!!, 20, items)) {
            handlePageResult(it, PageListType.APPEND)
        }
    }

    override fun refresh() {
        // Starts again from offset 0 with no prior items, and clears limitReached.
        limitReached = false
        useCase.execute(BossRankParams(roomId, 0, 20, emptyList())) {
            handlePageResult(it, PageListType.REFRESH)
        }
    }

    /**
     * Numbers each row by its position: REFRESH starts at 1, and APPEND continues from the last
     * item's index. For example, a last index of 95 and 10 new rows give 96 to 105. Rows 101 to
     * 105 set limitReached and are dropped, so 96 to 100 are returned. Other page types yield an
     * empty list.
     */
    fun toRankItems(bossRankData: BossRankEntity, type: PageListType): List<SealedBossRank.BossRankData> {
        offset = bossRankData.offset
        val result: List<SealedBossRank.BossRankData>
        when (type) {
            PageListType.REFRESH -> {
                val list = bossRankData.rankInfo.mapIndexed { index, bossRankUserInfo ->
                    val userInfo = bossRankUserInfo.userInfo
                    return@mapIndexed (SealedBossRank.BossRankData(
                        index = index + 1,
                        avatar = userInfo?.avatar ?: "",
                        name = userInfo?.nickname ?: "",
                        score = bossRankUserInfo.score ?: "",
                        scoreStr = bossRankUserInfo.scoreStr ?: "",
                        memberLevelData = SealedBossRank.BossRankData.MemberLevelData(
                            level = bossRankUserInfo.memberLevelData?.level ?: 0,
                            name = bossRankUserInfo.memberLevelData?.name ?: ""
                        ),
                            uid = userInfo?.uid ?: "",
                            status = userInfo?.status ?: 0
                    ))
                }
                // Only the top 100 ranks are shown; anything past that ends paging
                list.forEach {
                    if (it.index > 100) limitReached = true
                }
                result = list.filter { it.index <= 100 }
            }
            PageListType.APPEND -> {
                // An empty list, or a last item that is not BossRankData, gives a base of 0, so
                // numbering restarts at 1.
                val base = (items.lastOrNull() as? SealedBossRank.BossRankData)?.index ?: 0
                val list = bossRankData.rankInfo.mapIndexed { index, bossRankUserInfo ->
                    val userInfo = bossRankUserInfo.userInfo
                    return@mapIndexed (SealedBossRank.BossRankData(
                        index = index + base + 1,
                        avatar = userInfo?.avatar ?: "",
                        name = userInfo?.nickname ?: "",
                        score = bossRankUserInfo.score ?: "",
                        scoreStr = bossRankUserInfo.scoreStr ?: "",
                        memberLevelData = SealedBossRank.BossRankData.MemberLevelData(
                            level = bossRankUserInfo.memberLevelData?.level ?: 0,
                            name = bossRankUserInfo.memberLevelData?.name ?: ""
                        ),
                        uid = userInfo?.uid ?: "",
                        status = userInfo?.status ?: 0
                    ))
                }
                list.forEach {
                    if (it.index > 100) limitReached = true
                }
                // Returns directly rather than through result, after the same 100 cap as REFRESH.
                return list.filter { it.index <= 100 }
            }
            else -> result = emptyList()
        }
        return result
    }
}
