/*
 * Holds one editable filter as LiveData. Each edit replaces the value with a modified copy, so
 * observers see every change.
 */
package com.bralefen.nearby.filter

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class NearbyFilterViewModel(app: Application) : AndroidViewModel(app) {
    private val filterLiveData = MutableLiveData<NearbyPeopleFilter>()

    val filterData: LiveData<NearbyPeopleFilter>
        get() = filterLiveData

    fun getCurrentFilter() = filterLiveData.value

    fun setFilter(f: NearbyPeopleFilter) {
        filterLiveData.value = f
    }

    fun selectGender(gender: Int) {
        // Does nothing until setFilter has supplied a value, so clicks made before the shared
        // context arrives are dropped.
        getCurrentFilter()?.apply {
            filterLiveData.value = copy(gender = gender)
        }
    }

    fun toggleOnline() {
        getCurrentFilter()?.apply {
            filterLiveData.value = copy(onLine = !onLine)
        }
    }

}
