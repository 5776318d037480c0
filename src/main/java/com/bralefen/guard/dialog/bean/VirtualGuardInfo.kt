/*
 * Parcelable holder of two optional TabItem lists, left and right, parceled by @Parcelize.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcelable

import com.lidroid.xutils.BaseBean

import kotlinx.android.parcel.Parcelize

@Parcelize
class VirtualGuardInfo(
    var left:MutableList<TabItem>? = null,
    var right:MutableList<TabItem>? = null
):BaseBean(), Parcelable
