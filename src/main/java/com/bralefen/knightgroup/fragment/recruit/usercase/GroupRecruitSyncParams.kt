/*
 * Paging parameters for the recruit list request.
 */
package com.bralefen.knightgroup.fragment.recruit.usercase

import com.bralefen.knightgroup.fragment.recruit.SealedGroupRecruit
import com.bralefen.kotlin.ParamsAny

data class GroupRecruitSyncParams(
    val offset: String,
    val limit: String,
    val currentList: List<SealedGroupRecruit>
) : ParamsAny() {
    /**
     * Only offset and limit are put into params here; currentList is only carried on the object.
     */
    init {
        params.put("offset", offset)
        params.put("limit", limit)
    }
}
