package com.bralefen.me.picwall

import com.bralefen.bean.WallDetail

/**
 * One cell of a picture wall: the avatar, or one of the wall's pictures.
 */
sealed class PicWallItem {

    /** The user's avatar in the first cell; pending while a new one is being reviewed. */
    data class Avatar(val url: String?, val pending: Boolean) : PicWallItem()

    data class Picture(val detail: WallDetail) : PicWallItem()
}

/** The wall picture behind a cell; null for the avatar cell. */
fun getWallDetail(item: PicWallItem?): WallDetail? = (item as? PicWallItem.Picture)?.detail
