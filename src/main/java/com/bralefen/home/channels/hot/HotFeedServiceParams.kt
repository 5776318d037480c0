/*
 * Fills the inherited params map from the five constructor values at construction time, and gives
 * the object value equality over those same five values. num and name are always sent, while the
 * other three keys are added only when they carry meaning.
 */
package com.bralefen.home.channels.hot

import com.bralefen.kotlin.Params

// 首页 热门

class HotFeedServiceParams(
    private val num: Int,
    private val name: String,
    private val offset: String?,
    private val real_feeds: Int,
    private val isRefresh: Boolean
) : Params() {
    init {
        params.put("num", num.toString())
        params.put("name", name)
        // A null or empty offset sends no offset key.
        if (offset != null && offset.isNotEmpty()) params.put("offset", offset)
        // Zero or negative counts are left out, so the default of 0 adds nothing.
        if (real_feeds > 0) params.put("real_feeds", real_feeds.toString())
        // refresh is sent as "1" only when true; false sends no key.
        if (isRefresh) params.put("refresh", "1")
    }

    /**
     * Equality compares the constructor values rather than the params map, and hashCode below
     * mixes the same five values, so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HotFeedServiceParams) return false
        return num == other.num &&
                name == other.name &&
                offset == other.offset &&
                real_feeds == other.real_feeds &&
                isRefresh == other.isRefresh
    }

    override fun hashCode(): Int {
        var result = num
        result = 31 * result + name.hashCode()
        result = 31 * result + (offset?.hashCode() ?: 0)
        result = 31 * result + real_feeds
        result = 31 * result + (if (isRefresh) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "HotFeedServiceParams(num=$num, name=$name, offset=$offset, real_feeds=$real_feeds, isRefresh=$isRefresh)"
    }
}
