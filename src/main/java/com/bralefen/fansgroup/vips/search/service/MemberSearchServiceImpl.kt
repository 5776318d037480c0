/*
 * Searches a club's VIP members by sending a secured POST with the search fields, and reports the
 * parsed member list through onResult rather than as a return value. execute builds a listener,
 * fills in the request parameters, then hands the request to HttpClient. The listener turns a
 * transport failure or an unparseable response into a ServerError Left. Otherwise it passes the
 * parsed list through the caller's transform into a Right.
 */
package com.bralefen.fansgroup.vips.search.service

import com.bralefen.fansgroup.beanv2.FansMemberListBean
import com.bralefen.fansgroup.member.service.parseMemberList
import com.bralefen.fansgroup.vips.search.MemberSearchServiceParams
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.network.Request.SecurityPostJsonRequest
import org.json.JSONObject

object MemberSearchServiceImpl:GetService<MemberSearchServiceParams, FansMemberListBean> {
    private val url = "https://${HttpConstant.API_HOST}/Club/Vip/searchClubMemberList?f=wuye_android"
    override fun <T> execute(
        params:MemberSearchServiceParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (FansMemberListBean) -> T
    ) {
        val jsonRequestListener = object :JsonRequestListener{
            override fun onFailure(errorId: HttpError?, errno: Int, msg: String?, data: JSONObject?) {
                onResult(Either.Left(Failure.ServerError()))
            }

            override fun onResponse(json: JSONObject?) {
                val temp = parseMemberList(json)
                // A null parse is reported exactly like a transport failure, so callers cannot
                // tell the two apart.
                onResult(if (temp==null)Either.Left(Failure.ServerError()) else Either.Right(transform(temp)))
            }
        }
        val request = SecurityPostJsonRequest(url,jsonRequestListener).apply {
            addSecurityPostParameter("token",params.token)
            addSecurityPostParameter("anchor_uid",params.anchorUid)
            addSecurityPostParameter("key",params.key)
            addSecurityPostParameter("position",params.position+1)//0开始，server端差1
            // A null start becomes "0", the first page, and each call asks for 20 rows.
            addSecurityPostParameter("start","${params.start?:0}")
            addSecurityPostParameter("length","20")
        }
        HttpClient.send(request)
    }
}
