/*
 * Carries one paging request for the monthly ranking. At construction, offset and limit are
 * written as strings into the inherited params map, while currentList is only carried as a value.
 * equals and hashCode both cover all three fields, so two requests for the same page with
 * different current lists are not equal.
 */
package com.bralefen.bossclub.rank.rankmonth

import com.bralefen.kotlin.ParamsAny

class RankMonthParams(
    private val offset: Long,
    private val limit: Long,
    val currentList: List<SealedProomRankMonth>
) : ParamsAny(
) {
    /**
     * Constructor properties are assigned before this init block runs, so their values are ready
     * to copy into params.
     */
    init {
        params["offset"] = offset.toString()
        params["limit"] = limit.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RankMonthParams) return false

        if (offset != other.offset) return false
        if (limit != other.limit) return false
        if (currentList != other.currentList) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 combination over the same three fields that equals
        // compares, which keeps the two consistent.
        var result = offset.hashCode()
        result = 31 * result + limit.hashCode()
        result = 31 * result + currentList.hashCode()
        return result
    }

    override fun toString(): String {
        return "RankMonthParams(offset=$offset, limit=$limit, currentList=$currentList)"
    }


}
