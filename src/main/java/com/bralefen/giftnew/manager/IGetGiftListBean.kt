/*
 * Supplies the gift list and platform that the filter rewrites and reloads.
 */
package com.bralefen.giftnew.manager

import com.bralefen.detail.gift.model.list.GiftListBean

interface IGetGiftListBean {
    fun getOriginGiftList()
    fun getGiftListBean(): GiftListBean?
    fun getPlatform(): Int
}
