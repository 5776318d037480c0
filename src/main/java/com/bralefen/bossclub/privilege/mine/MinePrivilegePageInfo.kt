/*
 * Groups privilege entries into obtained and not obtained lists, plus a status code.
 */
package com.bralefen.bossclub.privilege.mine

data class MinePrivilegePageInfo(
    val obtained: List<MinePrivilegeListItem>,
    val notObtained: List<MinePrivilegeListItem>,
    val status: Int
)
