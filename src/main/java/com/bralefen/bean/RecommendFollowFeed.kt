/*
 * Builds a recommended-follow feed item from JSON. parseFeed copies the type and name, then turns
 * each object in the "list" array into a RecommendUser through RecommendUser.parseUser, skipping
 * entries that come back null.
 */
package com.bralefen.bean

import com.bralefen.bean.feed.BaseFeed

import org.json.JSONObject

class RecommendFollowFeed : BaseFeed() {

    var name: String? = null
    var followCount: Int = 0
    var recommends: List<RecommendUser>? = null

    companion object {
        fun parseFeed(jsonObject: JSONObject): RecommendFollowFeed? {
            val recommendFollowFeed = RecommendFollowFeed()
            recommendFollowFeed.type = jsonObject.optInt("type")
            recommendFollowFeed.name = jsonObject.optString("name")

            val recArray = jsonObject.optJSONArray("list")
            // recommends stays null when "list" is missing or empty, rather than becoming an empty
            // list.
            if (recArray != null) {
                if (recArray.length() > 0) {
                    val list: MutableList<RecommendUser> = mutableListOf()
                    for (i in 0 until recArray.length()) {
                        val user = RecommendUser.parseUser(recArray.optJSONObject(i))
                        user?.let {
                            list.add(it)
                        }
                    }
                    recommendFollowFeed.recommends = list
                }
            }
            return recommendFollowFeed
        }
    }
}
