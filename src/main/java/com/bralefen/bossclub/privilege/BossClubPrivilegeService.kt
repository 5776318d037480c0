package com.bralefen.bossclub.privilege

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.privilege.entity.BossClubPrivilegeEntity
import org.json.JSONObject

/**
 * Fetches boss club privileges for a room; each JSON response object is turned into a
 * BossClubPrivilegeEntity by serialising it back to a string and parsing that with JSONUtils.fromJson.
 */
object BossClubPrivilegeService : BossClubService<BossClubPrivilegeEntity, PrivilegeParams>(
    "/BossClub/getPrivilege?f=wuye_android",
    { jsonObj: JSONObject ->
        JSONUtils.fromJson(BossClubPrivilegeEntity::class.java, jsonObj.toString())
    })
