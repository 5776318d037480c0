/*
 * Downloads and applies a remote reporting configuration. refresh runs at most once per stored
 * interval, records the attempt time, fetches a JSON document over HTTP, and hands it to parse,
 * which maps short keys into network settings, per-scope sampling limits, report flags and named
 * counts. Each section that parse built is then written into GlobalConfig2 and ReportStore, where
 * the event path reads it back, and ChannelReporter is notified last. Sections absent from the
 * response stay null and leave the stored settings as they were, and every failure is logged
 * rather than thrown.
 */
package com.qihoo.qpush.report.control;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.qpush.report.ReportConfig;
import com.qihoo.qpush.report.StatAgent;
import com.qihoo.qpush.report.storage.ChannelReporter;
import com.qihoo.qpush.report.storage.CommonUtil;
import com.qihoo.qpush.report.storage.GlobalConfig2;
import com.qihoo.qpush.report.storage.JsonUtil;
import com.qihoo.qpush.report.storage.TimeCache;
import com.qihoo.qpush.report.storage.ValueCache;
import com.qihoo.qpush.report.store.ReportStore;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 远程控制
 *
 *
 */
public class StatStorage {

	private String version;
	private NetworkConfig networkConfig;
	private EventLimits eventLimits;
	/**
	 * Built from key "l"; when that key is missing, the -1 default makes it unlimited, so refresh
	 * applies no flag restrictions.
	 */
	private ReportData flags;
	private EventCounts counts;
	
	public EventCounts getCounts() {
		return counts;
	}
	public StatStorage() {
	}

	public NetworkConfig getNetworkConfig() {
		return networkConfig;
	}
	public EventLimits getEventLimits() {
		return eventLimits;
	}
	
	public ReportData getFlags() {
		return flags;
	}
	/**
	 * Never returns null: blank input, "e" or "{}" (in any case) yield an empty config whose
	 * sections are all null, and a malformed document is logged and returns whatever was set
	 * before the failure.
	 */
	public static StatStorage parse(String data) {
		StatStorage config = new StatStorage();
		try {
		if (TextUtils.isEmpty(data)) {
			return config;
		}
		if (data.equalsIgnoreCase("e")) {
			return config;
		}
		if (data.equalsIgnoreCase("{}")) {
			return config;
		}
			JSONObject obj = new JSONObject(data);
			config.setVersion(JsonUtil.getString(obj, "a", ""));
			config.setFlags(new ReportData(JsonUtil.getLong(obj, "l", -1l)));
			// Sections are created only for keys that are present, so a null section tells refresh
			// to leave that part of the stored settings unchanged.
			if (obj.has("s")) {
				config.setEventLimits(EventLimits.parse(obj.getJSONObject("s")));
			}
			if (obj.has("g")) {
				config.setNetworkConfig(NetworkConfig.parse(obj.getJSONObject("g")));
			}
			if (obj.has("t")) {
				config.setCounts(EventCounts.parse(obj.getJSONObject("t")));
			}

		} catch (Throwable lin) {
			CommonUtil.logException("Control", "", lin);
		}
		return config;
	}
	
