package com.bralefen.fansgroup.charge

import com.bralefen.fansgroup.bean.JoinClubBean

/**
 * Told when the viewer joined a fans group; isShowFansBg asks the host to show the joined
 * background.
 */
interface JoinClubCallback {
    fun onJoinClubSuccess(joinClubBean: JoinClubBean?, isShowFansBg: Boolean)

    fun onFailed()
}
