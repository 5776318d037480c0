package com.bralefen.main.startup.action

import com.bralefen.env.AppEnvLite
import com.bralefen.main.startup.bean.StartUpActionBean

/** Opens a live room, unless the user is hosting or watching one already. */
class LiveAction(action: StartUpActionBean) : SchemeAction(action) {

    override fun shouldSkip(): Boolean = AppEnvLite.isLiving() || AppEnvLite.isInLiveRoom()
}
