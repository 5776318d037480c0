/*
 * Holds the integer and string codes shared across the host-in SDK: log filter flags, link quality
 * levels, frame rates, client roles, stream, encoder, orientation and render modes, scheduling
 * results, warning codes and the provider identifiers that scheduling returns and
 * QHLiveCloudEngine matches against. The two enums carry no logic beyond mapping each entry to an
 * int value.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

public class QHLiveCloudConstant {

	public static final String TAG = "LiveCloudHostIn";


	public static final int QUALITY_REPORT_FORMAT_JSON = 0;
	public static final int QUALITY_REPORT_FORMAT_HTML = 1;

	/**
	 * The log filter values are distinct single bits and can be OR-ed together; for example, INFO
	 * | ERROR gives 0x0001 | 0x0004 = 0x0005.
	 */
	public static final int LOG_FILTER_INFO = 0x0001;
	public static final int LOG_FILTER_WARNING = 0x0002;
	public static final int LOG_FILTER_ERROR = 0x0004;
	public static final int LOG_FILTER_CONSOLE = 0x8000;
	public static final int LOG_FILTER_DEBUG = 0x0800;


	/**
	 * The quality scale runs from 0 (unknown) through 1 (excellent) to 6 (down), with the same
	 * numbers as RtcNetwork below.
	 */
	public static final int QUALITY_UNKNOWN = 0;

	public static final int QUALITY_EXCELLENT = 1;

	public static final int QUALITY_GOOD = 2;

	public static final int QUALITY_POOR = 3;

	public static final int QUALITY_BAD = 4;

	public static final int QUALITY_VBAD = 5;

	public static final int QUALITY_DOWN = 6;

	/**
	 * Each entry keeps its frame rate as an int, so FRAME_RATE_FPS_15.getValue() returns 15.
	 */
	public enum FRAME_RATE {
		FRAME_RATE_FPS_1(1),
		FRAME_RATE_FPS_7(7),
		FRAME_RATE_FPS_10(10),
		FRAME_RATE_FPS_15(15),
		FRAME_RATE_FPS_24(24),
		FRAME_RATE_FPS_30(30);

		private int value = 0;

		private FRAME_RATE(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * These are string role names, separate from the integer CLIENT_ROLE codes below.
	 */
	public static final String ROLE_BROADCASTER = "anchor";
	public static final String ROLE_GUEST = "guest";

	/**
	 * The client role codes 1, 2 and 8 are powers of two, so no two of them share a bit.
	 */
	public static final int CLIENT_ROLE_BROADCASTER = 1;
	public static final int CLIENT_ROLE_AUDIENCE = 2;
	public static final int CLIENT_ROLE_GUEST = 8;


	public static final int VIDEO_STREAM_HIGH = 0;
	public static final int VIDEO_STREAM_LOW = 1;
	public static final int VIDEO_STREAM_MEDIUM = 2;


	public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
	public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;


	public static final int HARDWARE_ENCODER = 0;
	public static final int SOFEWARE_ENCODER = 1;

	public static final int STREAM_MODE_SEPARATE = 1;
	public static final int STREAM_MODE_COMBINE = 2;


	/**
	 * getValue returns the int code for each mode: 0 for adaptive, 1 for landscape and 2 for
	 * portrait.
	 */
	public enum ORIENTATION_MODE {

		ORIENTATION_MODE_ADAPTIVE(0),
		ORIENTATION_MODE_FIXED_LANDSCAPE(1),
		ORIENTATION_MODE_FIXED_PORTRAIT(2);

		private int value = 0;

		ORIENTATION_MODE(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}


	public static final int RENDER_MODE_HIDDEN = 1;
	public static final int RENDER_MODE_FIT = 2;
	public static final int RENDER_MODE_ADAPTIVE = 3;




	/**
	 * QHLiveCloudHostInPrepare passes ERR_SCHEDULE_OK, ERR_SCHEDULE_ERROR or
	 * ERR_SCHEDULE_NEED_UPDATEVERSION as the first argument of scheduleCallback.
	 */
	public static final int ERR_PARAM_TYPE_TRANSFORM_ERROR = -101;
	public static final int ERR_SCHEDULE_ERROR = -1;
	public static final int ERR_SCHEDULE_OK = 0;
	/**
	 * QHLiveCloudHostInPrepare forwards this code only when the scheduler's errCode equals it
	 * exactly; any other failure code becomes ERR_SCHEDULE_ERROR.
	 */
	public static final int ERR_SCHEDULE_NEED_UPDATEVERSION = 417;

	public static final int WARN_NO_AVAILABLE_CHANNEL = 103;

	public static final int WARN_LOOKUP_CHANNEL_TIMEOUT = 104;

	public static final int WARN_LOOKUP_CHANNEL_REJECTED = 105;

	public static final int WARN_OPEN_CHANNEL_TIMEOUT = 106;

	public static final int WARN_OPEN_CHANNEL_REJECTED = 107;

	public static final int WARN_SWITCH_LIVE_VIDEO_TIMEOUT = 111;

	public static final int WARN_PENDING = 20;

	public static final int WARN_SET_CLIENT_ROLE_TIMEOUT = 118;

	public static final int WARN_SET_CLIENT_ROLE_NOT_AUTHORIZED = 119;

	public static final int WARN_AUDIO_MIXING_OPEN_ERROR = 701;

	public static final int WARN_ADM_RUNTIME_PLAYOUT_WARNING = 1014;

	public static final int WARN_ADM_RUNTIME_RECORDING_WARNING = 1016;

	public static final int WARN_ADM_RECORD_AUDIO_SILENCE = 1019;

	public static final int WARN_ADM_PLAYOUT_MALFUNCTION = 1020;

	public static final int WARN_ADM_RECORD_MALFUNCTION = 1021;

	public static final int WARN_APM_HOWLING = 1051;

	/**
	 * QHLiveCloudEngine compares the first two identifiers case-sensitively and ISP_360LIVECLOUD
	 * case-insensitively, so "QLIVE" also selects that provider.
	 */
	public static final String ISP_AGORA = "agora";
	public static final String ISP_ZEGO = "zego";
	public static final String ISP_360LIVECLOUD = "Qlive";

	/**
	 * These are int codes for the pixel layouts named here.
	 */
	public interface VideoFormat {
		final static int I420 = 1;
		final static int ARGB = 2;
		final static int NV21 = 3;
		final static int RGBA = 4;
	}

	public interface RtcNetwork {
		final static int Rtc_Quality_Unknown = 0;
		final static int Rtc_Quality_Excellent = 1;
		final static int Rtc_Quality_Good = 2;
		final static int Rtc_Quality_Poor = 3;
		final static int Rtc_Quality_Bad = 4;
		final static int Rtc_Quality_VBad = 5;
		final static int Rtc_Quality_Down = 6;
	}

}
