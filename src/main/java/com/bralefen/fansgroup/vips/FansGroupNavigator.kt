package com.bralefen.fansgroup.vips

/**
 * What the VIP tab asks of the fans group page: the dialogs to rename a seat or to pick its member.
 */
interface FansGroupNavigator {
    fun showEditVipName(name: String, position: Int)

    fun showVipSearch(anchorId: String, position: Int, member: AbstractVipMember)
}
