package com.bralefen.search

import com.bralefen.manager.PreferenceManagerLite
import org.json.JSONArray

/**
 * The words searched before on one search screen: the latest first, each once, at most [MAX],
 * kept in the preferences under the screen's key.
 */
class RecentSearches(private val key: String) {

    fun recentWords(): List<String> {
        val words = ArrayList<String>()
        val array = try {
            JSONArray(PreferenceManagerLite.getString(key) ?: "")
        } catch (e: Exception) {
            JSONArray()
        }
        for (i in 0 until array.length()) {
            array.optString(i).takeIf { it.isNotEmpty() }?.let(words::add)
        }
        return words
    }

    /** A word searched now goes first (moved up if it was there already). */
    fun saveKeyword(word: String) {
        if (word.isBlank()) return
        val words = recentWords().toMutableList()
        words.remove(word)
        words.add(0, word)
        save(words.take(MAX))
    }

    fun remove(word: String) {
        save(recentWords() - word)
    }

    fun clear() {
        save(emptyList())
    }

    private fun save(words: List<String>) {
        PreferenceManagerLite.putString(key, JSONArray(words).toString())
    }

    companion object {
        const val MAX = 10
    }
}
