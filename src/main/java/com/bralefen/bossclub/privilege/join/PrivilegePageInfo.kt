/*
 * Holds the icons, anchors, cost and rule address together in one value.
 */
package com.bralefen.bossclub.privilege.join

data class PrivilegePageInfo(
    val icons: List<PrivilegeIcon>,
    val anchors: List<AnchorInfo>,
    val cost: Long,
    val ruleUrl: String
)
