/*
 * Mirrors the outer view model's live window and fetches each new window's live feed before
 * showing it; a click becomes a one-shot feed list. A new source window is stored in currentWindow
 * and requested. Only a response for that same object is written into liveWindowData. That write
 * resets muted and coverVisible to true and, through windowObserver, clears currentWindow.
 */
package com.bralefen.home.channels.hot.livewindow

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

import com.bralefen.bean.feed.LiveFeed
import com.bralefen.feeds.GetFeedInfoService
import com.bralefen.home.channels.hot.GetLiveWindowFeedListUseCase
import com.bralefen.home.channels.hot.LiveWindow
import com.bralefen.home.channels.hot.LiveWindowFeedParam
import com.bralefen.mvvm.Event
import com.bralefen.utils.LivingLog

class LiveWindowViewModel(val outViewModel: OutLiveWindowViewModel,app:Application) : AndroidViewModel(app) {

    private val feedListUseCase = GetLiveWindowFeedListUseCase()
    private val liveWindowData = MediatorLiveData<LiveWindow>()
    private val feedWrapperData = MutableLiveData<Event<LiveWindowFeedWrapper>>()
    internal val muted = MediatorLiveData<Boolean>()
    internal val coverVisible = MediatorLiveData<Boolean>()

    internal val liveWindow: LiveWindow?
        get() = liveWindowData.value

    /** A click's feed list, sent once: a rebuilt window does not open the live feeds again. */
    val feedWrapper: LiveData<Event<LiveWindowFeedWrapper>>
        get() = feedWrapperData

    internal val liveWindowLiveData: LiveData<LiveWindow>
        get() = liveWindowData

    var currentWindow:LiveWindow?=null

    /**
     * Runs on every emission of liveWindowData, so once a fetched window is shown or the window is
     * cleared, later responses find currentWindow null and are dropped.
     */
    private val windowObserver = Observer<LiveWindow> {
        currentWindow = null
    }


    init {
        outViewModel.liveWindowSource?.let { liveWindowOuterData ->
            liveWindowData.addSource(liveWindowOuterData) {
                if (it == null) {
                    liveWindowData.value = null
                } else if (it != liveWindowData.value) {
                    currentWindow = it
                    prepareLiveWindowLiveFeed(it.liveId);
                }
            }
        }
        // Each shown window starts muted with its cover visible, whatever the previous window's
        // state was.
        muted.addSource(liveWindowData) {
            muted.value = true
        }
        coverVisible.addSource(liveWindowData){
            coverVisible.value = true
        }

        // observeForever has no lifecycle owner, so onCleared must remove this observer.
        liveWindowData.observeForever(windowObserver)

    }


    private fun prepareLiveWindowLiveFeed(liveId: String) {
        // Captured so that a response can be matched by identity against the window selected when
        // it returns.
        val requestWindow = currentWindow
        val param = GetFeedInfoService.Param(relateid = liveId,flush = "1")
        GetFeedInfoService.instance.execute(param) {
            it.fold({
                LivingLog.logDebug("BaseFragment","prepareLiveWindowLiveFeed failed!")
            },{
                currentWindow?.let { window ->
                    // ignore the result if another window was selected meanwhile
                    if(requestWindow !== window){
                        return@fold Unit
                    }
                }
                // Reached with a match only when currentWindow is the requesting object; a null
                // currentWindow discards the result.
                currentWindow?.let { window ->
                    if (it is LiveFeed) {
                        window.liveFeed = it
                        liveWindowData.value = window
                    }
                }
                Unit
            })
        }
    }

    fun onLiveClick() {
        liveWindow?.let {
            it.listName?.let { listName ->
                feedListUseCase.execute(LiveWindowFeedParam(listName)) {
                    it.fold({
                        LivingLog.logDebug("BaseFragment", "getLiveWindowFeedList failed,failure:$it")
                    }, {
                        liveWindow?.let { window ->
                            window.liveFeed?.let { feed ->
                                val feeds = ArrayList<LiveFeed>()
                                // Drops list entries with the shown feed's relateid, then puts
                                // that feed first: feed a with list [b, a, c] gives [a, b, c].
                                it.getLiveFeeds().filterTo(feeds) { item ->
                                    item.relateid != feed.relateid
                                }
                                feeds.add(0, feed)
                                // The param keeps the list name with the returned offset, or an
                                // empty string when there is none, for loading the next page.
                                feedWrapperData.value = Event(LiveWindowFeedWrapper(feed, feeds, LiveWindowFeedParam(listName, it.getOffset()
                                        ?: ""), it.getHasMore(), window))
                                outViewModel.onLiveWindowClick(window)
                            }
                        }
                        Unit
                    })
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        liveWindowData.removeObserver(windowObserver)
    }

    internal fun toggleMute() {
        // A null value counts as unmuted, so the first toggle mutes.
        val mute = muted.value ?: false
        muted.value = !mute
    }

    internal fun hideCover(){
        coverVisible.value = false
    }

    fun setMute(mute: Boolean) {
        muted.value = mute
    }

    fun notifyOutWindowClicked(){
        liveWindow?.let {
            outViewModel.onLiveWindowClick(it)
        }
    }

    internal fun clearLiveWindow(){
        // Emitting null also clears currentWindow through windowObserver, so a pending feed
        // response is dropped.
        liveWindowData.value = null
    }
}
