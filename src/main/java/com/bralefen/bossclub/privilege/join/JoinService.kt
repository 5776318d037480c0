/*
 * Sets up the join request: its endpoint, the JoinSuccess result and failureFun.
 */
package com.bralefen.bossclub.privilege.join

import com.bralefen.bossclub.core.BossClubService

object JoinService : BossClubService<JoinSuccess, JoinServiceParams>("/BossClub/Member/join?f=wuye_android", { JoinSuccess }, failureFun, false)
