/*
 * Turns accelerometer readings into activity reports. A sensor listener samples about every 190 ms
 * into CSV text windows of roughly 5 seconds. It passes each closed window to
 * ActivityRecogLib.recognize for a raw type. ActivityTracker then smooths that raw type using a
 * 30-entry history, Bluetooth audio state from NetworkStatusMonitor and movement state from
 * GpsLocationTracker, and reports to the listener. getInstance must run first: init copies model
 * files to storage, looks up sensors and initializes ActivityRecogLib, while startRecognition
 * registers sensors, receivers and a one-minute timeout timer that stop later undoes. Window
 * fields and tracker state are shared between the sensor callback and the timer thread.
 */
package com.qihoo.activityrecog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Environment;
import android.util.Log;

import com.didiglobal.booster.instrument.ShadowTimer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 * activity recognition. obtain the instance through getInstance()
 * 
 */
public class ActivityRecognizer {

	/**
	 * Called once per finished window with a two-element list: first a copy of the tracker's
	 * current activity, then the raw type with confidence 30 stamped with the window start.
	 */
	public interface ActivityListener {
		void onActivities(List<QMotionActivity> activities);
	}

	/**
	 * Time-of-day prefix for every line written by log and writeLogEntry.
	 */
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private Context context;

	/**
	 * Set only when init reaches its end, so it stays 0 while storage is unavailable.
	 */
	private static long initTime = 0;
	private NetworkStatusMonitor bluetoothHelper;
	private ScreenStateMonitor contextHelper;
	private GpsLocationTracker locationHelper;
	private boolean debugEnabled = false;
	private java.util.Timer timeoutTimer;

	/**
	 * Stays false when init returns early for lack of a storage directory, so the next getInstance
	 * call runs init again.
	 */
	private static boolean initialized = false;

	// 单例
	private static ActivityRecognizer instance = new ActivityRecognizer();

	/**
	 * Remembers at most one candidate walking start that carried a fresh location, so a later
	 * stable type-3 result can reuse that location. The state is static and shared by every
	 * tracker.
	 */
	private static class WalkingTracker {
		private static QMotionActivity lastWalkingActivity;

		/**
		 * Drops a candidate older than 25 s, then stores ma only if it has a location fix no more
		 * than 5 s old. Example: a fix 3 s old is stored and true is returned; a second call 10 s
		 * later returns false because the first candidate has not expired.
		 */
		private static boolean recordWalkingStart(QMotionActivity ma) {
			long now = System.currentTimeMillis();
			if (lastWalkingActivity != null) {
				if (now - lastWalkingActivity.getTime() > 25000) {
					lastWalkingActivity = null;
				}
			}
			Location location = ma.getLocation();
			if (location != null && lastWalkingActivity == null) {
				if (now - location.getTime() <= 5 * 1000) {
					lastWalkingActivity = ma;
					return true;
				}
			}
			return false;
		}

		/**
		 * Example: candidate stamped 100000 and ma stamped 115000 gives a gap of 15000 ≤ 20000, so
		 * the location is copied and the candidate cleared; at 125000 it returns false and the
		 * candidate is kept.
		 */
		private static boolean estimateWalkingStart(QMotionActivity ma) {
			if (ma.getType() != 3) {
				return false;
			}
			if (lastWalkingActivity != null
					&& ma.getTime() - lastWalkingActivity.getTime() <= 20000) {
				ma.setLocation(lastWalkingActivity.getLocation());
				lastWalkingActivity = null;
			} else {
				return false;
			}
			return true;
		}
	}

	/**
	 * Holds the last 30 adjusted raw types (index 29 newest), the current and previous activity,
	 * and motionKind (1 after switching to type 6, 2 after type 3 or 0). update shifts the new raw
	 * type in only after computeActivity, so stability checks compare it with earlier windows.
	 */
	private class ActivityTracker {
		private int[] recentTypes = new int[30];
		private QMotionActivity previousActivity = new QMotionActivity();
		private QMotionActivity currentActivity = new QMotionActivity();
		private int motionKind = 0;

