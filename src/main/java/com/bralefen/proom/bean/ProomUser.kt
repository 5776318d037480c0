/*
 * Describes one seat in a room: the user sitting there with relay and avatar frame, the seat and
 * role strings, and the av_flags bit set. The allow and open setters and the isAllow and isOpen
 * getters all go through update and support on that one int, so each of the four bits changes
 * independently. The Parcel constructor reads fields in the order writeToParcel writes them.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.Relay
import com.bralefen.live.layout.bean.AvatarFrame
import com.bralefen.user.UserUtilsLite

open class ProomUser() : Parcelable {

    var link_id: String? = ""
    var seat: String? = ""
    var sn: String? = ""
    var role: String? = ""
    var mode: String? = ""
    var title: String? = ""
    var feature_level = 0
    /**
     * Bit 0x01 is audio on, 0x02 audio allowed, 0x04 video on and 0x08 video allowed; for example,
     * 0x0A means both are allowed and neither is on.
     */
    var av_flags = 0
    var relay: Relay? = null
    var user: AuchorBean? = null
    var avatar_frame: AvatarFrame? = null

    /**
     * True only when every bit of openType is set: 0x05 has 0x01 but not 0x02.
     */
    private fun support(openType: Int): Boolean {
        return av_flags and openType == openType
    }


    /**
     * Sets or clears only the given bits: openVideo(false) on 0x0F leaves 0x0B.
     */
    private fun update(allow: Boolean, type: Int) {
        if (allow) {
            av_flags = av_flags or type
        } else {
            av_flags = av_flags and type.inv()
        }
    }

    fun allowAudio(allow: Boolean) {
        update(allow, AUDIO_AUTH)
    }

    fun allowVideo(allow: Boolean) {
        update(allow, VIDEO_AUTH)
    }

    fun isAllowAudio(): Boolean {
        return support(AUDIO_AUTH)
    }

    fun isAllowVideo(): Boolean {
        return support(VIDEO_AUTH)
    }

    /**
     * Compares role with "host"; a null role is never host.
     */
    fun isHostRole(): Boolean {
        return TextUtils.equals(HOST_ROLE, role)
    }

    /**
     * TextUtils.equals treats two nulls as equal, so with no user this is true only if getUid() is
     * also null.
     */
    fun isMe(): Boolean {
        return TextUtils.equals(user?.uid, UserUtilsLite.getUid())
    }

    fun isOpenAudio(): Boolean {
        return support(AUDIO_OPEN)
    }

    fun isOpenVideo(): Boolean {
        return support(VIDEO_OPEN)
    }

    fun openAudio(allow: Boolean) {
        update(allow, AUDIO_OPEN)
    }

    fun openVideo(allow: Boolean) {
        update(allow, VIDEO_OPEN)
    }

    fun sameUser(uid: String): Boolean {
        return TextUtils.equals(user?.uid, uid)
    }


    override fun describeContents() = 0

    /**
     * Order matters: the ints come first, then the strings, the three parcelables, and mode and
     * title last; the constructor must match this order exactly.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(feature_level)
        dest.writeInt(av_flags)
        dest.writeString(link_id)
        dest.writeString(seat)
        dest.writeString(sn)
        dest.writeString(role)
        dest.writeParcelable(relay, flags)
        dest.writeParcelable(user, flags)
        dest.writeParcelable(avatar_frame, flags)
        dest.writeString(mode)
        dest.writeString(title)
    }

    constructor(source: Parcel) : this() {
        feature_level = source.readInt()
        av_flags = source.readInt()
        link_id = source.readString()
        seat = source.readString()
        sn = source.readString()
        role = source.readString()
        relay = source.readParcelable(Relay::class.java.classLoader)
        user = source.readParcelable(AuchorBean::class.java.classLoader)
        avatar_frame = source.readParcelable(AvatarFrame::class.java.classLoader)
        mode = source.readString()
        title = source.readString()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProomUser> = object : Parcelable.Creator<ProomUser> {
            override fun createFromParcel(source: Parcel) = ProomUser(source)
            override fun newArray(size: Int) = arrayOfNulls<ProomUser>(size)
        }

        private const val AUDIO_OPEN = 0x01
        private const val AUDIO_AUTH = 0x02

        private const val VIDEO_OPEN = 0x04
        private const val VIDEO_AUTH = 0x08

        private const val HOST_ROLE = "host"
        private const val GUEST_ROLE = "guest"

    }
}
