/*
 * Adapts a ModelRequestListener to one ErrorOr callback, so each failure or response call yields a
 * Left or a Right.
 */
package com.bralefen.kotlin

import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

object ModelRequestListenerHelper{

    fun <T, O> createModelRequestListener(onResult: (ErrorOr<T>) -> Unit,
                                          transForm: (O)->T): ModelRequestListener<O> =
            object : ModelRequestListener<O>{
                // All failure details are discarded, and every failure becomes a generic
                // ServerError.
                override fun onFailure(httpError: HttpError?, errNo: Int, msg: String?, objectStr: O?) {
                    onResult(Either.Left(Failure.ServerError()))
                }

                override fun onResponse(o: O?) {
                    // A null body counts as a server failure, so transForm only receives non-null
                    // values.
                    if(o == null){
                        onResult(Either.Left(Failure.ServerError()))
                    }else{
                        onResult(Either.Right(transForm(o)))
                    }
                }

                override fun onAsyncResponse(o: O?) {
                }

            }
}
