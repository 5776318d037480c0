package com.bralefen.detail;

import android.os.SystemClock;
import android.text.TextUtils;

import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;

/**
 * This is a process-wide singleton that holds one pending room entry at a time. It is not
 * synchronized beyond getInstance.
 */
public class WatchEventHelper {
	private static WatchEventHelper instance;
	private String feedId;
	private String sn;
	private long enterTime;
	//进入房间时的登录状态
	private boolean isLoggedIn;

	private WatchEventHelper() {
	}

	private void reset() {
		feedId = null;
		sn = null;
		enterTime = 0;
	}

	public static synchronized WatchEventHelper getInstance() {
		if (instance == null) {
			instance = new WatchEventHelper();
		}
		return instance;
	}

	public void clear() {
		reset();
	}

	/**
	 * Only live feeds are recorded. Other feed types leave any earlier entry in place.
	 */
	public void recordFeed(BaseFeed feed) {
		if (feed instanceof LiveFeed) {
			feedId = feed.relateid;
			sn = ((LiveFeed) feed).getSn();
			enterTime = SystemClock.elapsedRealtime();
			isLoggedIn = UserUtilsLite.hasToken();
		}
	}

	/**
	 * Entry time is reported once, and only when the feed and sn match the entry and the login
	 * state has not changed since recordFeed. The state is cleared whether or not anything was
	 * reported.
	 */
	public void reportEnterTime(String feedId, String sn) {
		if (this.enterTime > 0 && !TextUtils.isEmpty(this.feedId) && !TextUtils.isEmpty(this.sn) && TextUtils.equals(feedId,
                this.feedId) && TextUtils.equals(sn, this.sn)) {
			if (this.isLoggedIn == UserUtilsLite.hasToken()) {
				long now = SystemClock.elapsedRealtime();
				long duration = now - this.enterTime;
				EventAgentWrapper.onLiveEnterTimeEvent(AppEnvLite.getContext(), sn, duration);
				WarningReportService.instance.reportLiveEnterTime(feedId, sn, duration);
			}
		}
		reset();
	}
}
