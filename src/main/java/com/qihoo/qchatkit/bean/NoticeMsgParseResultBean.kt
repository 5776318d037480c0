package com.qihoo.qchatkit.bean

import org.json.JSONObject

/**
 * 通知类消息分发后的结果
 */
class NoticeMsgParseResultBean @JvmOverloads constructor(
    var action: Int = -1,
    var msg: String? = "",
    var json: JSONObject? = null
)
