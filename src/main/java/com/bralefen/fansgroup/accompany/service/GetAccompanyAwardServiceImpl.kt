/*
 * Singleton implementation that sends a GET with the anchor params to the getAward endpoint on
 * HttpConstant.HOST. It turns the response's "data" array into gift Details and hands the outcome
 * to onResult.
 */
package com.bralefen.fansgroup.accompany.service

import com.engine.utils.JSONUtils
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper

object GetAccompanyAwardServiceImpl :
    GetAccompanyAwardService {
    override fun execute(
        params: GetAccompanyAwardService.Param,
        onResult: (Either<Failure, List<GetAccompanyGiftService.Detail>>) -> Unit
    ) {
        // If the response has no "data" array, optJSONArray yields null, and that null is passed
        // on to JSONUtils.fromJsonArray.
        HttpGetHelper.get("https://" + HttpConstant.HOST + "/ClubSign/getAward?f=wuye_android", params, { json ->
            JSONUtils.fromJsonArray(
                Array<GetAccompanyGiftService.Detail>::class.java,
                json.optJSONArray("data")?.toString()
            )
        }, onResult)
    }
}
