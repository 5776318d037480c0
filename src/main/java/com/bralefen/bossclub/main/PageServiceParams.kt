/*
 * Copies a room's id, name and icon, plus an optional group id, into the inherited reqInfo map on
 * construction, and compares instances by those four values.
 */
package com.bralefen.bossclub.main

import com.bralefen.network.PaymentParam

data class PageServiceParams(
    private val roomId: String,
    private val roomName: String,
    private val roomIcon: String,
    private val groupId: Long?
) : PaymentParam() {
    init {
        reqInfo["roomId"] = roomId
        reqInfo["roomName"] = roomName
        reqInfo["roomIcon"] = roomIcon
        // The groupId key is written only when groupId is non-null, so requests without a group
        // carry no such key.
        groupId?.also {
            reqInfo["groupId"] = it
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageServiceParams) return false

        if (roomId != other.roomId) return false
        if (roomName != other.roomName) return false
        if (roomIcon != other.roomIcon) return false
        if (groupId != other.groupId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = roomId.hashCode()
        result = 31 * result + roomName.hashCode()
        result = 31 * result + roomIcon.hashCode()
        // A null groupId contributes 0, which keeps this consistent with equals treating two null
        // groupIds as equal.
        result = 31 * result + (groupId?.hashCode() ?: 0)
        return result
    }
}
