/*
 * Validates the configuration, restarts the statistics session for its sid and then asks Schedule
 * to pick servers for the channel. On success, the schedule callback copies the server-assigned
 * key, app id, provider, address, sn and token into the QHLiveCloudConfig singleton, which
 * QHLiveCloudEngine and QHLiveCloudHostInUtils read later. The outcome reaches the caller only
 * through QHLiveCloudPrepareCallBack. The config, callback and optional sn values must be set, by
 * constructor or setters, before prepare is called.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

import android.text.TextUtils;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudPrepareCallBack;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;

public class QHLiveCloudHostInPrepare {

	/**
	 * Both sn values stay null unless their setters are called, and they are passed to scheduling
	 * as they are.
	 */
	private String mPKsn;
	private String mSsn;
	private String mUrl = "http://schedule.example/";
	/**
	 * No setter changes mProto, so scheduling is always called with 1 here.
	 */
	private int mProto = 1;

	private LiveCloudConfig mLiveCloudConfig;
	private QHLiveCloudPrepareCallBack mCallBack;


	public QHLiveCloudHostInPrepare() {
	}

	public QHLiveCloudHostInPrepare(LiveCloudConfig liveCloudConfig, QHLiveCloudPrepareCallBack callback) {
		mLiveCloudConfig = liveCloudConfig;
		mCallBack = callback;
	}



	/**
	 * A missing config, channel id, callback or URL throws before any stats or scheduling work,
	 * and no callback fires.
	 */
	public int prepare() {
		if (null == mLiveCloudConfig) {
			throw new RuntimeException("Config is null, Please set LiveCloudConfig!");
		}
		if (TextUtils.isEmpty(mLiveCloudConfig.getCid())) {
			throw new IllegalArgumentException("need channel id");
		}
		if (null == mCallBack) {
			throw new RuntimeException("CallBack is null, Please set QHLiveCloudPrepareCallBack!");
		}

		if (TextUtils.isEmpty(mUrl)) {
			throw new RuntimeException("Schedule url is null, Please set mUrl!");
		}


		// sessionStop is called for the same sid right before sessionStart, so each prepare call
		// pairs a stop with a new start.
		Stats.sessionStop(mLiveCloudConfig.getSid());
		String version = QHLiveCloudEngine.getVersion();
		HostinLogger.i(QHLiveCloudConstant.TAG, "LiveCloudHostIn, do Stats.sessionStart(), sid: " + mLiveCloudConfig.getSid()
				+ ", uid: " + mLiveCloudConfig.getUid() + ", cid: " + mLiveCloudConfig.getCid() + ", sn: " + mLiveCloudConfig.getSn() +
				", version : " + version);
		// The extra stats fields tag the session with the module name and the SDK version from
		// QHLiveCloudEngine.
		Map<String, String> otherInfo = new HashMap<>();
		otherInfo.put("module", "hostin");
		otherInfo.put("sdk_ver", version);
		Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(),
				mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(), mLiveCloudConfig.getSn(), otherInfo);

		HostinLogger.i(QHLiveCloudConstant.TAG, "LiveCloudHostIn, do Schedule for Hostin, Schedule url: " + mUrl + ", rtc: za" + ", ssn: " + mSsn
				+ ", pksn: " + mPKsn + ", streamType: all");

		// The scheduling result arrives only in scheduleState, and the value prepare returns does
		// not reflect it.
		Schedule.scheduleDoscheduling(mLiveCloudConfig.getSid(), mUrl, 0, "za", null,
				1, mProto, mSsn, mPKsn, mLiveCloudConfig.getSign(), "h264",
				"sd", "all", new ScheduleCallBack() {
					@Override
					public void scheduleState(int event, int errCode, String sid, ServerAddrs serverAddrs) {
						// event 4 means scheduling succeeded
						if (event == 4) {
							// When the event signals success but serverAddrs is null, nothing is
							// stored and no callback fires.
							if (null != serverAddrs) {
								if (Logger.LOG_ENABLE) {
									Logger.e(QHLiveCloudConstant.TAG, "enent = " + event + " sid = " + sid + ",  " + serverAddrs.toString());
								}
								// The config singleton is filled before scheduleCallback runs, so
								// the callback can call createHostInEngine straight away.
								QHLiveCloudConfig.getInstance().setAesKey(serverAddrs.getAesKey());
								QHLiveCloudConfig.getInstance().setAppId(serverAddrs.getAppID());
								QHLiveCloudConfig.getInstance().setIsp(serverAddrs.getIsp());
								QHLiveCloudConfig.getInstance().setMainAddr(serverAddrs.getMainAddr());
								QHLiveCloudConfig.getInstance().setSN(serverAddrs.getSn());
								QHLiveCloudConfig.getInstance().setToken(serverAddrs.getToken());
								QHLiveCloudConfig.getInstance().setLiveCloudConfig(mLiveCloudConfig);
								mCallBack.scheduleCallback(QHLiveCloudConstant.ERR_SCHEDULE_OK, serverAddrs.getSn(), "");
							}
						} else {
							if (mCallBack != null) {
								String errMsg = "schedule failed, event:" + event + ", errCode : " + errCode;
								if (Logger.LOG_ENABLE) {
									Logger.e(QHLiveCloudConstant.TAG, "enent = " + event + " sid = " + sid + ", errCode: " + errCode);
								}

								// For example, errCode 417 is reported as 417, while any other
								// code, such as 500, is reported as -1; in both cases the sn is
								// null and the message carries the event and code.
								if (errCode == QHLiveCloudConstant.ERR_SCHEDULE_NEED_UPDATEVERSION) {
									mCallBack.scheduleCallback(QHLiveCloudConstant.ERR_SCHEDULE_NEED_UPDATEVERSION, null, errMsg);
								}else {
									mCallBack.scheduleCallback(QHLiveCloudConstant.ERR_SCHEDULE_ERROR, null, errMsg);

								}
							}
						}
					}
				});
		// The same constant is returned on every call that gets past the checks.
		return QHLiveCloudConstant.ERR_SCHEDULE_ERROR;
	}


	public void setCallBack(QHLiveCloudPrepareCallBack callBack) {
		mCallBack = callBack;
	}

	public void setLiveCloudConfig(LiveCloudConfig liveCloudConfig) {
		mLiveCloudConfig = liveCloudConfig;
	}

	/**
	 * Setting a null or empty URL makes the next prepare call throw.
	 */
	public void setScheduleUrl(String url) {
		mUrl = url;
	}

	public void setSsn(String ssn) {
		mSsn = ssn;
	}

	public void setPKsn(String pksn) {
		mPKsn = pksn;
	}
}
