package com.qihoo.livecloud.livekit.api;

import com.qihoo.livecloud.recorder.info.Constant;

/**
 * Delivers encoded output along with its type, timestamp and frame kind.
 */
public interface QHVCEncodeDataCallBack {
	/** 获取编码数据*
	 *
	 * @param frameBuffer
	 * @param timestamp
	 * @param dataType
	 * @param videoFrameType
	 */
	public void onEncodeData(byte[] frameBuffer, int type, long timestamp, Constant.DataType dataType, Constant.VideoFrameType videoFrameType);

}
