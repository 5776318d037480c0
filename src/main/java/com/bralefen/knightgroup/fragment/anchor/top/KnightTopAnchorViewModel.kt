/*
 * Holds the ranked top-anchor slots for the screen and keeps them in step with the server. Anchors
 * are TopAnchor entries and empty slots are PlaceHolder entries. Adding, deleting and syncing each
 * send the full uid list through the sync use case, and only adding and deleting change the local
 * list, after a successful call. The syncing flag stops a second sync from starting while one is
 * running, and it also blocks drag checks. Errors go to failures, where the UI reads them and then
 * calls clearFailure.
 */
package com.bralefen.knightgroup.fragment.anchor.top

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralefen.knightgroup.fragment.anchor.KnightAnchorSyncParams
import com.bralefen.knightgroup.fragment.anchor.KnightAnchorSyncUseCase
import com.bralefen.knightgroup.fragment.anchor.search.AnchorSearch

class KnightTopAnchorViewModel : ViewModel() {

    val topAnchors = MutableLiveData<List<SealedAnchor>>()
    /**
     * Gives an empty list before the first load, so uid lists built then start out empty.
     */
    val topAnchorList: List<SealedAnchor>
        get() = topAnchors.value.orEmpty()
    /**
     * A null value means there is no pending failure to show.
     */
    val failures = MutableLiveData<TopAnchorFailure?>()

    private val loadUseCase = KnightTopAnchorUseCase()
    private val syncUseCase = KnightAnchorSyncUseCase()

    fun load() {
        // On error the slots fall back to placeholders, and nothing is posted to failures.
        loadUseCase(Unit) { result ->
            result.fold(fnL = {
                topAnchors.value = KnightTopAnchorUseCase.getPlaceholders()
            }, fnR = {
                topAnchors.value = it
            })
        }
    }

    fun clearFailure() {
        failures.value = null
    }

    /**
     * Set just before each sync call and cleared in its callback. While it is set, canMove is
     * false and add, delete and sync return early. moveAnchor does not check it.
     */
    private var syncing = false

    fun canMove(position: Int): Boolean {
        if (syncing) {
            return false
        }
        val topAnchors = topAnchors.value ?: return false
        // A position outside the list, such as -1 mid-drag, cannot be moved.
        return topAnchors.getOrNull(position)?.isEnabled ?: false
    }

    fun isFull(): Boolean {
        val topAnchors = topAnchors.value ?: return false
        // Only TopAnchor entries count, so placeholders never make the list full. The limit of 3
        // matches the slot count in toTopList.
        return topAnchors.filterIsInstance<TopAnchor>().size >= 3
    }

    fun addTopAnchor(anchor: AnchorSearch) {
        if (syncing) {
            return
        }
        // The new uid goes last. For example, [A, PlaceHolder, PlaceHolder] plus C sends [A, C].
        val anchorUids = topAnchorList.toUidList() + anchor.uid
        syncing = true
        syncUseCase(KnightAnchorSyncParams(anchorUids)) { result ->
            syncing = false
            result.fold({
                failures.value = AddFailure(it)
            }, {
                // On success the anchor fills the first placeholder and takes index position + 1,
                // so a placeholder at position 1 becomes index 2. With no placeholder left, the
                // list stays as it is.
                val position = topAnchorList.indexOfFirst { anchor ->
                    (anchor as? PlaceHolder != null)
                }
                if (position > -1) {
                    val mutableList = topAnchorList.toMutableList()
                    mutableList[position] = TopAnchor(
                        position + 1,
                        anchor.avatar, anchor.name, anchor.uid
                    )
                    topAnchors.value = mutableList
                }
            })
        }
    }

    fun deleteAnchor(anchor: TopAnchor) {
        if (syncing) {
            return
        }
        // Removal depends on TopAnchor data-class equality. All four fields must match an entry in
        // the list.
        val anchorUids = (topAnchorList - anchor).toUidList()
        syncing = true
        syncUseCase(KnightAnchorSyncParams(anchorUids)) { result ->
            syncing = false
            result.fold({
                failures.value = DeleteFailure(it)
            }, {
                // The remaining anchors are renumbered and padded: deleting B from [A1, B2, C3]
                // gives [A1, C2, placeholder 3].
                topAnchors.value = (topAnchorList - anchor).toTopList()
            })
        }
    }

    /**
     * Changes only the local list, with no sync. It swaps two entries rather than shifting them,
     * then renumbers each entry from 1: [A1, B2, C3] moved 0→2 gives [C1, B2, A3].
     */
    fun moveAnchor(from: Int, target: Int) {
        val topAnchors = topAnchors.value ?: return
        val mutable = topAnchors.toMutableList()
        mutable.swap(from, target)
        val withIndexed = mutable.mapIndexed { index, anchor ->
            anchor.withIndex(index + 1)
        }
        this.topAnchors.value = withIndexed
    }

    /**
     * Throws IndexOutOfBoundsException if either index is outside the list. Equal indices leave
     * the list unchanged.
     */
    fun <T> MutableList<T>.swap(from: Int, target: Int): MutableList<T> {
        val origin = this[from]
        this[from] = this[target]
        this[target] = origin
        return this
    }


    /**
     * Pushes the current order, for example after drags. Success changes nothing locally.
     */
    fun syncAnchor() {
        if (syncing) {
            return
        }
        val anchorUids = topAnchorList.toUidList()
        syncing = true
        syncUseCase(KnightAnchorSyncParams(anchorUids)) { result ->
            syncing = false
            result.fold({
                failures.value = SyncFailure(it)
            }, {})
        }
    }

    // Always three slots: re-indexed anchors first, placeholders for the rest
    fun List<SealedAnchor>.toTopList(): List<SealedAnchor> {
        // Entries past the third are dropped.
        val count = size
        return List(3) { index ->
            if (index < count) this[index].withIndex(index + 1) else PlaceHolder(index + 1)
        }
    }

    /**
     * Placeholders are skipped and the order of anchors is kept.
     */
    fun List<SealedAnchor>.toUidList(): List<String> {
        return filterIsInstance(
            TopAnchor::class.java
        ).map {
            it.uid
        }
    }
}
