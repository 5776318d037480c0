/*
 * Closed base for the tab kinds a BossClubViewPager may list.
 */
package com.bralefen.bossclub.main

sealed class BossClubTabs
