package com.bralefen.fansgroup.joined.usecase

/**
 * The group to quit; offset is the joined list's paging offset, negative when no list is paged.
 */
data class QuitFansGroupParams(val clubId: String, val offset: Int = -1)
