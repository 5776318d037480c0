/*
 * Groups shared constants into static nested classes and holds no logic. The string classes hold
 * map keys for media, publish and status settings. The int classes hold codes for camera facing,
 * encoder size and recorder options. Callers pass these keys and codes into other parts of the
 * SDK, so each value has to match what the code reading it expects.
 */
package com.qihoo.livecloud.livekit.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class QHVCConstants {

	/**
	 * Each key's string value is the same as its field name, so renaming a field must not change
	 * the string that readers look up.
	 */
	public static class MediaSettingKey {
		/**输入视频的宽*/
		public static final String codecWidth = "codecWidth";
		/**输入视频的高*/
		public static final String codecHeight = "codecHeight";
		/**视频帧率*/
		public static final String fps = "fps";

		/**audio采样率*/
		public static final String sampleRate = "sampleRate";

		/**channel 设置*/
		public static final String channelConfig = "channelConfig";

		/**视频平均码率*/
		public static final String avgBitrate="avgBitrate";
		public static final String targetBitrate = "targetBitrate";

		public static final String mIFrameInterval="mIFrameInterval";
		public static final String inputAudioFormat="inputAudioFormat";
		public static final String outputAudioFormat = "outputAudioFormat";
		public static final String inputVideoFormat="inputVideoFormat";
		public static final String outputVideoFormat = "outputVideoFormat";
		public static final String rotate = "rotate";
		public static final String cropMode = "cropMode";
	}

	/**
	 * These keys work together: isOnlyToFile picks between push plus file and file only, and
	 * mp4FileName must be non-empty for a file to be written.
	 */
	public static class PublishSettingKey {

		/**推流SDK连接服务器的重连次数*/
		public static final String retry_max = "retry_max";
		/**
		 * 如果 isOnlyToFile 为0，则判断 mp4FileName 是否为null。
		 * 		mp4FileName 为null 或者为"" 则不记录文件
		 * 		mp4FileName 不为null不为"" 则记录文件到mp4FileName
		 * 如果 isOnlyToFile 为1，则将数据写入到文件mp4FileName，当前支持最多一路。
		 * @see com.qihoo.livecloud.recorder.info.AVCodecAudioInfo 文件格式为MP4 <br>
		 * @see com.qihoo.livecloud.recorder.info.FLVCodecAudioInfo 文件格式为FLV <br>
		 * 暂无音频
		 * @see com.qihoo.livecloud.recorder.info.AACCodecAudioInfo 文件格式为AAC <br>
		 * @see com.qihoo.livecloud.recorder.info.PCMCodecAudioInfo 文件格式为PCM <br>
		 */
		public static final String mp4FileName = "mp4FileName";

		/**
		 * 1 表示优化过moov的mp4
		 * <p>
		 * 0 表示不优化moov的mp4
		 */
		public static final String needMp4Optimize = "needMp4Optimize";

		/**
		 * 1 表示只将数据保存到本地
		 * 0 表示推流和保存到本地
		 * */
		public static final String isOnlyToFile = "isOnlyToFile";
	}
	
	/**
	 * Front is 1 and back is 0; the code reading them depends on these exact values.
	 */
	public static class Camera {

		public static final int FACING_FRONT = 1;
		public static final int FACING_BACK = 0;
	}
	
	/**
	 * The codes 1 to 8 are identifiers, not pixel counts; each name gives the size as width by
	 * height, and codes 4 to 6 are square.
	 */
	public static class HardEncoderSize {
		
		public static final int  ENCODER_360X640= 1;
		public static final int  ENCODER_720X1280= 2;
		public static final int  ENCODER_1080X1920= 3;
		
		public static final int  ENCODER_360X360= 4;
		public static final int  ENCODER_480X480= 5;
		public static final int  ENCODER_720X720= 6;
		
		public static final int  ENCODER_480X854= 7;
		public static final int  ENCODER_640X1136= 8;
	}
	/**
	 * SPEED, STORELENGTH and DROPFPS are meant to be read together, as the comment above them
	 * says.
	 */
	public static class RecordMessage {

		/** 推流状态 @see QHVCRecorder[STREAM_STATUS_xxxx]*/
		public static final String PUSHSTATUS = "pushstatus";
		/** 网络连接状态 码率*/
		public static final String CODESPEED = "codeSpeed";
		/** 网络连接状态 帧率*/
		public static final String FPSSPEED = "fpsSpeed";
		/** 网络连接状态 丢包率*/
		public static final String PACKETLOSSRATE = "packetLossRate";
		
		/** 以下3个参数要配合使用*/
		/** 网络连接状态 网速*/
		public static final String SPEED = "speed";
		/** 网络连接状态 缓存大小*/
		public static final String STORELENGTH = "storeLength";
		/** 网络连接状态 丢帧数量*/
		public static final String DROPFPS = "dropFps";
	}

	/**
	 * Each pair of ints is a separate choice: stream kind, encoder kind, and an on/off flag.
	 */
	public static class RecorderConstants {
		public static final int TRANSPORT_AUDIO_ENCODE = 0;
		public static final int TRANSPORT_VIDEO_ENCODE = 1;

		public static final int ENCODE_HARDWARE = 1;
		public static final int ENCODE_SOFTWARE = 2;

		public static final int TRANSH246_CLOSE = 0;
		public static final int TRANSH246_OPEN = 1;

		/**
		 * These annotations use SOURCE retention, so the compiler drops them and they have no
		 * effect at runtime.
		 */
		@Retention(RetentionPolicy.SOURCE)
		@interface TransportAudioOrVideoEncode {}

		@Retention(RetentionPolicy.SOURCE)
		@interface EncodeType {}

		@Retention(RetentionPolicy.SOURCE)
		@interface TransH246 {}
	}
}
