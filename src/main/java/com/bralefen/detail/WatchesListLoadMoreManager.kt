/*
 * Keeps load-more parameters in a process-wide map keyed by tag, and turns a parameter object into
 * its matching load-more implementation. Callers store parameters with putParams, read them with
 * getParams and drop them with removeParams. Entries stay until removed.
 */
package com.bralefen.detail

import com.bralefen.utils.LivingLog
import java.util.HashMap

object WatchesListLoadMoreManager {

    private val paramsByTag: HashMap<String, WatchesListLoadMoreParams> = hashMapOf()

    fun removeParams(tag: String?) {
        paramsByTag.remove(tag)
    }

    fun createLoadMore(params: WatchesListLoadMoreParams?): WatchesListLoadMore? {
        LivingLog.i("WatchesListLoadMoreManager", "getLoadMore $params")
        // This when has no else branch, so adding a subclass of the sealed base breaks compilation
        // until a branch is added.
        return when (params) {
            null -> null
            is WatchesHotParams -> {
                HotLoadMore(params)
            }
            is WatchesChannelParams -> {
                ChannelLoadMore(params)
            }
            is WatchesPkParams -> {
                PkLoadMore(params)
            }
            is GuessLikeParams -> {
                GuessLikeLoadMore(params)
            }
            is FollowGuessLikeParams -> {
                FollowGuessLikeLoadMore(params)
            }
            is LiveWindowParams -> {
                LiveWindowLoadMore(params)
            }
        }
    }

    /**
     * A null tag yields null, since putParams never stores a null key.
     */
    fun getParams(tag: String?): WatchesListLoadMoreParams? {
        return paramsByTag[tag]
    }


    fun putParams(tag: String, params: WatchesListLoadMoreParams) {
        paramsByTag[tag] = params
    }
}