		ActivityTracker() {
			for (int i = 0; i < recentTypes.length; i++) {
				recentTypes[i] = 0;
			}
		}

		// 根据当前状态调整raw activity type
		private int adjustRawType(int rawType) {
			// Overrides apply in order: a connected audio device forces 6; if the current type is
			// 15, location state 5 turns 6 into 15; location state 1 turns anything but 6 into 15.
			// Example: raw 3 with audio off and state 1 becomes 15, while raw 6 stays 6.
			if (bluetoothHelper != null && bluetoothHelper.isBluetoothEnabled()) {
				// The phone-count check only writes a debug line; it never changes rawType.
				if (bluetoothHelper.getPhoneCount() > 12) {
					if (debugEnabled) {
						Log.d("ActivityRecognition",
								"Phone Bluetooth count = "
										+ bluetoothHelper.getPhoneCount());
					}
				}

				// 车载设备连接，强制调整为类型6
				if (bluetoothHelper.isAudioConnected()) {
					rawType = 6;
				}
			}

			// locationHelper is created in init, so this needs getInstance to have run.
			int locationMovementState = locationHelper.getMovementState();

			if (currentActivity.getType() == 15) {
				if (rawType == 6
						&& locationMovementState == 5) {
					if (debugEnabled) {
						log("adjust raw activity type by location status");
					}
					rawType = 15;
				}
			}
			if (locationMovementState == 1) {
				if (rawType != 6) {
					rawType = 15;
				}
			}

			return rawType;
		}

		// 数据稳定的阈值
		private int getStableThreshold(int rawType) {
			// Number of newest history entries that must equal rawType to count as stable.
			// Example: current 0 and raw 3 gives 3, because the first branch wins; current 3 and
			// raw 6 gives 5; current 6 and raw 1 gives 10.
			int type = currentActivity.getType();

			if (type == 0
					&& rawType != 6) {
				return 3;
			} else if ((rawType == 3 && type != 6)
					|| (type == 3 && rawType != 6)) {
				return 4;
			} else if (rawType == 1
					&& type == 6) {
				return 20 / 2; // 10
			} else {
				return 30 / 6; // 5
			}
		}

