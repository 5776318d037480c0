package com.bralefen.live.quit.caption

import org.json.JSONObject

/**
 * Reads the end-of-live captions out of a server answer: "list" holds the groups, each with
 * "title_img" and the "names" it thanks. Groups or names that are missing or empty are left out.
 */
class GetEndCaptionServiceImpl private constructor() {

    companion object {
        private val instance = GetEndCaptionServiceImpl()

        fun getInstance(): GetEndCaptionServiceImpl = instance
    }

    fun parseEntity(json: JSONObject?): EndCaptionEntity {
        val entity = EndCaptionEntity()
        val list = json?.optJSONArray("list") ?: return entity
        for (i in 0 until list.length()) {
            val item = list.optJSONObject(i) ?: continue
            val group = EndCaptionEntity.Group()
            group.title_img = item.optString("title_img")
            val names = item.optJSONArray("names")
            if (names != null) {
                for (j in 0 until names.length()) {
                    val name = names.optString(j)
                    if (name.isNotEmpty()) {
                        group.names.add(name)
                    }
                }
            }
            if (group.names.isNotEmpty()) {
                entity.list.add(group)
            }
        }
        return entity
    }
}
