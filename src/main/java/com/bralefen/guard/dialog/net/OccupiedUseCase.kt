/*
 * Turns the server's list of occupying users into rows for a sectioned list. execute asks
 * VirtualGuardNet for the list of the given author and uid. On success it stamps each entry as an
 * item row with an expiry time on the device clock, then rebuilds the list's `list` field from
 * header, placeholder and item rows. The result or a failure goes to onResult, and the companion
 * getters expose the row type values.
 */
package com.bralefen.guard.dialog.net

import android.os.SystemClock
import android.text.TextUtils
import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.guard.model.OccupiedUserBean
import com.bralefen.guard.model.OccupiedUserList
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Either.Left
import com.bralefen.kotlin.Either.Right
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequestListener

class OccupiedUseCase(private val author: String?, private val uid: String?) :
    UseCase<OccupiedUserList, Any>() {
    /**
     * Row type values put on OccupiedUserBean.type to tell headers, placeholders and entries apart
     * in the built list.
     */
    companion object {
        /**
         * 头部标题类型
         */
        private const val TYPE_HEADER: Int = 0

        /**
         * 列表项类型
         */
        private const val TYPE_ITEM: Int = 1

        /**
         * 当前直播间没有找到对应的类型
         */
        private const val TYPE_EMPTY_CURRENT = 2

        /**
         * 其他所有直播间都没有找到对应的类型
         */
        private const val TYPE_EMPTY_OTHER = 3

        fun getTypeEmptyOther(): Int {
            return TYPE_EMPTY_OTHER;
        }

        fun getTypeItem(): Int {
            return TYPE_ITEM;
        }

        fun getTypeEmptyCurrent(): Int {
            return TYPE_EMPTY_CURRENT;
        }

        fun getTypeHeader(): Int {
            return TYPE_HEADER;
        }
    }

    override fun execute(
        params: Any?,
        onResult: (Either<Failure, OccupiedUserList>) -> Unit
    ) {
        // Both author and uid must be non-empty, otherwise no request is sent and onResult is
        // never called.
        if (!TextUtils.isEmpty(author) && !TextUtils.isEmpty(uid)) {
            VirtualGuardNet.requestOccupiedUsers(author, uid, object : ModelRequestListener<OccupiedUserList> {
                override fun onAsyncResponse(list: OccupiedUserList?) {
                    // A successful response with a null body is reported as a server error.
                    if (null == list) {
                        onResult(Left(Failure.ServerError()))
                    } else {
                        list.currentAuthor?.forEach {
                            it.type = getTypeItem()
                            // Converts the server-relative expiry into an elapsedRealtime
                            // deadline, e.g. expireTime 1300 and time 1000 give 300 × 1000 =
                            // 300000 added to the current elapsedRealtime, so the deadline does
                            // not move if the wall clock changes.
                            it.localExpireTime = (it.expireTime - list.time) * 1000 + SystemClock.elapsedRealtime()
                        }
                        list.otherAuthor?.forEach {
                            it.type = getTypeItem()
                            it.localExpireTime = (it.expireTime - list.time) * 1000 + SystemClock.elapsedRealtime()
                        }
                        // Cleared first so the list holds only the rows built below, in this
                        // order.
                        list.list.clear()
                        list.list.add(OccupiedUserBean(getTypeHeader()).apply {
                            nickname = "当前直播间远征"
                        })
                        // With both groups null or empty, the result is just the first header plus
                        // one TYPE_EMPTY_OTHER row.
                        if (list.currentAuthor.isNullOrEmpty() &&
                            list.otherAuthor.isNullOrEmpty()
                        ) {
                            list.list.add(OccupiedUserBean(getTypeEmptyOther()).apply {
                                nickname = "暂无当前直播间远征"
                            })
                        } else {
                            // E.g. current empty and others [a, b] gives header,
                            // TYPE_EMPTY_CURRENT placeholder, second header, a, b.
                            if (list.currentAuthor.isNullOrEmpty()) {
                                list.list.add(OccupiedUserBean(getTypeEmptyCurrent()).apply {
                                    nickname = "暂无当前直播间远征"
                                })
                            } else {
                                list.currentAuthor?.let {
                                    list.list.addAll(it)
                                }
                            }
                            // With no other entries, no second header is added, so current [x]
                            // alone gives header, x.
                            if (list.otherAuthor.isNullOrEmpty()) {
                            } else {
                                list.list.add(OccupiedUserBean(getTypeHeader()).apply {
                                    nickname = "其他直播间远征"
                                })
                                list.otherAuthor?.let {
                                    list.list.addAll(it)
                                }
                            }
                        }

                        onResult(Right(list))
                        clearTask(null)
                    }
                }

                override fun onFailure(
                    httpError: HttpError?,
                    errno: Int,
                    error: String?,
                    response: OccupiedUserList?
                ) {
                    // The server's errno and message are passed on unchanged inside ErrorFailure.
                    onResult(Left(ErrorFailure(errno, error)))
                    clearTask(null)
                }

                override fun onResponse(result: OccupiedUserList?) {
                }

            })
        }
    }


    fun clearTask(task: HttpTask?) {
    }
}
