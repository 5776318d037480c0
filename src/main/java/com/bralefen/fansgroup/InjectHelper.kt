package com.bralefen.fansgroup

/**
 * Holds the app's implementation for the fans group module; the application sets it at start.
 */
object InjectHelper {

    var fansGroupInterface: FansGroupInterface? = null

    @JvmStatic
    fun getMemberInterface(): FansGroupInterface? = fansGroupInterface
}
