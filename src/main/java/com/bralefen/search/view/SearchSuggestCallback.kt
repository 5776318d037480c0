/*
 * Lets SearchSuggestView report suggestion-list changes and read its starting keyword.
 */
package com.bralefen.search.view

/**
 * 搜索联想调用
 */

interface SearchSuggestCallback {
    fun onSuggestShown()
    fun onSuggestHidden()
    /**
     * Fired when an empty keyword empties the list.
     */
    fun onSuggestCleared()
    fun getKeyword(): String
}
