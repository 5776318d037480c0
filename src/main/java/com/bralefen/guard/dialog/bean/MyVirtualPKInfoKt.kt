/*
 * Extension that converts ArenaPrepareInfo into a VirtualPKInfo. JvmName sets the Java class name
 * to MyVirtualPKInfoKt.
 */
@file:JvmName("MyVirtualPKInfoKt")

package com.bralefen.guard.dialog.bean

import com.bralefen.bean.comment.VirtualPKInfo
import java.util.ArrayList

fun ArenaPrepareInfo.toVirtualPKInfo(): VirtualPKInfo? {
    val virtualPKInfo = VirtualPKInfo()
    if (null != this.action) {
        virtualPKInfo.actions = this.action
    }
    virtualPKInfo.sceneId = this.Scene?.sceneId
    // The list always ends up with two entries, defend first and then challenge. A missing side or
    // role adds null in its place.
    virtualPKInfo.roles = ArrayList()
    virtualPKInfo.roles.add(defend?.role)
    virtualPKInfo.roles.add(challenge?.role)
    return virtualPKInfo
}
