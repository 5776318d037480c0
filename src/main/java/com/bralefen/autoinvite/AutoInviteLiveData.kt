package com.bralefen.autoinvite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bralefen.push.PushAutoInviteBean

/**
 * The auto-invite to show: of the pushed invites still in time (expire_time in milliseconds), the
 * one of highest priority; null when none is left. Each new push re-picks it.
 */
class AutoInviteLiveData private constructor() : MutableLiveData<AutoInvite?>() {

    private val invites = ArrayList<PushAutoInviteBean>()

    fun addInvite(bean: PushAutoInviteBean) {
        val now = System.currentTimeMillis()
        val best: PushAutoInviteBean?
        synchronized(invites) {
            invites.removeAll { it.invite_id == bean.invite_id || !it.isInTime(now) }
            if (bean.isInTime(now)) {
                invites.add(bean)
            }
            best = invites.maxOrNull()
        }
        val current = value?.pushBean
        if (best !== current) {
            postValue(best?.let { AutoInvite(it) })
        }
    }

    companion object {
        @JvmField
        val instance = AutoInviteLiveData()

        fun getLiveData(): LiveData<AutoInvite?> = instance
    }
}
