/*
 * Requests card data from the PK card endpoint, sending the params' name as the position query
 * parameter. The listener turns the outcome into an Either: Right with the parsed bean on success,
 * and Left ServerError when the request fails or the parsed body is null. Only onResponse and
 * onFailure deliver a result; the async callback is ignored.
 */
package com.bralefen.staggeredfeed.sub.pk

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

class PKCardUseCase : UseCase<CardBean, PKCardUseCaseParams>() {
    /**
     * Reset to null in the failure callback and after a successful result.
     */
    var task: HttpTask? = null

    override fun execute(
        params: PKCardUseCaseParams,
        onResult: (Either<Failure, CardBean>) -> Unit
    ) {
        val request = ModelAdapterRequest<CardBean>(
            0,
            HttpConstant.HOME.PK_CARD,
            object : ModelRequestListener<CardBean> {
                override fun onFailure(
                    e: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    b: CardBean?
                ) {
                    onResult(Either.Left(Failure.ServerError()))
                    task = null
                }

                override fun onResponse(b: CardBean?) {
                    // A null body is reported as the same ServerError as a failed request, so
                    // callers cannot tell the two cases apart.
                    if (b == null) {
                        onResult(Either.Left(Failure.ServerError()))
                        return
                    }
                    onResult(Either.Right(b))

                    task = null
                }

                override fun onAsyncResponse(b: CardBean?) {
                    // Do nothing
                }

            },
            CardBean.CardBeanParser()
        )
        // The parameter is added after the request is built and before it is sent.
        request.addGetParameter("position", params.name)
        HttpClient.send(request);
    }
}
