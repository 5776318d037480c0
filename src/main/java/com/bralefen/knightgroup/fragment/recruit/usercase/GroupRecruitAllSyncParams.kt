/*
 * Request parameters for the batch apply service, holding one string field.
 */
package com.bralefen.knightgroup.fragment.recruit.usercase

import com.bralefen.kotlin.ParamsAny

data class GroupRecruitAllSyncParams(
    val empty: String
) : ParamsAny() {
}
