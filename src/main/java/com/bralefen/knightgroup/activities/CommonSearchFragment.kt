package com.bralefen.knightgroup.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.base.BaseFragment
import com.bralefen.knightgroup.R
import com.bralefen.manager.PreferenceManagerLite

/**
 * A page with a search box over its content (the child fragments in fragment_container). A search
 * is sent with the keyboard's search key; the last searches are kept under getHistoryKey() and
 * shown while the box has the focus and is empty (a tap on one searches it again). Emptying the
 * box clears the search; the cancel button goes back to the page's first content.
 */
abstract class CommonSearchFragment : BaseFragment() {

    private lateinit var searchInput: EditText
    private lateinit var historyView: LinearLayout

    /** Preference key of this page's recent searches. */
    abstract fun getHistoryKey(): String

    abstract fun performSearch(key: String)

    abstract fun onSearchCleared()

    /** The cancel button: back to the page's first content. */
    abstract fun onResetToTop()

    /** Hides the content child while the recent searches show. */
    abstract fun hideCurrentFragment()

    open fun onBackPressed() {
        hideSearchHistory()
    }

    fun getSearchInput(): EditText = searchInput

    fun isSearchHistoryShowing(): Boolean = historyView.visibility == View.VISIBLE

    fun hideSearchHistory() {
        historyView.visibility = View.GONE
    }

    private fun history(): List<String> =
        PreferenceManagerLite.getString(getHistoryKey(), "").orEmpty().split('\n').filter { it.isNotEmpty() }

    private fun search(key: String) {
        val words = (listOf(key) + history().filter { it != key }).take(MAX_HISTORY)
        PreferenceManagerLite.setString(getHistoryKey(), words.joinToString("\n"))
        hideSearchHistory()
        performSearch(key)
    }

    private fun showSearchHistory() {
        historyView.removeAllViews()
        history().forEach { word ->
            historyView.addView(TextView(requireContext()).apply {
                text = word
                setPadding(0, 20, 0, 20)
                setOnClickListener {
                    searchInput.setText(word)
                    search(word)
                }
            })
        }
        hideCurrentFragment()
        historyView.visibility = View.VISIBLE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_common_search, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        historyView = view.findViewById(R.id.search_history)
        searchInput = view.findViewById(R.id.search_input)
        searchInput.setOnEditorActionListener { v, actionId, event ->
            val key = v.text.toString().trim()
            val send = actionId == EditorInfo.IME_ACTION_SEARCH || event?.keyCode == KeyEvent.KEYCODE_ENTER
            if (send && key.isNotEmpty()) {
                search(key)
            }
            send
        }
        searchInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus && searchInput.text.isEmpty()) showSearchHistory()
        }
        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty() && before != null && before!!.isNotEmpty()) onSearchCleared()
                before = s?.toString()
            }

            private var before: String? = null
        })
        view.findViewById<View>(R.id.search_cancel).setOnClickListener {
            searchInput.setText("")
            searchInput.clearFocus()
            onResetToTop()
        }
    }

    companion object {
        private const val MAX_HISTORY = 10
    }
}
