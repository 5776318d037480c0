/*
 * Loads an anchor's club card through the shared manager, parses the response's data object into
 * ClubCardData, and hands the caller's callback either the transformed card or a ServerError. The
 * transform runs only after a successful parse, so callers can shape the result without handling
 * failure themselves.
 */
package com.bralefen.fansgroup.mygroup

import com.engine.utils.JSONUtils
import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.beanv2.ClubCardData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class GetPersonalFansGroupServiceImpl : GetService<GetPersonalFansGroupParams, ClubCardData> {
    override fun <T> execute(
        params: GetPersonalFansGroupParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (ClubCardData) -> T
    ) {
        // Only anchorUid is sent; the other parameter fields do not reach this request.
        FansGroupManagerV2.getInstance().requestClubCard(params.anchorUid, object : JsonRequestListener {
            override fun onFailure(e: HttpError?, errno: Int, msg: String?, extra: JSONObject?) {
                // Status, message and extra are dropped, and every HTTP failure becomes a generic
                // ServerError.
                onResult(Either.Left(Failure.ServerError()))
            }

            override fun onResponse(data: JSONObject?) {
                val json = data?.optJSONObject("data")
                val clubCardData: ClubCardData? =
                    JSONUtils.fromJson(ClubCardData::class.java, json.toString())
                if (clubCardData == null) {
                    onResult(Either.Left(Failure.ServerError()))
                } else {
                    val t = transform(clubCardData)
                    onResult(Either.Right(t))
                }
            }
        })
    }
}
