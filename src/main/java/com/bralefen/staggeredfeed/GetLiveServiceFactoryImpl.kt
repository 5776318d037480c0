/*
 * Supplies a service that requests one page of a category's lives by rank name, offset, count,
 * refresh flag and resource, and reports the parsed CategoryBean or a failure once through
 * onResult. Requests go out through HttpClient; the listener turns a null body into a server error
 * and a failed call into a message failure.
 */
package com.bralefen.staggeredfeed

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.main.requests.RequestUtils
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.topic.model.category.CategoryBean

/** Asks the server for one page of a category's lives (/feed/categoryFeeds). */
class GetLiveServiceFactoryImpl : GetServiceFactory<GetLiveParams, CategoryBean> {

    override fun get(): GetServiceE<GetLiveParams, CategoryBean> = GetLiveService()

    private class GetLiveService : GetServiceE<GetLiveParams, CategoryBean> {
        override fun execute(params: GetLiveParams, onResult: (Either<Failure, CategoryBean>) -> Unit) {
            // A count of zero or below falls back to PAGE_SIZE: count 0 asks for 20 lives, count
            // 12 asks for 12.
            val request = RequestUtils.getCategoriesWithFlag(
                CategoryBean.CategoryBeanParser(), params.requestTag, params.offset,
                if (params.count > 0) params.count else PAGE_SIZE, params.refresh, params.resource
            )
            // The refresh flag is passed both as a request argument and set on the request object
            // itself.
            request.setRefresh(params.refresh)
            request.setListener(object : ModelRequestListener<CategoryBean> {
                override fun onResponse(response: CategoryBean?) {
                    onResult(if (response == null) Either.Left(Failure.ServerError()) else Either.Right(response))
                }

                override fun onFailure(error: HttpError?, errno: Int, msg: String?, response: CategoryBean?) {
                    onResult(Either.Left(Failure.MsgFailure(msg)))
                }

                override fun onAsyncResponse(t: CategoryBean?) {
                }
            })
            HttpClient.addRequest(request)
        }
    }

    companion object {
        /** Lives asked per page when the request names no count. */
        const val PAGE_SIZE = 20
    }
}