		/**
		 * Counts matches from the newest history entry backward, stopping at the first mismatch.
		 * Example: threshold 4 and a history ending 3,6,3 with raw 3 gives stableCount 1 and not
		 * stable. Later override blocks run in sequence and may each replace activity, confidence
		 * and isStable.
		 */
		private QMotionActivity computeActivity(int rawType, long time) {
			int threshold = getStableThreshold(rawType);

			// 用于判断数据稳定
			boolean isStable = true;
			// 最近连续匹配到rawType的次数
			int stableCount = 0;
			for (int i = 0; i < threshold; i++) {
				if (rawType == recentTypes[recentTypes.length - 1 - i]) {
					stableCount++;
				} else {
					isStable = false;
					break;
				}
			}

			int activity = 0;
			int confidence = 30;
			// While unstable, it keeps the current type if that type appears among the 11 newest
			// entries, otherwise it falls to 0. Type 15 is also held unless the location state is
			// 1.
			if (!isStable) {
				//0 to10
				for (int i = 0; i <= 10; i++) {
					if (recentTypes[recentTypes.length - 1 - i] == currentActivity
							.getType()) {
						activity = currentActivity.getType();
						break;
					}
				}
				if (currentActivity.getType() == 15
						&& locationHelper.getMovementState() != 1) {
					activity = currentActivity.getType();
				}
			} else {
				// A stable raw 6 that differs from the current type is settled by location state.
				// State 1 gives 6 only with location enabled and a vehicle-like orientation,
				// otherwise 15. State 5 gives 15 and stays stable. States 2 and others give 15 but
				// clear isStable, so later overrides still apply and location updates keep
				// running.
				if (rawType == 6
						&& rawType != currentActivity.getType()) {
					int locationMovementState = locationHelper
							.getMovementState();
					if (locationMovementState == 1) {
						if (locationHelper.isEnabled() && isInVehicleOrientation()) {
							activity = 6;
						} else {
							activity = 15;
						}
						confidence = 75;
					} else if (locationMovementState == 5) {
						activity = 15;
						confidence = 70;
					}else if(locationMovementState == 2){
						isStable = false;
						activity = 15;
						confidence = 60;
					} else {
						isStable = false;
						activity = 15;
						confidence = 50;
					}
				} else if (rawType == 3 && currentActivity.getType() == 6) {
					if (locationHelper.getMovementState() != 1) {
						activity = 3;
						confidence = 75;
					}else {
						activity = 6;
						confidence = 70;
					}
				} else {
					activity = rawType;
					confidence = 80;
				}
			}

			// time is the window start, so any window that began more than 10 minutes ago reports
			// 0.
			if (System.currentTimeMillis() > time + 10 * 60 * 1000) {
				activity = 0;
			}

			// Location updates are requested on three conditions: the first matching window after
			// a recent audio disconnect, or stableCount reaching threshold/2+1 or the full
			// threshold while the last fix is over 90 s old. Example: with threshold 5, that means
			// counts 3 and 5. A full count is only seen here when the branch above cleared
			// isStable.
			if (!isStable && rawType != currentActivity.getType()) {
				// 匹配到类型6，或者类型3且上一次处于车载状态
				if (rawType == 6
						|| (rawType == 3 && motionKind == 1)) {
					boolean needRequestLocation = false;
					if (stableCount == 1 && bluetoothHelper != null && bluetoothHelper.isAudioRecentlyDisconnected()) {
						// 最近配对过的车载设备断开连接
						needRequestLocation = true;
					}
					if (stableCount == threshold/2+1 && locationHelper.isTimedOut(90000)) {
						needRequestLocation = true;
					}
					if (stableCount == threshold && locationHelper.isTimedOut(90000)) {
						// 加速计判断变化，如果gps还没有得到更新，补充一次
						needRequestLocation = true;
					}
					// At a frequent place, raw 6 never triggers a location request.
					if(rawType == 6 && frequencyPlace){
						needRequestLocation = false;
					}
					if (needRequestLocation) {
						locationHelper.startUpdates();
						if (debugEnabled) {
							log("requestLocation(), stableCount = " + stableCount);
						}
					}
				}
				// At the half-way count this only writes a debug line.
				if (stableCount == threshold / 2) {
					// 满足条件时记录开始扫描beacon的日志
					if ((rawType == 3 && motionKind == 1) ||
							BluetoothPermissionChecker.hasPermission(context)) {
						if (debugEnabled) {
							log("Start beacon scanning.");
						}
					}
				}
				// The magnetometer is needed by isInVehicleOrientation; it is turned on for raw 6
				// and turned off again once a result is stable.
				if (!magnetometerActive) {
					if(rawType == 6){
						registerMagnetometer();
					}
				}
			}

			// Overrides applied in sequence: a previously paired car device found after half the
			// threshold gives 6 with confidence 90; an audio connection after more than one match
			// gives 6 with confidence 95.
			if (bluetoothHelper != null && rawType == 6
					&& (stableCount >= threshold/2)
					&& bluetoothHelper.isBluetoothEnabled()) {
				if (bluetoothHelper.isPreviousDeviceFound()) {
					isStable = true;
					activity = 6;
					confidence = 90;
					if (debugEnabled) {
						log("Near paired car bluetooth");
					}
				}
			}

			if (bluetoothHelper != null && stableCount > 1
					&& bluetoothHelper.isBluetoothEnabled()) {
				if (bluetoothHelper.isAudioConnected()) {
					isStable = true;
					activity = 6;
					confidence = 95;
				}
			}

			// Still unstable raw 6 in location state 1 after more than half the threshold: &&
			// binds tighter than ||, so motionKind 1 alone is enough to choose 6.
			if (!isStable && rawType == 6
					&& locationHelper.getMovementState() == 1
					&& stableCount > (threshold / 2)) {
				if (locationHelper.isEnabled() && isInVehicleOrientation() || motionKind == 1) {
					activity = 6;
				} else {
					activity = 15;
				}
				isStable = true;
				confidence = 80;
			}

			// Raw 3 in location state 2 is accepted at once after a recent audio disconnect.
			// Otherwise it needs stableCount > threshold/2+1; for example, threshold 5 needs at
			// least 4. Confidence is 85 when a frequent audio device is found and 75 otherwise.
			if (!isStable && rawType == 3 && locationHelper.getMovementState() == 2) {
				if (bluetoothHelper != null && bluetoothHelper.isAudioRecentlyDisconnected()) {
					activity = 3;
					confidence = 90;
					isStable = true;
				}else{
					if (stableCount > (threshold / 2 + 1)) {
						if (bluetoothHelper != null && bluetoothHelper.isFrequentAudioFound()) {
							confidence = 85;
						}else {
							confidence = 75;
						}
						activity = 3;
						isStable = true;
					}
				}
			}

			// Location updates stop on a stable result or when the helper reports a restart is
			// due; the magnetometer is released only on a stable result.
			if (isStable || locationHelper.isRestartDue()) {
				locationHelper.stopUpdates();
				if (debugEnabled) {
					log("removeUpdates()isStable="+isStable);
				}
			}

			if (isStable) {
				if (magnetometerActive) {
					unregisterMagnetometer();
				}
			}

			if (debugEnabled) {
				log("Activity: " + activity + " rawType: " + rawType
						+ " confidence: " + confidence);
			}

			// 设置Location到QMotionActivity里
			QMotionActivity activityWithLocation = new QMotionActivity(
					activity, confidence, time);

			// A location is attached except in movement states 0 and 5. An unstable raw 3 records
			// a walking-start candidate, and a stable switch to 3 tries to borrow that candidate's
			// earlier location.
			if (locationHelper.getMovementState() != 0 
					&& locationHelper.getMovementState() != 5) {
				activityWithLocation.setLocation(locationHelper
						.getLastKnownGpsLocation());

				if (activityWithLocation.getLocation() != null) {
					// 位置跟当前同步，补充记录步行动作的开始
					if (!isStable && rawType == 3) {
						boolean recorded = WalkingTracker
								.recordWalkingStart(activityWithLocation);
						if (debugEnabled && recorded) {
							log("Record walking start.");
						}
					}

					// 位置跟当前同步，估计步行动作的开始
					if (isStable && activity == 3
							&& activity != currentActivity.getType()) {
						boolean estimated = WalkingTracker
								.estimateWalkingStart(activityWithLocation);
						if (debugEnabled && estimated) {
							log("Estimate walking start.");
						}
					}
					if (debugEnabled) {
						Location location = activityWithLocation.getLocation();
						log("Set Location, longitude: "
								+ location.getLongitude() + ", latitude: "
								+ location.getLatitude() + ", speed: "
								+ location.getSpeed() + ", bearing: "
								+ location.getBearing() + ", accuracy: "
								+ location.getAccuracy());
					}
				}
			}

			return activityWithLocation;
		}

