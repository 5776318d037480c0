/*
 * Keeps one process-wide in-memory list of song drafts and stores it as a JSON array under a
 * single preference key. loadDrafts replaces the list with the stored drafts sorted oldest first.
 * addItem appends one draft and trims the list to the newest 30. saveDrafts writes the whole list
 * back. If addItem and saveDrafts run before loadDrafts, the stored JSON is overwritten with only
 * the drafts added since then.
 */
package com.bralefen.dynamicpublish.song

import android.text.TextUtils
import com.engine.utils.JSONUtils
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.utils.LivingLog

object SongDraftManager {

    private const val SONG_DRAFT_KEY = "song_draft_preference_key"
    private const val TAG = "SongDraftManager"

    private var songDraftList = mutableListOf<SongDraftItem>()

    fun addItem(item: SongDraftItem) {
        songDraftList.add(item)
        val songSize = songDraftList.size
        // Trimming drops from the front, which holds the oldest entries because loadDrafts sorts
        // ascending by timeStamp. Example: 31 items gives subList(1, 31).
        val maxSize = 30
        // keep only the newest entries
        if (songSize >= maxSize) {
            // Reaching 30 entries keeps only the last 30. The result is a copy of those entries,
            // not a view over the old list.
            songDraftList = songDraftList.subList(songSize - maxSize, songSize).toMutableList()
        }
        LivingLog.logInfo(TAG,"add item $item ,songDraftList:$songDraftList")
    }

    fun loadDrafts() {
        val json = PreferenceManagerLite.getString(SONG_DRAFT_KEY)
        if (TextUtils.isEmpty(json)) {
            return
        }
        val items = JSONUtils.fromJsonArray(Array<SongDraftItem>::class.java, json)
        // A null parse result leaves the current list unchanged.
        if (items != null) {
            if (items.size > 1) {
                items.sortBy { it.timeStamp }
            }
            songDraftList = items
        }
        LivingLog.logInfo(TAG,"load $songDraftList")
    }

    fun saveDrafts() {
        LivingLog.logInfo(TAG,"store songDraftList:$songDraftList")
        // An empty list writes nothing, so whatever was stored earlier stays in preferences.
        if (!songDraftList.isNullOrEmpty()) {
            PreferenceManagerLite.putString(SONG_DRAFT_KEY, JSONUtils.toJson(songDraftList))
        }
    }

    fun findByPubId(pubId:String): SongDraftItem? {
        // Returns the first match, so if two drafts share a pubId, the earlier one in list order
        // is returned.
        val item = songDraftList.firstOrNull { it.pubId == pubId }
        LivingLog.logInfo(TAG," isSongDraft pubId:$pubId,item:$item")
        return item
    }
}
