/*
 * Keeps the last chosen anchor id for each room id in memory. Setting a room again replaces its
 * earlier id, and all entries are dropped when the view model is cleared.
 */
package com.bralefen.bossclub.privilege.join

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class SelectedAnchorViewModel(app: Application) : AndroidViewModel(app), SelectedAnchorHelper {

    private val anchorIds = HashMap<String, String>()

    override fun getAnchorId(roomId: String): String? {
        return anchorIds[roomId]
    }

    override fun setAnchorId(roomId: String, anchorId: String) {
        anchorIds[roomId] = anchorId
    }

    override fun onCleared() {
        super.onCleared()
        anchorIds.clear()
    }
}
