/*
 * Requests the arrive log from a fixed path and parses the JSON response into a GroupArriveEntity.
 */
package com.bralefen.knightgroup.fragment.record.arrive

import com.engine.utils.JSONUtils
import com.bralefen.network.PaymentServiceX

object GetGroupArriveService :
    PaymentServiceX<GroupArriveEntity, GetGroupArriveServiceParams>(
        path = "/Knight/Befall/getBefallLog?f=wuye_android",
        parse = { JSONUtils.fromJson(GroupArriveEntity::class.java, it.toString()) }
    )
