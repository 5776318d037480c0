package com.bralefen.fansgroup

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetServiceE
import com.bralefen.kotlin.ParamsAny
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper

/**
 * The applications waiting to join an anchor's chat group.
 */
interface GetApplyListService : GetServiceE<GetApplyListService.Param, List<String>> {
    data class Param(
        val anchorUid: String,
        val offset: String,
        val limit: Int,
        val groupId: String
    ) : ParamsAny() {
        init {
            params["owner"] = anchorUid
            params["offset"] = offset
            params["limit"] = limit
            params["gid"] = groupId
        }
    }
}

/** Asks the group server for the waiting applications; each entry is an applicant's uid. */
object GetApplyListServiceImpl : GetApplyListService {
    override fun execute(params: GetApplyListService.Param, onResult: (Either<Failure, List<String>>) -> Unit) {
        HttpGetHelper.get("https://${HttpConstant.GROUP_HOST}/group/applyList", params, { json ->
            val list = json.optJSONObject("data")?.optJSONArray("list")
            (0 until (list?.length() ?: 0)).map { list!!.optJSONObject(it)?.optString("uid") ?: list.optString(it) }
        }, onResult)
    }
}

/** True when at least one application is waiting, which puts the red point on the chat button. */
class CheckApplyListUseCase(private val service: GetApplyListService) : UseCase<Boolean, GetApplyListService.Param>() {
    override fun run(params: GetApplyListService.Param, onResult: (Either<Failure, Boolean>) -> Unit) {
        service.execute(params) { either ->
            either.fold({ onResult(Either.Left(it)) }) { onResult(Either.Right(it.isNotEmpty())) }
        }
    }
}