	/**
	 * Gated by shouldUpdate, so most calls return at once; otherwise it fetches, parses and
	 * applies the configuration in the order below, catching every Throwable so callers never see
	 * an exception.
	 */
	public static void refresh(final Context context) {
		try {
			
			if (!shouldUpdate(context)) {
				return;
			}
			// The attempt time is saved before the network call, so a failed or empty fetch still
			// waits a full interval before the next try.
			resetUpdateTime(context);
			// Clears the cached EC_Flag and EC_SendFlag values before the new settings are
			// applied.
			ValueCache.remove(context, "EC_Flag");
			ValueCache.remove(context, "EC_SendFlag");
			boolean encrypted = ReportConfig.isEncrypted(context);
			String appKey = CommonUtil.getAppKey(context);
			// Encrypted builds ask for a separate document: app key "k" becomes "k_beta", giving a
			// path ending in "k_beta.html?m2=" followed by the device id.
			if (encrypted) {
				appKey += "_beta";
			}
			
			final String path = GlobalConfig2.sdkUrl + appKey + ".html?m2=" + CommonUtil.getDeviceId2(context);

			CommonUtil.logDebug("Control", "config path :" + path);
			

			
			// fetch yields null for any non-2xx status or error, and in that case nothing is
			// changed.
			final String data =fetch(  path);
			
			if (data != null) {
				CommonUtil.logDebug("Control", data);
			} else {
				return;
			}
			
			StatStorage sconfig = StatStorage.parse(data);
			if (sconfig == null) {
				return;
			}
			if (sconfig.getNetworkConfig() != null) {		
				// The long sample rate is narrowed to int for the default report policy.
				StatAgent.setDefaultReportPolicy(context, (int)sconfig.getNetworkConfig().sampleRate);
				
				GlobalConfig2.setTimeIntervalBg(context, sconfig.getNetworkConfig().backgroundInterval);
				// retentionHours feeds the interval that shouldUpdate reads back, so the server
				// controls how often this refresh runs.
				GlobalConfig2.setTimeIntervalConfig(context, sconfig.getNetworkConfig().retentionHours);
				
				GlobalConfig2.setReportToSleepTimes(context, sconfig.getNetworkConfig().retryTimes);
				GlobalConfig2.setContinueSessionMillis(context, sconfig.getNetworkConfig().sessionTimeout);
				GlobalConfig2.setPackageMaxSize(context, sconfig.getNetworkConfig().packetBytes);
				GlobalConfig2.setMaxBackupSize(context, sconfig.getNetworkConfig().bufferSize);
				GlobalConfig2.setMinStorageSize(context, sconfig.getNetworkConfig().maxStorage);
				GlobalConfig2.setReportProtocol(context, sconfig.getNetworkConfig().retryPeriod);
				GlobalConfig2.setFeedback(context, sconfig.getNetworkConfig().fallbackRate);
				GlobalConfig2.setMaxExceptionCount(context, sconfig.getNetworkConfig().maxEvents);
				GlobalConfig2.setReportTimerMaxTime(context, sconfig.getNetworkConfig().timeoutSeconds);
			}
			if (sconfig.getEventLimits() != null) {
				// The three limits are stored as sampling values under "activity" and under the
				// names of scopes A and B, which EventDispatcher looks up by scope name.
				GlobalConfig2.updateSampling(context, "activity", sconfig.getEventLimits().getBatchSize());
				GlobalConfig2.updateSampling(context, StatAgent.EventScope.A.name(), sconfig.getEventLimits().getEventACap());
				GlobalConfig2.updateSampling(context, StatAgent.EventScope.B.name(), sconfig.getEventLimits().getEventBCap());
				
				// If sampling for "activity" misses, that name is registered as a property in
				// ReportStore for this app key.
				if (GlobalConfig2.isSamplingHit(context, "activity")== false) {
					
				ReportStore.addProperty(context, CommonUtil.getAppKey(context), "activity");
				}
			}
			// Flags are applied only when the server sent a value other than -1; the bits are
			// stored as limit items, which EventDispatcher reads before each event.
			if (sconfig.getFlags() != null && sconfig.getFlags().getUnlimited() == false) {
				GlobalConfig2.setLimitItems(context, sconfig.getFlags().getBits());
				ReportStore.addData(context, CommonUtil.getAppKey(context), sconfig.getFlags());
				// Each of bits 12, 11, 16, 17, 19 and 20 that isBitSet reports as clear registers
				// its matching name (terminate, activity, event, social, live or play) as a
				// property.
				if (sconfig.getFlags().hasFlag(12) == false) {
					ReportStore.addProperty(context, CommonUtil.getAppKey(context), "terminate");
				}
				if (sconfig.getFlags().hasFlag(11) == false) {
					ReportStore.addProperty(context, CommonUtil.getAppKey(context), "activity");
				}
				if (sconfig.getFlags().hasFlag(16) == false) {
					ReportStore.addProperty(context, CommonUtil.getAppKey(context), "event");
				}
				if (sconfig.getFlags().hasFlag(17) == false) {
					ReportStore.addProperty(context, CommonUtil.getAppKey(context), "social");
				}
				if (sconfig.getFlags().hasFlag(19) == false) {
					ReportStore.addProperty(context, CommonUtil.getAppKey(context), "live");
				}
				if (sconfig.getFlags().hasFlag(20) == false) {
					ReportStore.addProperty(context, CommonUtil.getAppKey(context), "play");
				}
			}
			if (sconfig.getCounts() != null) {
				// Every count the server sent is copied into GlobalConfig2 under its own key.
				HashMap<String, Long> sampling = sconfig.getCounts().getCounts();
				for (String key : sampling.keySet()) {
					GlobalConfig2.putLimit(context, key, sampling.get(key));
				}
			}
			// Called after every section has been stored.
			ChannelReporter.notifyChannel(context);
			
			
			CommonUtil.logDebug("Control", "over");
		} catch (Throwable lin) {
			CommonUtil.logException("Control", "", lin);
		}
	}
	
