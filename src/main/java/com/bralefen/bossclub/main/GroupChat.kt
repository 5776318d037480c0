package com.bralefen.bossclub.main

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
/**
 *  群聊信息
 */
data class GroupChat(val status: Int, val gid: Long, val avatar: String?, val name: String? = null) : Parcelable {

    /** The fans group card's form: group id, group name, avatar, then its join status. */
    constructor(gid: Long, name: String?, avatar: String?, status: Int) : this(status, gid, avatar, name)

    /** The fans group card reads the group's id under this name. */
    val groupId: Long
        get() = gid

    /**
     * true: 已经创建群
     * false: 群组不存在
     */
    val exists = gid != GROUP_NOT_EXIST

    /**
     * A gid of 0 means no group exists, and exists is false.
     */
    companion object {
        const val GROUP_NOT_EXIST = 0L
        // 未申请
        const val STATUS_NOT_APPLY = 1
        // 已申请
        const val STATUS_APPLIED = 2
        // 已入群
        const val STATUS_IS_IN = 3
    }
}