		/**
		 * 0 until the first window has been processed.
		 */
		public synchronized int getLatestRawType() {
			return recentTypes[recentTypes.length - 1];
		}

		/**
		 * The history stores the adjusted type, not the recognizer's output. The current activity
		 * is replaced only when the type changes, so a confidence change alone keeps the older
		 * record.
		 */
		public synchronized void update(int rawType, long time) {
			rawType = adjustRawType(rawType);
			QMotionActivity ma = computeActivity(rawType, time);
			if (ma.getType() != currentActivity.getType()) {
				setCurrentActivity(ma);
			}
			for (int i = 0; i < recentTypes.length - 1; i++) {
				recentTypes[i] = recentTypes[i + 1];
			}
			recentTypes[recentTypes.length - 1] = rawType;
		}

		/**
		 * Also reached from recordActivity. Types other than 6, 3 and 0 leave motionKind as it
		 * was.
		 */
		public synchronized void setCurrentActivity(QMotionActivity activity) {
			if (activity.getType() == currentActivity.getType()) {
				return;
			}
			if (activity.getType() == 6) {
				motionKind = 1;
			} else if (activity.getType() == 3
					|| activity.getType() == 0) {
				motionKind = 2;
			}
			previousActivity = currentActivity;
			currentActivity = activity;
		}

