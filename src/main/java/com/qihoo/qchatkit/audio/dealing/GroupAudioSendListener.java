/*
 * Callback for the outcome of uploading and sending one voice message.
 */
package com.qihoo.qchatkit.audio.dealing;

import com.qihoo.qchat.model.Message;

public interface GroupAudioSendListener {
	void onSendSuccess(Message msgBean);

	void onSendFailed(Message msgBean, String errMsg);
}
