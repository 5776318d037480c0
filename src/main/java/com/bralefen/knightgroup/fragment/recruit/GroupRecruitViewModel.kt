/*
 * Backs a paged list of club recruitment entries. refresh and loadMore run the sync use case with
 * an offset and a page size of "20". pageOnResult maps each response into GroupRecruitItem rows,
 * merges them into the inherited items list and reports the page through onPageResult. The offset
 * from each response is kept for the next loadMore, while refresh always restarts from "0".
 * applyAllRefresh reports the apply-all request separately through applyAllStatus, and
 * updateJoinState rewrites one row locally and posts it as a DIFF page.
 */
package com.bralefen.knightgroup.fragment.recruit

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitApplyAllEntity
import com.bralefen.knightgroup.fragment.recruit.entity.GroupRecruitListEntity
import com.bralefen.knightgroup.fragment.recruit.usercase.GroupRecruitAllSyncParams
import com.bralefen.knightgroup.fragment.recruit.usercase.GroupRecruitAllSyncUserCase
import com.bralefen.knightgroup.fragment.recruit.usercase.GroupRecruitSyncParams
import com.bralefen.knightgroup.fragment.recruit.usercase.GroupRecruitSyncUserCase
import com.bralefen.knightgroup.fragment.recruit.usercase.RecruitApplyAllStatus
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.rlw.PageList
import com.bralefen.main.feed.rlw.PageListType
import com.bralefen.main.feed.rlw.RlwViewModel
import com.bralefen.main.feed.rlw.onPageResult

class GroupRecruitViewModel(application: Application) : RlwViewModel<SealedGroupRecruit>(application) {

    private val syncUseCase = GroupRecruitSyncUserCase()
    private val allSyncUseCase = GroupRecruitAllSyncUserCase()

    //下一页网络请求使用
    private var offset: String = "0"

    //全部申请的状态更新
    val applyAllStatus = MutableLiveData<RecruitApplyAllStatus>()

    /**
     * Posted after every page result, success or failure, with whether the stored items list is
     * non-empty.
     */
    val hasItems = MutableLiveData<Boolean>()

    /**
     * Null text fields from the entity become empty strings, so rows never carry null text; member
     * counts and apply status are copied as they are.
     */
    private fun GroupRecruitListEntity.toRecruitItems(type: PageListType) = list.mapTo(arrayListOf()) {
        SealedGroupRecruit.GroupRecruitItem(
            icon = it.icon.orEmpty(),
            level = SealedGroupRecruit.GroupRecruitItem.LevelRelated(
                clubName = it.clubName.orEmpty(),
                levelIcon = it.levelIcon.orEmpty(),
                levelIconColor = it.levelIconColor.orEmpty()
            ),
            applyRequirement = it.applyRequirement.orEmpty(),
            declaration = it.declaration.orEmpty(),
            memberCount = SealedGroupRecruit.GroupRecruitItem.MemberCount(
                clubMembers = it.clubMembers,
                clubMembersTotal = it.clubMembersTotal
            ),
            applyState = it.applyStatus,
            clubId = it.clubId,
        )
    }

    private fun pageOnResult(either: Either<Failure, GroupRecruitListEntity>, type: PageListType) {
        onPageResult(
            this,
            either,
            type,
            {
                // The offset is saved before the list is checked, so a page with a null list still
                // moves the next loadMore forward.
                offset = it.offset.toString()
                // keep the stored list in step with the page that just arrived
                val pageItems: List<SealedGroupRecruit> = if (it.list != null) {
                    val newItems = it.toRecruitItems(type)
                    // REFRESH and DIFF replace the stored list and APPEND adds the page after it;
                    // only the new page is returned to onPageResult.
                    when (type) {
                        PageListType.REFRESH -> items = newItems
                        PageListType.APPEND -> items = items + newItems
                        PageListType.DIFF -> items = newItems
                        else -> {}
                    }
                    newItems
                } else {
                    emptyList()
                }
                pageItems
            },
            { it.more }
        )

        hasItems.postValue(items.isNotEmpty())
    }

    override fun loadMore() {
        // Continues from the offset saved by the last page.
        syncUseCase.execute(GroupRecruitSyncParams(offset, "20", items)) {
            pageOnResult(it, PageListType.APPEND)
        }
    }

    override fun refresh() {
        syncUseCase.execute(GroupRecruitSyncParams("0", "20", listOf())) {
            pageOnResult(it, PageListType.REFRESH)
        }
    }

    fun applyAllRefresh() {
        allSyncUseCase.execute(GroupRecruitAllSyncParams(""))
        { it: Either<Failure, GroupRecruitApplyAllEntity> ->
            it.either(
                { failure ->
                    applyAllStatus.postValue(
                        RecruitApplyAllStatus.ApplyFailed(
                            failure
                        )
                    )
                },
                { result ->
                    applyAllStatus.postValue(
                        RecruitApplyAllStatus.ApplySuccess(
                            result
                        )
                    )
                })
        }
    }

    fun updateJoinState(group: SealedGroupRecruit.GroupRecruitItem, position: Int, isJoin: Boolean) {
        val list = items
        val size = list.size
        // With an empty list the range is 0..-1, which contains nothing, so the call does nothing;
        // any out-of-range position is likewise ignored.
        if (position in 0..(size - 1) && (list[position] is SealedGroupRecruit.GroupRecruitItem)) {
            val lastList = list.toMutableList()
            val hasMore = pageListLiveData.value?.hasMore ?: false
            // The row is rebuilt from the passed group rather than the stored one, with applyState
            // 1 for joined and 0 otherwise.
            lastList[position] = group.copy(applyState = if(isJoin) 1 else 0)
            items = lastList
            // The old list goes along with the new one and the current hasMore flag, which is
            // false when no page has been posted yet.
            pageListLiveData.postValue(
                PageList(
                    lastList,
                    hasMore,
                    PageListType.DIFF,
                    list
                )
            )
        }
    }
}
