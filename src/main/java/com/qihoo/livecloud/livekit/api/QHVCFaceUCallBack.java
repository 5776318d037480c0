/*
 * Receives a source string and a processed-frame string.
 */
package com.qihoo.livecloud.livekit.api;

public interface QHVCFaceUCallBack {
	
	public void onFaceUBack(String source, String processedFrame);
}