		/**
		 * Returns a new object with the same fields, so callers cannot swap the tracker's current
		 * activity.
		 */
		public synchronized QMotionActivity getCurrentActivity() {
			return new QMotionActivity(currentActivity.getType(),
					currentActivity.getConfidence(), currentActivity.getTime(),
					currentActivity.getLocation());
		}
	}

	private ActivityTracker activityTracker = new ActivityTracker();
	/**
	 * CSV text of the window being filled: a header line, then one line per kept sample.
	 */
	private StringBuilder currentWindow;
	/**
	 * Receives the sample that closes a window, which becomes the start of the next window.
	 */
	private StringBuilder nextWindow;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private Sensor magnetometer;
	private boolean magnetometerActive = false;
	private ActivityListener listener;
	private float[] accelValues = null;
	private float[] magnetValues = null;
	/**
	 * Samples closer than 190 ms to the previous kept one are skipped.
	 */
	private long lastSampleTime = 0;
	/**
	 * 0 means no window is open; the timer also reads it.
	 */
	private long windowStart = 0;
	private int sampleCount = 0;
	/**
	 * Spaces discovery starts at least 60 s apart; a running discovery is stopped at a window
	 * close 12 s or more after it started.
	 */
	private long lastBluetoothScanTime = 0;
	private boolean frequencyPlace = false;

	/**
	 * Both callbacks only write debug lines.
	 */
	private NetworkStatusMonitor.ConnectionListener carBluetoothListener = new NetworkStatusMonitor.ConnectionListener() {
		@Override
		public void onDisconnected() {
			if (debugEnabled) {
				log("Car bluetooth disconnected.");
			}
		}

		@Override
		public void onConnected() {
			if (debugEnabled) {
				log("Car bluetooth connected.");
			}
		}
	};

	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			long now = System.currentTimeMillis();

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelValues = event.values;

				// A new window reuses nextWindow when it already holds samples; otherwise it
				// starts from a fresh header. Either way, windowStart ends up equal to now.
				if (windowStart == 0) {
					if (nextWindow == null || nextWindow.length() == 0) {
						windowStart = now;
						currentWindow = new StringBuilder(
								"timestamp, type, x, y, z\n");
					} else {
						windowStart = now - 5 * 1000;
						windowStart = windowStart + 5 * 1000;
						currentWindow = nextWindow;
					}
					nextWindow = new StringBuilder(
							"timestamp, type, x, y, z\n");
					if (debugEnabled) {
						log("New time window.");
					}
				}

				if (now >= lastSampleTime + 200 - 10) {
					String str = now + "," + event.sensor.getType() + ","
							+ event.values[0] + "," + event.values[1] + ","
							+ event.values[2] + "\n";
					currentWindow.append(str);
					sampleCount++;
					lastSampleTime = now;

					// The sample that reaches the 5 s mark goes into both windows.
					if (now >= windowStart + 5 * 1000) {
						nextWindow.append(str);
					}
				}

