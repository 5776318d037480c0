package com.bralefen.fansgroup.member.service

import com.engine.utils.JSONUtils
import com.bralefen.fansgroup.beanv2.FansMemberListBean
import org.json.JSONObject

/**
 * The member page of an answer: its "data" object as a FansMemberListBean, null when there is none
 * or it does not parse.
 */
fun parseMemberList(json: JSONObject?): FansMemberListBean? {
    val data = json?.optJSONObject("data") ?: return null
    return JSONUtils.fromJson(FansMemberListBean::class.java, data.toString())
}
