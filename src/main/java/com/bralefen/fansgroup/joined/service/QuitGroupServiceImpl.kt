package com.bralefen.fansgroup.joined.service

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper

/**
 * Leaves a fans group; the answer's "toast" is shown to the user and "offset" continues the joined
 * list.
 */
object QuitGroupServiceImpl : QuitGroupService {
    override fun execute(
        params: QuitGroupService.Params,
        onResult: (Either<Failure, QuitGroupService.Result>) -> Unit
    ) {
        HttpGetHelper.get("https://${HttpConstant.HOST}/club/quit?f=wuye_android", params, { json ->
            val data = json.optJSONObject("data")
            QuitGroupService.Result(data?.optString("toast") ?: "", data?.optInt("offset", params.offset) ?: params.offset)
        }, onResult)
    }
}
