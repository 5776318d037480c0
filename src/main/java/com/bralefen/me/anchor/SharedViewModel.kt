package com.bralefen.me.anchor

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.bralefen.me.anchor.family.SealedAnchorFamily

/**
 * State shared by the anchor sign-up pages through their SharedViewModelStoreOwner: the family the
 * user asked to join (its id and the family rows the server sent back).
 */
class SharedViewModel(app: Application) : AndroidViewModel(app) {

    val joinFamily = MutableLiveData<Pair<String, List<SealedAnchorFamily>>>()

    /** The family rows of the family asked to join; null before any. */
    val families: List<SealedAnchorFamily>?
        get() = joinFamily.value?.second

    /** Posted, since the join result may arrive off the main thread. */
    fun setJoinFamily(familyId: String, family: List<SealedAnchorFamily>) {
        joinFamily.postValue(familyId to family)
    }
}
