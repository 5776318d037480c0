package com.bralefen.pk

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bralefen.h5plugin.bean.JSBridgeBean
import org.json.JSONObject

/**
 * The activity-wide channel between the H5 room pages and the multi-link group: the pages ask to
 * preview a link (apply view), to accept an invitation, to change mode or to run a method; the
 * group answers the apply request with sendMode and the invitation with sendStatus, and the
 * answered request is handed back for its JS callback.
 */
class MultiViewModel : ViewModel() {
    val previewLiveData = MutableLiveData<JSBridgeBean>()
    val acceptLiveData = MutableLiveData<JSBridgeBean>()
    val changeModeLiveData = MutableLiveData<String>()
    val methodLiveData = MutableLiveData<JSBridgeBean>()
    val showLinkApplyViewCallback = MutableLiveData<JSBridgeBean>()
    val showLinkMicInvitationViewCallback = MutableLiveData<JSBridgeBean>()

    /** Answers the pending link-apply (preview) request with the chosen mode. */
    fun sendMode(json: JSONObject) {
        answer(previewLiveData, showLinkApplyViewCallback, json)
    }

    /** Answers the pending invitation: status 0 refuses, 1 accepts. */
    fun sendStatus(json: JSONObject) {
        answer(acceptLiveData, showLinkMicInvitationViewCallback, json)
    }

    private fun answer(request: MutableLiveData<JSBridgeBean>, callback: MutableLiveData<JSBridgeBean>, json: JSONObject) {
        val bean = request.value ?: return
        bean.result = json
        callback.value = bean
    }
}
