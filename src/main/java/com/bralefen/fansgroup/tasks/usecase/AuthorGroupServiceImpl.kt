/*
 * Loads an anchor's chat group. The query map from AuthorGroupParams is copied into a GET request,
 * and the answer's "data" is decoded into an AuthorGroupBean. The caller's transform turns the
 * bean into the result type, and request failures are passed on as Left.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.engine.utils.JSONUtils
import com.bralefen.bean.AuthorGroupBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.ParamsAny
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper

/**
 * Loads the anchor's chat group: its id, name, avatar and whether the viewer is in it or applied
 * today.
 */
class AuthorGroupServiceImpl : GetService<AuthorGroupParams, AuthorGroupBean> {
    override fun <T> execute(
        params: AuthorGroupParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (AuthorGroupBean) -> T
    ) {
        // Copies every entry of the params map, e.g. the "owner" key that AuthorGroupParams sets.
        val query = ParamsAny().apply { params.params.forEach { (k, v) -> this.params[k] = v } }
        // If the parse step yields a null bean, the caller gets a ServerError Left; transform runs
        // only on a non-null bean.
        HttpGetHelper.get("https://${HttpConstant.GROUP_HOST}/group/authorGroup", query, { json ->
            JSONUtils.fromJson(AuthorGroupBean::class.java, json.optJSONObject("data")?.toString())
        }) { either ->
            either.fold({ onResult(Either.Left(it)) }) { bean ->
                if (bean == null) onResult(Either.Left(Failure.ServerError()))
                else onResult(Either.Right(transform(bean)))
            }
        }
    }
}
