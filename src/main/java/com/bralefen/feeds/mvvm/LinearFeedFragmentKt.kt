/*
 * Shows a toast for a failed delete: the server message when errno is 1099 and the message is
 * non-empty, else a generic string.
 */
@file:JvmName("LinearFeedFragmentKt")

package com.bralefen.feeds.mvvm

import android.content.Context
import android.text.TextUtils
import com.bralefen.feeds.R
import com.bralefen.utils.ToastUtils

fun showDeleteError(context: Context, errno: Int, errmsg: String?) {
    if (errno == 1099 && !TextUtils.isEmpty(errmsg)) {
        ToastUtils.showToastText(context, errmsg)
    } else {
        ToastUtils.showToast(context, R.string.delete_failed)
    }
}
