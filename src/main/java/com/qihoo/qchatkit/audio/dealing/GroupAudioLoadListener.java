/*
 * Callback telling a caller whether an audio download for a given message ended with its file in
 * place.
 */
package com.qihoo.qchatkit.audio.dealing;

public interface GroupAudioLoadListener {
	void onLoadResult(boolean success, int msgId, String url, String path);
}
