/*
 * Hosts a search screen whose single child container switches between a top-anchor list and anchor
 * search results, on top of the search input and history handling inherited from
 * CommonSearchFragment. onCreate builds both view models in this fragment's own store, starts
 * loading the top list and shows it first. A search hands the key to the search view model and
 * then swaps in the search fragment; clearing or backing out empties the input, hides history and
 * restores the top list. currentFragment records which child was last put in the container by
 * replace, and the back handling reads it. A back press with nothing to close is passed to the
 * host activity when it implements Listener.
 */
package com.bralefen.knightgroup.fragment.anchor

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bralefen.knightgroup.R
import com.bralefen.knightgroup.activities.CommonSearchFragment
import com.bralefen.knightgroup.fragment.anchor.search.KnightAnchorSearchFragment
import com.bralefen.knightgroup.fragment.anchor.search.KnightAnchorSearchViewModel
import com.bralefen.knightgroup.fragment.anchor.top.KnightTopAnchorFragment
import com.bralefen.knightgroup.fragment.anchor.top.KnightTopAnchorViewModel

/**
 * Unified anchor browsing shell that switches between the top list and anchor search.
 */
class KnightAnchorFragment : CommonSearchFragment() {

    interface Listener {
        /**
         * Called when back is pressed and there is no search state to close.
         */
        fun onExitRequested()
    }

    /**
     * Taken from the host activity by a safe cast in onCreate and cleared in onDestroy; when the
     * activity does not implement Listener it stays null and exit requests are dropped.
     */
    private var listener: Listener? = null

    /**
     * Both are set in onCreate, so a search arriving before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModelTop: KnightTopAnchorViewModel
    private lateinit var viewModelSearch: KnightAnchorSearchViewModel

    /**
     * Each lazy child is created once and reused, so isAdded and isHidden checks always see the
     * same object; JvmName keeps the generated getter from clashing with the private
     * getTopAnchorFragment() method.
     */
    @get:JvmName("topAnchorFragmentLazy")
    private val topAnchorFragment: KnightTopAnchorFragment by lazy {
        KnightTopAnchorFragment.newInstance()
    }

    @get:JvmName("searchFragmentLazy")
    private val searchFragment: KnightAnchorSearchFragment by lazy {
        KnightAnchorSearchFragment.newInstance()
    }

    private var currentFragment: Fragment? = null

    override fun getHistoryKey(): String {
        return "KNIGHT_TOP_ANCHOR_RECENT_SEARCH"
    }

    /**
     * The query goes to the view model before the results fragment is attached.
     */
    override fun performSearch(key: String) {
        viewModelSearch.search(key)
        showSearchFragment()
    }

    override fun onSearchCleared() {
        resetSearch()
    }

    override fun onResetToTop() {
        hideSearchHistory()
        showTopAnchorFragment()
    }

    /**
     * Unlike onBackPressed, this returns true only when the search results are current; a showing
     * history alone is not consumed here.
     */
    fun consumeBackPress(): Boolean {
        if (isSearchShowing()) {
            resetSearch()
            return true
        }
        return false
    }

    override fun onBackPressed() {
        if (isSearchHistoryShowing() || isSearchShowing()) {
            resetSearch()
        } else {
            listener?.onExitRequested()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listener = activity as? Listener
        val hostActivity = requireActivity()
        // The view models belong to this fragment's store, so they live as long as this fragment
        // rather than the activity.
        val provider = ViewModelProvider(
            viewModelStore,
            ViewModelProvider.AndroidViewModelFactory.getInstance(hostActivity.application)
        )
        viewModelTop = provider.get(KnightTopAnchorViewModel::class.java)
        viewModelTop.load()
        viewModelSearch = provider.get(KnightAnchorSearchViewModel::class.java)
        showTopAnchorFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        listener = null
    }

    private fun getTopAnchorFragment(): KnightTopAnchorFragment {
        return topAnchorFragment
    }

    private fun getSearchFragment(): KnightAnchorSearchFragment {
        return searchFragment
    }

    /**
     * Clears the search UI and restores the top anchor list.
     */
    private fun resetSearch() {
        getSearchInput().setText("")
        hideSearchHistory()
        showTopAnchorFragment()
    }

    override fun hideCurrentFragment() {
        currentFragment?.let {
            childFragmentManager.beginTransaction().hide(it).commit()
        }
    }

    private fun isSearchShowing(): Boolean {
        // For example, right after a first search currentFragment is the search fragment and this
        // is true; once resetSearch re-adds the top list it becomes false.
        return currentFragment != null && currentFragment == getSearchFragment()
    }

    private fun showSearchFragment() {
        hideSearchHistory()
        // When the results are already added, only the history is hidden and the existing fragment
        // stays; otherwise replace removes whatever fragment_container held, including the top
        // list.
        if (!getSearchFragment().isAdded) {
            currentFragment = getSearchFragment()
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, getSearchFragment(), "KnightAnchorSearch").commit()
        }
    }

    private fun showTopAnchorFragment() {
        // When the top list is already added, nothing is replaced and currentFragment stays as it
        // is; a hidden top list is only shown again.
        if (!getTopAnchorFragment().isAdded) {
            currentFragment = getTopAnchorFragment()
            childFragmentManager.beginTransaction().replace(R.id.fragment_container, getTopAnchorFragment(), "KnightTopAnchorFragment").commit()
        } else if (getTopAnchorFragment().isHidden) {
            childFragmentManager.beginTransaction().show(getTopAnchorFragment()).commit()
        }
    }

    companion object {
        fun newInstance(): KnightAnchorFragment {
            return KnightAnchorFragment()
        }
    }
}
