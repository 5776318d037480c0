/*
 * Feed entry that lists recommended voice users and is built from JSON by fromJson. The top level
 * supplies type and name, an optional target object supplies text and url, and the list array is
 * turned into recommends through VoiceAnchorUser.fromJson.
 */
package com.bralefen.bean.feed

import org.json.JSONObject

class VoiceAnchorFeed : BaseFeed() {
    var text: String? = null
    var name: String? = null
    var url: String? = null
    var recommends: List<VoiceAnchorUser>? = null
    var followCount: Int = 0

    companion object {

        fun fromJson(jsonObject: JSONObject): VoiceAnchorFeed? {
            val feed = VoiceAnchorFeed()
            feed.type = jsonObject.optInt("type")
            feed.name = jsonObject.optString("name")
            val target = jsonObject.optJSONObject("target")
            if (target != null) {
                feed.text = target.optString("text")
                feed.url = target.optString("url")
            }
            // When list is absent, recommends stays null, but an empty array gives an empty list.
            // Entries that are not objects reach VoiceAnchorUser.fromJson as null, get null back
            // and are skipped.
            val array = jsonObject.optJSONArray("list")
            if (array != null) {
                val list = ArrayList<VoiceAnchorUser>()
                var user: VoiceAnchorUser?
                if (array.length() > 0) {
                    for (i in 0..(array.length() - 1)) {
                        user = VoiceAnchorUser.fromJson(array.optJSONObject(i))
                        if (user != null) {
                            list.add(user);
                        }
                    }
                }
                feed.recommends = list
            }
            return feed
        }
    }
}