				// Closing a window runs these steps in order: recognize, apply the night override,
				// update the tracker, notify the listener, stop overdue discovery, then reset to 0
				// so the next event opens a new window.
				if (now >= windowStart + 5 * 1000) {
					int oldRawType = activityTracker.getLatestRawType();
					int rawType = ActivityRecogLib.recognize(currentWindow
							.toString());

					// Example: a window with 6 samples at 23:00 is forced to raw 1, while the same
					// window at 12:00 keeps the recognizer's result.
					if (now >= windowStart + 60 * 60 * 1000 || sampleCount < 8) {
						Calendar cal = Calendar.getInstance();
						if (cal.get(Calendar.HOUR_OF_DAY) < 8
								|| cal.get(Calendar.HOUR_OF_DAY) >= 22) {
							// 睡眠时间段内，窗口超时或采样数据少于8次时，认为是类型1
							rawType = 1;
						}
					}
					activityTracker.update(rawType, windowStart);
					QMotionActivity currentAtacitivity = activityTracker
							.getCurrentActivity();
					if (listener != null) {
						List<QMotionActivity> list = new ArrayList<QMotionActivity>();
						list.add(currentAtacitivity);
						list.add(new QMotionActivity(rawType, 30, windowStart));
						listener.onActivities(list);
					}

					if (debugEnabled) {
						int typeToBeLogged = currentAtacitivity.getType();
						logActivityChange(windowStart, typeToBeLogged,
								oldRawType, rawType, currentWindow.toString());
					}

					if (bluetoothHelper.isDiscovering()
							&& now >= lastBluetoothScanTime + 12000) {
						bluetoothHelper.stopDiscovery();
						if (debugEnabled) {
							Log.d("ActivityRecognition",
									"Blue-tooth discovery is stopped.");
							log("Blue-tooth discovery is stopped.");
						}
					}

					windowStart = 0;
					sampleCount = 0;
				}
			} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magnetValues = event.values;
			}

			// Runs on every accelerometer or magnetometer event. When the newest raw type is 6 but
			// the current activity is not, and a minute has passed, it starts Bluetooth discovery
			// if permission is granted.
			int latestRawType = activityTracker.getLatestRawType();
			if (now >= lastBluetoothScanTime + 60 * 1000) {
				if (latestRawType == 6) {
					QMotionActivity currentAtacitivity = activityTracker
							.getCurrentActivity();
					if (currentAtacitivity.getType() != 6) {
						if (BluetoothPermissionChecker.hasPermission(context)) {
							bluetoothHelper.startDiscovery();
							lastBluetoothScanTime = now;
							if (debugEnabled) {
								Log.d("ActivityRecognition",
										"Blue-tooth discovery is started.");
								log("Blue-tooth discovery is started.");
							}
						}
					}
				}
			}
		}
	};

	/**
	 * The instance exists from class load; once init succeeds, the context passed to later calls
	 * is ignored.
	 */
	public static ActivityRecognizer getInstance(Context context) {
		if (!initialized) {
			instance.init(context);
		}
		return instance;
	}

	// 更新初始化的文件，如果版本文件不一致，考虑是否本地文件需要更新
	private void initRecognizerFiles() {
		// Copies run before ActivityRecogLib.init, so the library finds current model files in the
		// same storage directory.
		if (needsModelUpdate()) {
			copyRecognizerFiles();
		}
	}

	private void logActivityChange(long timeMillis, int activity,
			int oldRawType, int rawActivity, String rawData) {
		String acitivityName = QMotionActivity.getActivityName(rawActivity);
		String oldRawTypeName = QMotionActivity.getActivityName(oldRawType);
		writeLogEntry(timeMillis, QMotionActivity.getActivityName(activity),
				oldRawTypeName, acitivityName, rawData);
	}

	/**
	 * Appends a block of a header, an activity change line and the raw window CSV to the daily
	 * file; any exception is swallowed.
	 */
	private void writeLogEntry(long time, String activityName,
			String oldRawTypeName, String acitivityName, String rawData) {
		try {
			String path = getStorageDir(context) + "/log/";
			File file = new File(path, getLogFileName());
			file.getParentFile().mkdirs();
			String entry = "[" + timeFormat.format(new Date()) + "]" + " Activity:"
					+ activityName + "[" + oldRawTypeName + "->"
					+ acitivityName + "]\n";
			FileWriter fw = new FileWriter(file, true);
			fw.append("---------------------------------------------------\n");
			fw.append(entry);
			fw.append("---------------------------------------------------\n");
			fw.append(rawData);
			fw.append("===================================================\n");
			fw.flush();
			fw.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Resolves resName relative to this class's package and copies it in 1 KB chunks. Errors are
	 * swallowed, and the finally block closes whichever streams were opened.
	 */
	private void copyResource(String resName, String outDir) {
		InputStream is = null;
		OutputStream fos = null;
		try {
			is = ActivityRecognizer.class
					.getResourceAsStream(resName);
			File file = new File(outDir, resName);
			file.getParentFile().mkdirs();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			is.close();
			fos.flush();
			fos.close();
		} catch (Exception e) {
		} finally {
			closeQuietly(is);
			closeQuietly(fos);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Uses the app's external files directory when storage is mounted, otherwise internal files;
	 * returns null on any exception.
	 */
	private static String getStorageDir(Context context){
		try {
			if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				File file = context.getExternalFilesDir(null);
				return file == null ? null : file.getPath();
			} else {
				File file = context.getFilesDir();
				return file == null ? null : file.getPath();
			}
		} catch (Exception e) {
			return null;
		}
	}

	private void copyRecognizerFiles() {
		String outDir = getStorageDir(context);
		copyResource("recognizer.dat", outDir);
		copyResource("recognizer.ver", outDir);
	}

	/**
	 * If no storage directory is found, this returns before setting initialized, so each later
	 * getInstance builds new helpers and tries again.
	 */
	private void init(Context context) {
		this.context = context;

		bluetoothHelper = new NetworkStatusMonitor(context);
		contextHelper = new ScreenStateMonitor(context);
		locationHelper = new GpsLocationTracker(context);

		initRecognizerFiles();
		initSensors();

		String workDir = getStorageDir(ActivityRecognizer.this.context);
		if (workDir == null || workDir.isEmpty()) {
			return;
		}

		ActivityRecogLib.init(workDir);

		initialized = true;
		initTime = System.currentTimeMillis();
	}

	public static long getInitTime() {
		return initTime;
	}

	@SuppressLint("SimpleDateFormat")
	private String getLogFileName() {
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// One log file per day; debug lines and window dumps share it.
		return "sensor-" + formatter.format(date) + ".csv";
	}

	private void initSensors() {
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		if (debugEnabled) {
			List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
			for (int i = 0; i < sensorList.size(); i++) {
			}
		}
		// Either sensor may be null on a device without it; the register methods check for that.
		accelerometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	}

	/**
	 * Converts radians to degrees. It returns true for pitch between -125 and -55, or absolute
	 * roll strictly between 65 and 115. Example: pitch -1.57 rad becomes -90, so true. Without
	 * both sensor values the array stays zero, which gives false.
	 */
	private boolean isInVehicleOrientation() {
		float[] values = new float[3];
		computeOrientation(values);

		int pitch = (int) (values[1] * 180f / Math.PI);
		int roll = (int) (values[2] * 180f / Math.PI);

		if (debugEnabled) {
			log("pitch:" + pitch + ", roll:" + roll);
		}
		if ((pitch <= -55 && pitch >= -125)) {
			return true;
		}
		if (Math.abs(roll) > 65 && Math.abs(roll) < 115) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false only when both local files exist and the first line of the local version file
	 * equals that of the bundled one; a missing file, an IOException or a mismatch all return
	 * true.
	 */
	private boolean needsModelUpdate() {
		String dir = getStorageDir(context);
		File dataFile = new File(dir, "recognizer.dat");
		File versionFile = new File(dir, "recognizer.ver");

		if (dataFile.exists() && versionFile.exists()) {
			try {
				// 获取本地的资源版本
				BufferedReader br = new BufferedReader(new FileReader(
						versionFile));
				String line = br.readLine();
				br.close();
				// 获取JAR中的资源版本
				InputStream is = ActivityRecognizer.class.getResourceAsStream("recognizer.ver");
				BufferedReader br1 = new BufferedReader(new InputStreamReader(
						is));
				String lineJar = br1.readLine();
				br1.close();
				// 对比版本号，如果相同，返回false
				if (line != null && line.equals(lineJar)) {
					return false;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	private void registerAccelerometer() {
		if (accelerometer != null) {
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_UI);
		}
	}

	private void registerMagnetometer() {
		if (magnetometer != null) {
			sensorManager.registerListener(sensorListener, magnetometer,
					SensorManager.SENSOR_DELAY_NORMAL);
			magnetometerActive = true;
		}
	}

	private void unregisterMagnetometer() {
		if (magnetometer != null) {
			sensorManager.unregisterListener(sensorListener, magnetometer);
			magnetometerActive = false;
		}
	}

	/**
	 * Lets a caller set the current activity directly; a value of the same type is ignored.
	 */
	public void recordActivity(QMotionActivity activity) {
		activityTracker.setCurrentActivity(activity);
		return;
	}

	/**
	 * Needs getInstance first, since it uses the helpers that init creates.
	 */
	public void startRecognition(ActivityListener listener) {
		this.listener = listener;
		registerAccelerometer();

		// 打开蓝牙监控
		bluetoothHelper.registerReceivers();
		bluetoothHelper.setListener(carBluetoothListener);
		contextHelper.startMonitoring();
		startTimeoutTimer();
	}

	public void log(String str) {
		try {
			String path = getStorageDir(context) + "/log/";
			File file = new File(path, getLogFileName());
			file.getParentFile().mkdirs();
			FileWriter fw = new FileWriter(file, true);
			fw.append("[" + timeFormat.format(new Date()) + "] " + str + "\n");
			fw.flush();
			fw.close();
		} catch (Exception e) {
		}
	}

	public void setDebug(boolean b) {
		this.debugEnabled = b;
	}

	/**
	 * out must have length 3 and is left unchanged unless both vectors exist and a rotation matrix
	 * is found; out[1] is pitch and out[2] is roll, in radians.
	 */
	public void computeOrientation(float[] out) {
		if (out == null || out.length != 3)
			return;

		if (accelValues != null && magnetValues != null) {
			float[] R = new float[9];
			
			float[] I = new float[9];
			if (SensorManager.getRotationMatrix(R, I, accelValues, magnetValues)) {
				SensorManager.getOrientation(R, out);
			}
		}
	}

	public void setFrequencyPlace(boolean frequencyPlace) {
		this.frequencyPlace = frequencyPlace;
		if (debugEnabled) {
			log("Frequency place: "+frequencyPlace);
		}
	}

	public JSONObject getBluetoothJson() {
		return bluetoothHelper.getConnectedDeviceInfo();
	}

	public void setLocationActive(boolean b) {
		if (locationHelper != null) {
			locationHelper.setEnabled(b);
		}
	}

	public String getPairedCarName() {
		return bluetoothHelper.getBondedAudioDeviceNames();
	}

	public boolean hasBluetoothDevice() {
		return bluetoothHelper.hasBondedAudioDevices();
	}

	public boolean isDebug() {
		return debugEnabled;
	}

	/**
	 * Unregisters the listener from every sensor at once and cancels the timer; startRecognition
	 * can later create a new one.
	 */
	public void stop() {
		bluetoothHelper.unregisterReceivers();
		contextHelper.stopMonitoring();
		sensorManager.unregisterListener(sensorListener);
		magnetometerActive = false;
		locationHelper.stopUpdates();
		if (timeoutTimer != null) timeoutTimer.cancel();
	}

	public void startTimeoutTimer() {
		(timeoutTimer = new ShadowTimer("\u200bcom.qihoo.activityrecog.a")).schedule(new TimerTask() {
			@Override
			public void run() {
				if(bluetoothHelper == null || !bluetoothHelper.isBluetoothEnabled() || !bluetoothHelper.isAudioConnected()) {
					long now = System.currentTimeMillis();
					// If the current window has been open for over 10 minutes, report type 0
					if(windowStart != 0 && now - windowStart > 10 * 60 * 1000) {
						activityTracker.update(0, windowStart);
						QMotionActivity currentAtacitivity = activityTracker
								.getCurrentActivity();
						if (listener != null) {
							List<QMotionActivity> list = new ArrayList<QMotionActivity>();
							list.add(currentAtacitivity);
							list.add(new QMotionActivity(0, 30, windowStart));
							listener.onActivities(list);
						}
						if(debugEnabled) {
							log("Time out.");
						}
					}
				}
			}
		}, 60*1000, 60*1000);
	}
}
