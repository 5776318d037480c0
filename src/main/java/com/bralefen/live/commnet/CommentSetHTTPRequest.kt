/*
 * Sends the chat-authority requests for one author and live room. One request saves a
 * ChatAuthorityBean, and two requests read settings back. Each method builds a ModelRequest and
 * hands it to HttpClient.addRequest. The save sends its values as POST parameters, while the reads
 * put userid and rid into the URL through HttpUtils.buildUrl. No state is kept between calls. The
 * two reads report through the nested CommentRequestCallBack, while the save passes nothing back
 * to its caller.
 */
package com.bralefen.live.commnet

import com.engine.utils.JSONUtils
import com.bralefen.live.commnet.bean.ChatAuthorityBean
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpRequest
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean

class CommentSetHTTPRequest {
    fun addChatAuthority(
            authorUid: String?,
            liveId: String?,
            liveRoomConfigBean: ChatAuthorityBean
    ) {
        // Clears the response fields of the caller's bean before it is serialised, so values from
        // an earlier response go out as empty strings and zeros. The bean passed in is changed in
        // place, not copied.
        liveRoomConfigBean.data = ""
        liveRoomConfigBean.md5 = ""
        liveRoomConfigBean.errmsg = ""
        liveRoomConfigBean.errno = 0
        liveRoomConfigBean.consume = 0
        var data: String? = null
        // If serialising throws, data stays null and the request is still sent with a null "data"
        // value.
        try {
            data = JSONUtils.toJson(liveRoomConfigBean)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 1: POST
        val request: HttpRequest<*> = ModelRequest<BaseBean>(1, HttpConstant.CommentSet.ADD_CHAT_AUTHORITY,
                    object : ModelRequestListener<BaseBean> {
                        override fun onAsyncResponse(bean: BaseBean) {
                        }

                        override fun onFailure(
                                e: HttpError,
                                errno: Int,
                                msg: String,
                                bean: BaseBean?
                        ) {
                        }

                        override fun onResponse(response: BaseBean) {
                        }
                    })
        // These are the same "rid" and "userid" keys that the two read methods put into their
        // URLs.
        request.addPostParameter("rid", liveId)
        request.addPostParameter("userid", authorUid)
        request.addPostParameter("data", data)
        HttpClient.addRequest(request)
    }

    fun getChatAuthority(
            mAuchorUid: String,
            mLiveId: String,
            back: CommentRequestCallBack<ChatAuthorityBean>?
    ) {
        // When either id is blank the method returns without sending a request and without calling
        // back. A caller waiting for onFailure therefore gets no answer at all.
        if (mAuchorUid.isBlank() || mLiveId.isBlank()) {
            return
        }
        // 0: GET
        val request: HttpRequest<*> = ModelRequest<ChatAuthorityBean>(0, HttpUtils.buildUrl(HttpConstant.CommentSet.GET_CHAT_AUTHORITY,
                 object : HashMap<String?, String?>() {
                    init {
                        this["userid"] = mAuchorUid
                        this["rid"] = mLiveId
                    }
                }), object : ModelRequestListener<ChatAuthorityBean> {
                    override fun onAsyncResponse(chatAuthorityBean: ChatAuthorityBean?) {
                    }

                    override fun onFailure(
                            exception: HttpError?,
                            errno: Int,
                            errmsg: String?,
                            liveRoomConfigBeanCustom: ChatAuthorityBean?
                    ) {
                        back?.onFailure()
                    }

                    override fun onResponse(liveRoomConfigBean: ChatAuthorityBean?) {
                        // A response with no parsed bean is reported as a failure, so onSuccess
                        // only ever receives a non-null bean.
                        if (liveRoomConfigBean == null) {
                            back?.onFailure()
                        } else {
                            back?.onSuccess(liveRoomConfigBean)
                        }
                    }
                })
        HttpClient.addRequest(request)
    }

    fun getChatAuthorityFunc(
            authorUid: String?,
            liveId: String?,
            back: CommentRequestCallBack<Boolean>?
    ) {
        // Unlike getChatAuthority, these ids may be null. A null or blank id returns at once
        // without calling back.
        if (authorUid.isNullOrBlank() || liveId.isNullOrBlank()) {
            return
        }
        // 0: GET
        val request: HttpRequest<*> = ModelRequest<CommentSetBean>(0, HttpUtils.buildUrl(HttpConstant.CommentSet.GET_CHAT_AUTHORITY_FUNC,
                 object : HashMap<String?, String?>() {
            init {
                this["userid"] = authorUid
                this["rid"] = liveId
            }
        }), object : ModelRequestListener<CommentSetBean> {
            override fun onAsyncResponse(bean: CommentSetBean?) {}
            override fun onFailure(
                    exception: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    config: CommentSetBean?
            ) {
                back?.onFailure()
            }

            override fun onResponse(liveRoomConfigBean: CommentSetBean?) {
                // Reduces the response to its play flag. A null bean or a null flag becomes false,
                // so this case still reports success rather than failure.
                back?.onSuccess(liveRoomConfigBean?.play ?: false)
            }
        })
        HttpClient.addRequest(request)
    }

    /**
     * Callers implement both methods. onFailure runs on request errors, and for getChatAuthority
     * also when the bean is null.
     */
    abstract class CommentRequestCallBack<T> {
        abstract fun onFailure()
        abstract fun onSuccess(result: T)
    }

}
