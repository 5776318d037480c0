package com.bralefen.fansgroup

import android.content.Context

/**
 * What the fans group module asks of the app (opening a member's or the anchor's page).
 */
interface FansGroupInterface {

    fun openUserPage(context: Context, uid: String?)
}
