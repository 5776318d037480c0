/*
 * Loads the club page through the use case and exposes it to the screen as LiveData. load() sets
 * LOADING, then sets ERROR on failure or stores the page info. The mediator turns each non-null
 * page into CONTENT. The mapped fields derive the title, group chat, tab layout and bottom bar
 * from that one page value.
 */
package com.bralefen.bossclub.main

import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.bralefen.bossclub.bottom.BossClubBottom
import com.bralefen.bossclub.main.PageStateSwitcher.PageState

@Keep
class BossClubPageViewModel(
    val roomInfo: RoomInfo,
    application: Application,
) : AndroidViewModel(application) {

    private val userCase = BossClubPageUseCase()

    private val pageInfo = MutableLiveData<BossClubPageInfo>()

    /**
     * Holds LOADING, CONTENT or ERROR and starts as LOADING. It moves to CONTENT only through the
     * pageInfo source added in init, and that source runs only while this LiveData has an active
     * observer.
     */
    val pageState = MediatorLiveData<PageState>()

    val titleInfo = Transformations.map(pageInfo) {
        it?.clubTitle
    }

    val groupChat = Transformations.map(pageInfo) {
        it?.groupChat
    }

    /**
     * Chooses tabs by role, checking anchor before member. selected = 1 opens the second tab:
     * MyWishTab for an anchor, AnchorWishTab for a member, and PrivilegeTab otherwise.
     */
    val pagers = Transformations.map(pageInfo) { page ->
        val clubInfo = ClubInfo(page?.clubTitle?.name ?: "")
        val clubSource = page.clubTitle.source
        if (page.isAnchor) {
            BossClubViewPager(
                selected = 1,
                tabs = listOf(
                    TaskTab(roomInfo, clubSource, page.isAnchor),
                    MyWishTab(roomInfo),
                    MyBossTab(roomInfo)
                )
            )
        } else {
            if (page.isMember) {
                BossClubViewPager(
                    selected = 1,
                    tabs = listOf(
                        TaskTab(roomInfo, clubSource, page.isAnchor),
                        AnchorWishTab(roomInfo, clubSource),
                    )
                )
            } else {
                BossClubViewPager(
                    selected = 1,
                    tabs = listOf(
                        TaskTab(roomInfo, clubSource, page.isAnchor),
                        PrivilegeTab(roomInfo, clubInfo),
                        AnchorWishTab(roomInfo, clubSource),
                    )
                )
            }
        }
    }

    val bottomInfo: LiveData<BossClubBottom?> = Transformations.map(pageInfo) {
        it.bottomInfo
    }

    init {
        pageState.value = PageState.LOADING
        pageState.addSource(pageInfo) {
            if (it != null) {
                pageState.value = PageState.CONTENT
            }
        }
    }

    fun load() {
        this.pageState.value = PageState.LOADING
        // The first fold branch is the failure path. Success stores the page, which the mediator
        // source then turns into CONTENT.
        userCase.run(BossClubPageUseCase.PageParams(roomInfo)) {
            it.fold({
                pageState.value = PageState.ERROR
            }) {
                pageInfo.value = it
            }
        }
    }
}
