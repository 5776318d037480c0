/*
 * Holds the state of the anchor search screen. search starts a lookup through
 * KnightAnchorSearchUseCase and publishes a page status and the result list through LiveData. Each
 * AnchorSearch result is marked as a top anchor when its uid is in topUids. updateTopAnchors
 * refreshes topUids and reapplies the marks to the current list, and reload repeats the last key.
 */
package com.bralefen.knightgroup.fragment.anchor.search

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralefen.knightgroup.fragment.anchor.top.SealedAnchor
import com.bralefen.knightgroup.fragment.anchor.top.TopAnchor

class KnightAnchorSearchViewModel : ViewModel() {
    var currentKey: String? = null
        private set

    val searchResult = MutableLiveData<List<SealedAnchorSearch>>()
    val status = MutableLiveData<PageStatus>()

    private val useCase = KnightAnchorSearchUseCase()

    var topUids : List<String> = emptyList()
        private set

    fun updateTopAnchors(topAnchors: List<SealedAnchor>) {
        // Only TopAnchor entries give uids, so placeholders and any other SealedAnchor kinds are
        // dropped.
        topUids = topAnchors.map {
            (it as? TopAnchor)?.uid
        }.filterNotNull()
        // Until a search has produced results there is nothing to re-mark, so only topUids is
        // updated.
        val anchorList = searchResult.value ?: return
        searchResult.value = anchorList.map {
            when (it) {
                is AnchorSearch -> it.copy(isTopAnchor = topUids.contains(it.uid))
                else -> it
            }
        }
    }

    fun reload() {
        currentKey ?.let { search(it) }
    }

    fun search(key: String) {
        status.value = PageStatus.LOADING
        // Set before the request so the callback can tell whether a newer search has replaced this
        // one.
        currentKey = key
        useCase.run(KnightAnchorSearchParams(key, null)) { either ->
            // ignore results of an outdated search
            if (currentKey != key) {
                return@run
            }
            either.fold({ failure ->
                status.value = PageStatus.ERROR
                Log.d(TAG, "search() called with: failure = $failure")
            }, { result ->
                status.value = PageStatus.CONTENT
                searchResult.value = result.anchors
                        .map {
                            when (it) {
                                is AnchorSearch -> it.copy(isTopAnchor = topUids.contains(it.uid))
                                else -> it
                            }
                        }
            })
        }
    }

    enum class PageStatus {
        LOADING,
        ERROR,
        CONTENT
    }

    companion object {
        private const val TAG = "KnightAnchorSearchViewM"
    }
}
