package com.bralefen.fansgroup.charge

/**
 * Told when the viewer left a fans group.
 */
interface QuitClubCallback {
    fun onQuitClubSuccess()
}
