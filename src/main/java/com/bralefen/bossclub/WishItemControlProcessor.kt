package com.bralefen.bossclub

import android.text.TextUtils
import com.bralefen.bossclub.wish.my.modify.entity.WishItemEntity
import com.bralefen.cloudcontrol.ControlProcessor
import com.bralefen.cloudcontrol.info.ControlDBInfo
import com.bralefen.manager.PreferenceManagerLite
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Cloud control "boss_club_author_task_gift_android": the gifts an anchor may wish for, a JSON
 * array of WishItemEntity. The value is kept in the preferences, so the last list is known after
 * a restart; a value that does not parse leaves an empty list.
 */
object WishItemControlProcessor : ControlProcessor() {

    private var items: List<WishItemEntity>? = null

    override fun saveControl(dbInfo: ControlDBInfo) {
        if (TextUtils.isEmpty(dbInfo.key)) return
        PreferenceManagerLite.setString(dbInfo.key, dbInfo.value)
        items = parse(dbInfo.value)
    }

    @JvmStatic
    fun getWishItems(): List<WishItemEntity> {
        return items ?: parse(PreferenceManagerLite.getString("boss_club_author_task_gift_android", "")).also { items = it }
    }

    private fun parse(value: String?): List<WishItemEntity> {
        if (value.isNullOrEmpty()) return emptyList()
        return try {
            Gson().fromJson<List<WishItemEntity>>(value, object : TypeToken<List<WishItemEntity>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}