	/**
	 * Stored values below 3600 are taken as hours and scaled: the default 24 becomes 86400, while
	 * 7200 is kept as is. The result is passed to TimeCache as the required gap since the last
	 * saved ControlUpdateTime.
	 */
	private static boolean shouldUpdate(final Context context) {

		long interval = GlobalConfig2.getTimeIntervalConfig(context);
		// 小于3600时按小时计
		if (interval < 3600) {
			interval = interval * 3600;
		}
		return TimeCache.isIntervalElapsed(context, TimeCache.TimeKey.ControlUpdateTime.name(), interval);

	}
	
	private static void resetUpdateTime(Context context) {
		TimeCache.saveCurrentTime(context, TimeCache.TimeKey.ControlUpdateTime.name());

	}


	public void setCounts(EventCounts counts) {
		this.counts = counts;
	}

	/**
	 * Issues a GET and returns the body, read as UTF-8, only for status 200 to 299; other codes
	 * leave the stream unset and return null, as does any error, which is logged rather than
	 * thrown. The stream and connection are closed in finally on every path.
	 */
	private static String fetch(final String path) throws Exception {
		String data = null;
		HttpURLConnection urlConnection = null;
		InputStream stream = null;
		try {
			
			
			urlConnection = CommonUtil.openPostConnection(path, "GET", null, "UTF-8");
			int resCode = urlConnection.getResponseCode();
			if (resCode >= 200 && resCode < 300) {
				stream = urlConnection.getInputStream();
			}
			if (stream != null) {
				data = CommonUtil.readStreamToString(stream, "UTF-8");
			}
		} catch (Throwable lin) {
			CommonUtil.logException("Control", "readFromPath", lin);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Throwable lin) {
					CommonUtil.logException("Control", "readFromPath", lin);
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return data;
	}
	public void setVersion(String version) {
		this.version = version;
	}

	public void setNetworkConfig(NetworkConfig networkConfig) {
		this.networkConfig = networkConfig;
	}

	public void setEventLimits(EventLimits eventLimits) {
		this.eventLimits = eventLimits;
	}

	public void setFlags(ReportData flags) {
		this.flags = flags;
	}

	/**
	 * Network and storage settings from section "g"; refresh forwards sampleRate and eleven more
	 * of them to StatAgent and GlobalConfig2.
	 */
	public static class NetworkConfig {
		private long sampleRate;//r
		private long sessionInterval;
		private long shortInterval;
		private long longInterval;
		private long windowSeconds;
		private long backgroundInterval;
		private long sessionTimeout;
		private long packetBytes;
		private long bufferSize;
		private long maxStorage;
		private long retryTimes;
		private long retryPeriod;
		private long fallbackRate;
		private long maxEvents;
		private long timeoutSeconds;
		private long retentionHours;
		
		public void setRetentionHours(long retentionHours) {
			this.retentionHours = retentionHours;
		}
		public void setFallbackRate(long fallbackRate) {
			this.fallbackRate = fallbackRate;
		}
		public void setMaxEvents(long maxEvents) {
			this.maxEvents = maxEvents;
		}
		public void setTimeoutSeconds(long timeoutSeconds) {
			this.timeoutSeconds = timeoutSeconds;
		}
		public void setSampleRate(long sampleRate) {
			this.sampleRate = sampleRate;
		}
		public void setSessionInterval(long sessionInterval) {
			this.sessionInterval = sessionInterval;
		}
		public void setShortInterval(long shortInterval) {
			this.shortInterval = shortInterval;
		}
		public void setLongInterval(long longInterval) {
			this.longInterval = longInterval;
		}
		public void setBackgroundInterval(long backgroundInterval) {
			this.backgroundInterval = backgroundInterval;
		}
		public void setWindowSeconds(long windowSeconds) {
			this.windowSeconds = windowSeconds;
		}
		public void setSessionTimeout(long sessionTimeout) {
			this.sessionTimeout = sessionTimeout;
		}
		public void setPacketBytes(long packetBytes) {
			this.packetBytes = packetBytes;
		}
		public void setBufferSize(long bufferSize) {
			this.bufferSize = bufferSize;
		}
		public void setMaxStorage(long maxStorage) {
			this.maxStorage = maxStorage;
		}
		public void setRetryTimes(long retryTimes) {
			this.retryTimes = retryTimes;
		}
		public void setRetryPeriod(long retryPeriod) {
			this.retryPeriod = retryPeriod;
		}
		/**
		 * Each field reads one short key, with a default as the last argument: "t" has 24, "b" has
		 * 2*1024*1024 = 2097152, and "ms" has 50*1024*1024 = 52428800.
		 */
		public static NetworkConfig parse (JSONObject obj) {
			NetworkConfig config = new NetworkConfig();
			config.setSampleRate(JsonUtil.getLong(obj, "r", 1l));
			config.setSessionInterval(JsonUtil.getLong(obj, "G2", 10*60l));
			config.setShortInterval(JsonUtil.getLong(obj, "G3", 5*60l));
			config.setLongInterval(JsonUtil.getLong(obj, "G4", 3*60l));
			config.setBackgroundInterval(JsonUtil.getLong(obj, "BG", 8*60*60l));
			config.setWindowSeconds(JsonUtil.getLong(obj, "W", 60l));
			config.setRetentionHours(JsonUtil.getLong(obj, "t", 24l));
			config.setSessionTimeout(JsonUtil.getLong(obj, "s", 30*1000l));
			config.setPacketBytes(JsonUtil.getLong(obj, "p", 5*1024l));
			config.setBufferSize(JsonUtil.getLong(obj, "b", 2*1024*1024l));
			config.setMaxStorage(JsonUtil.getLong(obj, "ms", 50*1024*1024l));
			config.setRetryTimes(JsonUtil.getLong(obj, "rt", 1l));
			config.setRetryPeriod(JsonUtil.getLong(obj, "rp", 1l));
			config.setFallbackRate(JsonUtil.getLong(obj, "fb", 0l));
			config.setMaxEvents(JsonUtil.getLong(obj, "me", 100l));
			config.setTimeoutSeconds(JsonUtil.getLong(obj, "tm", 30l));
			
			return config;
		}
	}
	
	/**
	 * Limits from section "s": "a" defaults to 0, while "ea" and "eb" default to 100.
	 */
	public static class EventLimits {

		private long batchSize;//a
		private long eventACap;//ea
		private long eventBCap;//eb
		
		
		public long getBatchSize() {
			return batchSize;
		}
		public long getEventACap() {
			return eventACap;
		}
		public long getEventBCap() {
			return eventBCap;
		}
		public void setBatchSize(long batchSize) {
			this.batchSize = batchSize;
		}
		public void setEventACap(long eventACap) {
			this.eventACap = eventACap;
		}
		public void setEventBCap(long eventBCap) {
			this.eventBCap = eventBCap;
		}
		public static EventLimits parse (JSONObject obj) {
			EventLimits config = new EventLimits();
			config.setBatchSize(JsonUtil.getLong(obj, "a", 0l));
			config.setEventACap(JsonUtil.getLong(obj, "ea", 100l));
			config.setEventBCap(JsonUtil.getLong(obj, "eb", 100l));
			
			return config;
		}

	}
	
	/**
	 * Holds every key of section "t" mapped to its long value.
	 */
	public static class EventCounts {
		private HashMap<String, Long> counts;
		
		
		
		public HashMap<String, Long> getCounts() {
			return counts;
		}

		/**
		 * Iterates all keys; a key whose value JSONObject.getLong cannot convert is logged and
		 * skipped while the rest are kept, so one bad entry never drops the whole section.
		 */
		public static EventCounts parse (JSONObject obj) {
			EventCounts config = new EventCounts();
			
			config.counts = new HashMap<String, Long>();

			Iterator<?> keys = obj.keys();
			while(keys.hasNext()){
				
				String key = (String)keys.next();
				try {
					config.counts.put(key, obj.getLong(key));
				} catch (Throwable lin) {
				
					CommonUtil.logException("Control", "", lin);
				}
				
			}
			return config;
		}
	}
}
