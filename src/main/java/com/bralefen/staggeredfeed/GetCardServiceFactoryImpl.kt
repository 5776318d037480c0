/*
 * Supplies a service that sends the home card-list request for a given ad position and reports the
 * outcome once through onResult. The request is queued on HttpClient; a parsed response becomes
 * Right, while a missing body or a failed call becomes Left.
 */
package com.bralefen.staggeredfeed

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.main.requests.RequestUtils
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

/** Asks the server for the banner cards of an ad position (/home/cardList). */
class GetCardServiceFactoryImpl : GetServiceFactory<String, CardBean> {

    /**
     * Each call returns a new service instance; the service keeps no state of its own.
     */
    override fun get(): GetServiceE<String, CardBean> = GetCardService()

    private class GetCardService : GetServiceE<String, CardBean> {
        override fun execute(params: String, onResult: (Either<Failure, CardBean>) -> Unit) {
            val request = RequestUtils.getHomeCards(CardBean.CardBeanParser(), params)
            request.setListener(object : ModelRequestListener<CardBean> {
                override fun onResponse(response: CardBean?) {
                    // A successful call with no parsed body is still reported as a server error,
                    // so onResult is never handed a null CardBean.
                    onResult(if (response == null) Either.Left(Failure.ServerError()) else Either.Right(response))
                }

                override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: CardBean?) {
                    onResult(Either.Left(Failure.MsgFailure(msg)))
                }

                // Left empty: results are delivered only from onResponse and onFailure.
                override fun onAsyncResponse(t: CardBean?) {
                }
            })
            HttpClient.addRequest(request)
        }
    }
}
