/*
 * Tab list plus the index of the tab to open first.
 */
package com.bralefen.bossclub.main

data class BossClubViewPager(
    val selected: Int,
    val tabs: List<BossClubTabs>
)
