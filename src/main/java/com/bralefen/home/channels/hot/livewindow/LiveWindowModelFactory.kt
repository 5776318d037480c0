/*
 * Builds LiveWindowViewModel with an OutLiveWindowViewModel taken from a store further up the
 * hierarchy, so windows under that store share one instance. The init block finds the store owner
 * and the out-model factory separately, each from the nearest ancestor fragment implementing the
 * interface, else from the activity. Construction calls requireActivity, so the fragment must be
 * attached.
 */
package com.bralefen.home.channels.hot.livewindow

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class LiveWindowModelFactory(private val fragment: Fragment) :
    ViewModelProvider.AndroidViewModelFactory(fragment.requireActivity().application) {
    private val outViewModel: OutLiveWindowViewModel?
    private val outFactory: OutLiveWindowViewModelFactory?

    init {
        var parent: Fragment? = fragment.parentFragment
        // Walks up parentFragment links; the nearest implementing ancestor wins and the activity
        // is only a fallback.
        while (parent != null && parent !is OutLiveWindowViewModelFactory) {
            parent = parent.parentFragment
        }
        outFactory = parent as? OutLiveWindowViewModelFactory ?: fragment.activity as? OutLiveWindowViewModelFactory

        var viewModelStoreParent: Fragment? = fragment.parentFragment
        while (viewModelStoreParent != null && viewModelStoreParent !is OutLiveWindowViewModelStoreOwner) {
            viewModelStoreParent = viewModelStoreParent.parentFragment
        }
        val viewModelStoreOwner = viewModelStoreParent as? OutLiveWindowViewModelStoreOwner ?: fragment.activity as? OutLiveWindowViewModelStoreOwner
        val owner = viewModelStoreOwner?.viewModelStore
        // Stays null when no store owner is found, and create for LiveWindowViewModel then throws
        // at the !! assertion.
        outViewModel = owner?.let {
            // Without a custom factory the default AndroidViewModelFactory for the application
            // creates the out model.
            val factory = if (outFactory == null) {
                val activity = fragment.requireActivity()
                getInstance(activity.application)
            } else outFactory
            return@let ViewModelProvider(it, factory).get(OutLiveWindowViewModel::class.java)
        }
    }

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (LiveWindowViewModel::class.java == modelClass) {
            val model = LiveWindowViewModel(outViewModel!!,fragment.requireActivity().application)
            return model as T
        }
        // Any other ViewModel class falls through to the AndroidViewModelFactory behaviour.
        return super.create(modelClass)
    }

}
