/*
 * Singleton PaymentService bound to the getInfo path. It parses the whole response JSON into an
 * AccompanyGiftEntity, and the cast yields the non-null entity type. Callers can use it through
 * GetAccompanyGiftService.
 */
package com.bralefen.fansgroup.accompany.service

import com.engine.utils.JSONUtils
import com.bralefen.network.PaymentService

object GetAccompanyGiftServiceImpl :
    PaymentService<GetAccompanyGiftService.AccompanyGiftEntity, GetAccompanyGiftService.Param>(
        "/ClubSign/getInfo?f=wuye_android",
        { json ->
            JSONUtils.fromJson(
                GetAccompanyGiftService.AccompanyGiftEntity::class.java,
                json.toString()
            ) as GetAccompanyGiftService.AccompanyGiftEntity
        }), GetAccompanyGiftService
