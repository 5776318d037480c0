package com.bralefen.search

import android.text.Editable

/** Hears the search bar: typing, the keyword tapped, cleared, searched for, or the search dropped. */
interface SearchCallback {
    fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)

    fun afterTextChanged(s: Editable?)

    fun onKeywordClick(keyword: String)

    fun onClearKeyword()

    fun onSearch(keyword: String)

    fun onCancel()
}
