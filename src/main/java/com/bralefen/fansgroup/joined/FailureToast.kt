package com.bralefen.fansgroup.joined

import android.content.Context
import com.bralefen.kotlin.Failure
import com.bralefen.utils.ToastUtils

/**
 * Shows a failed request to the user: the server's message when it sent one, else a network
 * notice.
 */
fun showFailureToast(failure: Failure, context: Context) {
    val message = when (failure) {
        is Failure.MsgFailure -> failure.message
        is Failure.FailureWrapper -> failure.msg
        else -> null
    }
    ToastUtils.showToast(context, if (message.isNullOrEmpty()) context.getString(com.ixvavan.kuaiya.R.string.network_request_failure_later_retry) else message, false)
}
