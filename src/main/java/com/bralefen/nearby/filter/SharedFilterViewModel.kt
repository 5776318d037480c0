/*
 * Holds the NearbyContext shared by all screens that use the same store.
 */
package com.bralefen.nearby.filter

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class SharedFilterViewModel(app: Application) : AndroidViewModel(app) {
    private val context = MutableLiveData<NearbyContext>()

    val contextData: LiveData<NearbyContext> = context

    fun hasPermission() = contextData.value?.hasPermission ?: false

    fun setContext(c: NearbyContext) {
        context.value = c
    }

    /**
     * Saves the filter even when no context exists yet, but updates the LiveData only when one
     * does.
     */
    fun applyFilter(f: NearbyPeopleFilter) {
        NearbyPeopleFilterManger.save(f)
        contextData.value?.let {
            context.value = it.copy(filter = f)
        }
    }

    /**
     * Ignored until setContext has run once.
     */
    fun updatePermission(hasPermission: Boolean) {
        contextData.value?.let {
            context.value = it.copy(hasPermission = hasPermission)
        }
    }

}
