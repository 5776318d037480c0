/*
 * Runs an activity-and-place tracker inside an Android service, records what it reports in a
 * history, and rebroadcasts the results as intents limited to this app's package. onCreate gets
 * the shared tracker and history instances, registers activityListener with the tracker, and
 * schedules the repeating alarms. Each onStartCommand first passes the intent to
 * applyStartSettings, which takes options from the extras or falls back to stored preferences. It
 * then fetches favorite places if none are loaded and dispatches on the intent action to a query
 * or simulate handler. Tracker callbacks enter through activityListener, which adds inferred
 * asleep/awake records, saves and broadcasts each activity, and stores an estimated destination
 * for later REQUEST_ESTIMATED_DESTINATION queries.
 */
package com.qihoo.srautosdk;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;
import com.qihoo.activityrecog.QUserProfile;
import com.norbelix.mobile.lbs.location.ApiSigner;
import com.norbelix.mobile.lbs.location.LocAddress;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class QSRAutoService extends Service {
	/**
	 * Keys for the extras carried by outgoing broadcasts. USER_PROFILE is also the preference key
	 * for the stored profile JSON, and it holds the same string as VALUE_USER_PROFILE.
	 */
	public static final String CURRENT_PLACE_TYPE = "com.qihoo.srautosdk.current_place_type";
	public static final String ESTIMATED_DESTINATION = "com.qihoo.srautosdk.estimated_destination";
	public static final String USER_PLACE = "com.qihoo.srautosdk.user_place";
	public static final String FAVORITE_PLACE = "com.qihoo.srautosdk.favorite_place";
	public static final String ACTIVITY_STATE = "com.qihoo.srautosdk.activity_state";
	/**
	 * Read by applyStartSettings and used only once by setStepsEnabled, which resets alarmSetup to
	 * false afterwards.
	 */
	public static final String ALARM_SETUP = "com.qihoo.srautosdk.alarm_setup";
	public static final String STEPS_NUM = "com.qihoo.srautosdk.steps";
	public static final String USER_PROFILE = "com.qihoo.srautosdk.user_profile";
	public static final String ACTIVITY_STATE_DEBUG = "com.qihoo.srautosdk.activity_state.debug";
	public static final String PITCH_ANGLE = "com.qihoo.srautosdk.pitch_angle";
	public static final String ROLL_ANGLE = "com.qihoo.srautosdk.roll_angle";
	
	/**
	 * The CONFIG_* and OPTION_* keys serve two roles: applyStartSettings reads them as
	 * start-intent extras, and the setters use them as keys in the default SharedPreferences.
	 */
	public static final String CHANNEL_ID = "com.qihoo.srautosdk.channel_id";
	public static final String CONFIG_ALARM = "com.qihoo.srautosdk.is_alarm";
	public static final String CONFIG_API_KEY = "com.qihoo.srautosdk.api_key";
	public static final String CONFIG_APP_SECRET = "com.qihoo.srautosdk.api_secret";
	public static final String CONFIG_APP_DELAYTIME = "com.qihoo.srautosdk.stepsnum_delaytime";
	public static final String CONFIG_FOREGROUND = "com.qihoo.srautosdk.is_foreground";
	public static final String CONFIG_BEACON = "com.qihoo.srautosdk.need_beacon";
	public static final String OPTION_COLLECT_LOG = "com.qihoo.srautosdk.need_collect_log";
	public static final String OPTION_COARSE_LOCATION = "com.qihoo.srautosdk.need_coarse_location";
	public static final String OPTION_BUS = "com.qihoo.srautosdk.need_bus";
	public static final String OPTION_GPS = "com.qihoo.srautosdk.need_gps";
	public static final String OPTION_PARKING = "com.qihoo.srautosdk.need_parking";
	public static final String OPTION_PLACE = "com.qihoo.srautosdk.need_place";
	public static final String OPTION_STEPS = "com.qihoo.srautosdk.need_steps";
	public static final String CONFIG_DEBUG = "com.qihoo.srautosdk.is_debug";
	public static final String CONFIG_MIN_ALLOWED_CONFIDENCE = "com.qihoo.srautosdk.min_allowed_confidence";
	
	/**
	 * Actions of the broadcasts this service sends. Every send calls setPackage(getPackageName()),
	 * so only this app receives them.
	 */
	public static final String ACTIVITY_UPDATE = "com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE";
	public static final String ACTIVITY_UPDATE_DEBUG = "com.qihoo.srautosdk.intent.ACTIVITY_STATE_UPDATE_DEBUG";
	public static final String STEPS_UPDATE = "com.qihoo.srautosdk.intent.STEPS_UPDATE";
	public static final String USER_PROFILE_RESPONSE = "com.qihoo.srautosdk.intent.USER_PROFILE_RESPONSE";
	
	public static final String USER_PLACE_UPDATE = "com.qihoo.srautosdk.intent.USER_PLACE_UPDATE";
	public static final String FAVORITE_PLACE_RESPONSE = "com.qihoo.srautosdk.intent.FAVORITE_PLACE_RESULT";
	/**
	 * REQUEST_* and SIMULATE_* are the incoming actions that onStartCommand dispatches on. The
	 * *_RESPONSE and *_UPDATE actions are the replies.
	 */
	public static final String REQUEST_FAVORITE_PLACE = "com.qihoo.srautosdk.intent.QUERY_FAVORITE_PLACE";
	public static final String REQUEST_ESTIMATED_DESTINATION = "com.qihoo.srautosdk.intent.GET_ESTIMATED_DESTINATION";
	public static final String ESTIMATED_DESTINATION_RESPONSE = "com.qihoo.srautosdk.intent.ESTIMATED_DESTINATION_RESULT";
	
	public static final String CURRENT_PLACE_TYPE_RESPONSE = "com.qihoo.srautosdk.intent.CURRENT_PLACE_TYPE_RESPONSE";
	public static final String REQUEST_USER_PROFILE = "com.qihoo.srautosdk.intent.QUERY_USER_PROFILE";
	public static final String REQUEST_CURRENT_PLACE_TYPE = "com.qihoo.srautosdk.intent.QUERY_CURRENT_PLACE_TYPE";
	
	public static final String SIMULATE_ACTIVITY = "com.qihoo.srautosdk.intent.SIMULATE_ACTIVITY";
	public static final String SIMULATE_PLACE = "com.qihoo.srautosdk.intent.SIMULATE_PLACE";
	
	/**
	 * VALUE_HAS_CAR is both the extra added to the favorite-place broadcast and the preference key
	 * that hasCar caches its answer under.
	 */
	public static final String VALUE_HAS_CAR = "com.qihoo.srautosdk.has_car";
	public static final String VALUE_USER_PROFILE = "com.qihoo.srautosdk.user_profile";
	
	// 私有参数
	private static final double DEFAULT_RADIUS = 3000;
	/**
	 * Any candidate destination closer than 500 m to the nearest favorite place counts as the same
	 * place and is skipped by findMostVisitedPlace.
	 */
	private static final double SAME_MEMBER_RADIUS = 500;
	/**
	 * Two hours in milliseconds (7,200,000). This is the half-width of the window around the
	 * predicted departure time in findNearbyFavoritePlace.
	 */
	private static final double TIME_RANGE = 2.0 * 1000 * 3600;
	
	/**
	 * One hour in milliseconds. inferSleepActivities treats a gap longer than 3 * HOUR (10,800,000
	 * ms) between activities as sleep.
	 */
	private static final int HOUR = 3600 * 1000;
	
    /**
     * Passed to the tracker by setStepsEnabled. The installed implementation releases the step
     * counter and can stop the service.
     */
    public interface ShutdownCallback {
    	public void onShutdown();
	}
    
    /**
     * Set in onCreate from SRAutoTracker.getInstance. Most setters still check it for null because
     * they can run whenever applyStartSettings is called.
     */
    private SRAutoTracker sdkManager;
    /**
     * Kept from scheduleRepeatingAlarm so that cancelAlarm can cancel that same PendingIntent.
     * cancelAlarm does nothing while this is null.
     */
    private PendingIntent alarmIntent;
    /**
     * In-memory copies of the feature flags. Their setters write to preferences only when the
     * value actually changes, so repeated starts with the same value cause no writes.
     */
    private boolean alarmEnabled = false;
    private boolean foreground = false;
    private boolean beaconEnabled = true;
    private boolean placeEnabled = true;
    private boolean busEnabled = true;
    private boolean parkingEnabled = true;
    private boolean collectLogEnabled = true;
    private boolean stepsEnabled = false;
	/**
	 * True only between reading the ALARM_SETUP extra and the next setStepsEnabled call. It
	 * decides whether a shutdown callback is installed instead of releasing the step counter at
	 * once.
	 */
	private boolean alarmSetup = false;

	/**
	 * History singleton set in onCreate. Every record the listener receives or infers is added
	 * here.
	 */
	private QSRAutoHistory history = null;
	/**
	 * When awakeCheckTime falls on an earlier day of the year, inferSleepActivities asks the
	 * history again, so a true value lasts only for the day it was found.
	 */
	private boolean userAwakeToday = false;
	private long awakeCheckTime = 0;
    
	// API 签名相关
	public static ApiSigner instanceSign = new ApiSigner();

	/**
	 * Created lazily. applyStartSettings builds it with the resolved key and secret, and
	 * requestFavoritePlaces builds it without them if it is still null.
	 */
	private FrequentLocationFetcher placeClient = null;
	/**
	 * Wall-clock time of the last fetch. requestFavoritePlaces uses it to skip calls that come
	 * within 200 ms of each other.
	 */
	private long lastPlaceQueryTime = 0;
	/**
	 * Filled by placesListener. While it has entries, requestFavoritePlaces does not fetch again.
	 */
	private List<QFavoritePlace> favoritePlaces = new ArrayList<QFavoritePlace>();
	/**
	 * True until the end of the first onStartCommand. It triggers the initial fetch, the start
	 * notification and the seed activity.
	 */
	private boolean firstStart = true;
	/**
	 * Recomputed on every activity update while place estimation is on, and null when no
	 * destination qualifies. handleGetEstimatedDestination returns it.
	 */
	private QFavoritePlace currentFavoritePlace = null;
    /**
     * Receives the fetch result. Each frequent location becomes a QFavoritePlace that is appended
     * to favoritePlaces. The whole list then goes to the tracker, and the raw JSON is stored as
     * the user profile.
     */
    private FrequentLocationFetcher.FetchCallback placesListener = new FrequentLocationFetcher.FetchCallback() {

	    @Override
	    public void onLocations(List<LocationCache.FrequentLocation> places, String jsonString) {
	        for (LocationCache.FrequentLocation item: places) {
			    QUserPlace place;
		      	int type = toPlaceType(item.type);
			  	// Converts a 0..1 fraction to a percentage and truncates it: 0.879 becomes 87.9,
			  	// which becomes 87.
			  	int confidence = (int)(item.confidence * 100);
		        // A Location with an empty provider name, used only to carry the latitude and
		        // longitude.
		        Location location = new Location("");
		     	location.setLongitude(item.longitude);
		        location.setLatitude(item.latitude);
		        
				place = new QUserPlace(type, confidence, item.updateTime, location);
				LocAddress addr = item.address;
				// The address is attached only when the fetch returned one, and it is stored as
				// JSON text.
				if (addr != null)
					place.setAddress(addr.toJson().toString());
				QFavoritePlace favorite = new QFavoritePlace(place);
				favorite.setName(item.name);
				// Appended to the existing list. Earlier entries are not cleared first.
				favoritePlaces.add(favorite);
			}
			
			if (sdkManager != null)
				sdkManager.setFavoritePlaces(favoritePlaces);
			
			// saveUserProfile ignores a null or empty string, so the stored profile is kept in
			// that case.
			saveUserProfile(jsonString);
	    }

	};    
    /**
     * Maps the fetcher's location kind to a QUserPlace constant. Home, Office and School map
     * directly, and any other kind, including null, becomes kPlaceUnknown.
     */
    private int toPlaceType(LocationCache.LocationType kind) {
		if (kind == LocationCache.LocationType.Home)
			return QUserPlace.kPlaceHome;
		else if (kind == LocationCache.LocationType.Office)
			return QUserPlace.kPlaceOffice;
		else if (kind == LocationCache.LocationType.School)
			return QUserPlace.kPlaceSchool;
		else
			return QUserPlace.kPlaceUnknown;
	}
    
    /**
     * Builds the foreground notification: auto-cancel, the system info icon, the given text, and
     * `when` as its timestamp. On Android O and later the builder is tied to CHANNEL_ID, so
     * createNotificationChannel2 must have created that channel for it to show.
     */
    @SuppressLint("NewApi")
	private Notification buildNotification(String text, long when) {
		Notification.Builder builder;
		// The PendingIntent attached to the notification
		PendingIntent contentIntent =
			PendingIntent.getActivity(
					this, 0, new Intent(""), 0);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			builder = new Notification.Builder(this, CHANNEL_ID);
        else { 
        	@SuppressWarnings("deprecation")
			Notification.Builder tmp = new Notification.Builder(this);
        	builder = tmp;
        }
	        
		return builder.setAutoCancel(true)
            .setContentTitle("Activity Recognition")
            .setContentText(text)
            .setContentIntent(contentIntent)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setWhen(when)
            .build();
	}
    
	/**
	 * 查找距离当前位置3公里内最近的常去地点；若当前为工作日且在该地点预测时间前后2小时内，
	 * 返回最可能的下一个目的地。
	 */
	private QFavoritePlace findNearbyFavoritePlace(Location location) {
		// Without a location there is no reference point, so no destination is estimated.
		if (location == null)
			return null;
		
		List<QFavoritePlace> places = sdkManager.mergeFavoritePlaces();
		// Starts at a very large value so that the first place scanned always becomes the nearest.
		// When two distances are equal, the earlier place is kept.
		double distance = Float.MAX_VALUE;
		QFavoritePlace fav = null;
		
		for (QFavoritePlace place: places) {
			double meters = PlaceUtils.distanceMeters(place.getPlace().getLocation(), location);
			if (meters < distance) {
				fav = place;
				distance = meters;
			}
		}

		// The nearest place must be under 3000 m away. For example, 2999 m passes and 3000 m
		// returns null. An empty list leaves fav null.
		if (distance >= DEFAULT_RADIUS || fav == null)
			return null;
		
		// 一周五天，只有工作日才存在明显的预测停留
		/* Get the time stayed at the nearest favorite place. */
		QFavoritePlace.QTimeRange lastTime = fav.getEstimatedTimeRange();
		if (lastTime == null)
			return null;
		
		// Saves today's date so that only the time of day is taken from the predicted end of the
		// stay.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		
		// The predicted end is startTime + duration. Its date is then replaced by today's, so a
		// predicted end of 08:15 on an earlier day becomes today at 08:15.
		calendar.setTimeInMillis(lastTime.startTime + lastTime.duration);
		calendar.set(year, month, day);
		// The weekday is checked on the combined date, which is today, so no destination is
		// offered on Saturday or Sunday.
		if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
				calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			return null;  // 周六周日不存在明显的预测停留
		
		long now = System.currentTimeMillis();
		// Accepts only the current time within two hours either side. With a predicted 08:15, any
		// time from 06:15 to 10:15 passes and 10:16 returns null.
		if (calendar.getTimeInMillis() - TIME_RANGE > now || now > calendar.getTimeInMillis() + TIME_RANGE)
			return null;  // 当前时间在预测区间之外，不添加备选目的地
		
		return findMostVisitedPlace(places, fav);
	}

	/**
	 * Picks the place the user most often goes to after leaving `striped`. It counts how many
	 * times a stay at a candidate starts after a stay at `striped` ends on the same day. The
	 * highest count wins and ties keep the earlier candidate. Because maxLogs starts at 0 and
	 * needs a strictly higher count, no match returns null. Example: stays at striped end Mon
	 * 09:00 and Tue 09:10, and a candidate has stays starting Mon 12:00 and Tue 18:00, so its
	 * count is 2.
	 */
	private QFavoritePlace findMostVisitedPlace(List<QFavoritePlace> places, QFavoritePlace striped) {
		Calendar calendar = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		QFavoritePlace favorite = null;
		int maxLogs = 0;
		
		/* Estimate the most visited place by the favorite place. */
		for (QFavoritePlace place: places) {
			// 当前兴趣点与剔除点间距离小于SAME_MEMBER_RADIUS时，
			// 则不添加该地点为备选目的地。
			int numLogs = 0;
			List<QFavoritePlace.QTimeRange> ranges;
			
			// 过滤相同的兴趣点。
			if (PlaceUtils.isSamePlace(place.getPlace(), striped.getPlace()) ||
					PlaceUtils.isWithinDistance(place.getPlace().getLocation(), SAME_MEMBER_RADIUS, striped.getPlace().getLocation())) {
				continue;
			}

			// 获取当前兴趣点的停留时段
			ranges = place.getStayedTime();
			// A candidate with no recorded stays cannot score, so it is skipped before the nested
			// loop.
			if (ranges.isEmpty())
				continue;
			
			/* Calculate the count of arriving for one place after the time stayed at the stripe place... */
			for (QFavoritePlace.QTimeRange r4striped: striped.getStayedTime()) {
				calendar.setTimeInMillis(r4striped.startTime + r4striped.duration);
				for (QFavoritePlace.QTimeRange r4Item: place.getStayedTime()) {
					calendar2.setTimeInMillis(r4Item.startTime);
					// Calendar.compareTo returns -1 when `calendar` is earlier. The same day is
					// judged by DAY_OF_YEAR alone.
					if (calendar.compareTo(calendar2) == -1 &&
							calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR))
						++numLogs;
				}
			}
			
			if (numLogs > maxLogs) {
				favorite = place;
				maxLogs = numLogs;
			}
		}
		
		return favorite;
	}
	
    /**
     * Returns the stored API key. A missing key or a preference error gives the empty default.
     */
    private String getApiKey() {
    	String key = "";
    	
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            key = pref.getString(CONFIG_API_KEY, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return key;
    }
    
    /**
     * Broadcast current place type.
     */
    private void broadcastCurrentPlaceType(int type) {
		Intent intent = new Intent(CURRENT_PLACE_TYPE_RESPONSE).
			putExtra(CURRENT_PLACE_TYPE, type);
		
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
    }
    
    /**
     * Shows or updates the foreground notification only while foreground mode is on. Callers use
     * separate ids: 8192 for activity, 12288 for destination and 20480 for start. Any exception
     * from startForeground is printed and swallowed.
     */
    private void startForegroundNotice(int id, String text) {
		if (foreground) {
			try {
				startForeground(id, 
		                buildNotification(text, System.currentTimeMillis()));
			} catch (Exception e) {
			    e.printStackTrace();
			}			
		}
	}
	
    /**
     * The debug check reads the preference on every step update, so a change takes effect without
     * a restart.
     */
    private void broadcastSteps(long steps) {
    	Intent intent = new Intent(STEPS_UPDATE).
    			putExtra(STEPS_NUM, steps);

    	intent.setPackage(getPackageName());
    	sendBroadcast(intent);
    	
    	if (isDebugEnabled())
			sdkManager.logMessage("Steps:" + steps);
    }
    
    /**
     * Applies the start or bind intent to the service. For most options, an extra overrides the
     * value and is saved, and a missing extra re-applies the stored preference so the tracker is
     * set up again after a restart. Alarm and beacon change only when their extra is present. A
     * null intent, as on a sticky restart, takes every value from preferences. ALARM_SETUP must be
     * read before setStepsEnabled, which consumes it.
     */
    private void applyStartSettings(Intent intent) {
    	if (intent != null
                && intent.hasExtra(ALARM_SETUP))
            alarmSetup = intent.getBooleanExtra(ALARM_SETUP, false);

		setStepsEnabled(intent != null
                && intent.hasExtra(OPTION_STEPS) ? intent
                        .getBooleanExtra(OPTION_STEPS, stepsEnabled) : isStepsEnabled());
		setDebugEnabled(intent != null
                && intent.hasExtra(CONFIG_DEBUG) ? intent
                        .getBooleanExtra(CONFIG_DEBUG, false) : isDebugEnabled());
		setForegroundEnabled(intent != null
				&& intent.hasExtra(CONFIG_FOREGROUND) ? intent
						.getBooleanExtra(CONFIG_FOREGROUND, false) : isForegroundEnabled());
		
        if (intent != null
                && intent.hasExtra(CONFIG_ALARM))
            setAlarmEnabled(intent.getBooleanExtra(CONFIG_ALARM, false));
        if (intent != null
                && intent.hasExtra(CONFIG_BEACON))
            setBeaconEnabled(intent.getBooleanExtra(CONFIG_BEACON, false));
        setParkingEnabled(intent != null
                && intent.hasExtra(OPTION_PARKING) ? intent
                        .getBooleanExtra(OPTION_PARKING, false) : isParkingEnabled());
        setPlaceEnabled(intent != null
                && intent.hasExtra(OPTION_PLACE) ? intent
                        .getBooleanExtra(OPTION_PLACE, true) : isPlaceEnabled());
        setBusEnabled(intent != null
                && intent.hasExtra(OPTION_BUS) ? intent
                        .getBooleanExtra(OPTION_BUS, true) : isBusEnabled());
        setGpsEnabled(intent != null
                && intent.hasExtra(OPTION_GPS) ? intent
                        .getBooleanExtra(OPTION_GPS, false) : isGpsEnabled());
        setCoarseLocationEnabled(intent != null
                && intent.hasExtra(OPTION_COARSE_LOCATION) ? intent
                        .getBooleanExtra(OPTION_COARSE_LOCATION, true) : isCoarseLocationEnabled());
        setCollectLogEnabled(intent != null
                && intent.hasExtra(OPTION_COLLECT_LOG) ? intent
                        .getBooleanExtra(OPTION_COLLECT_LOG, true) : isCollectLogEnabled());
        // Stored default is 60 (see getMinAllowedConfidence). The value is forwarded to the
        // tracker as its confidence threshold.
        setMinAllowedConfidence(intent != null
                && intent.hasExtra(CONFIG_MIN_ALLOWED_CONFIDENCE) ? intent
                        .getIntExtra(CONFIG_MIN_ALLOWED_CONFIDENCE, 80) : getMinAllowedConfidence());
        
        String appSecret;
		String apikey;
        // Credentials: both extras give both values, a key alone pairs it with an empty secret,
        // and otherwise the stored pair is reused. The result is always saved again and given to
        // the signer.
        if (intent != null
                && intent.hasExtra(CONFIG_API_KEY)
                && intent.hasExtra(CONFIG_APP_SECRET)) {
        	apikey = intent.getStringExtra(CONFIG_API_KEY);
        	appSecret = intent.getStringExtra(CONFIG_APP_SECRET);
        } else if (intent != null
                && intent.hasExtra(CONFIG_API_KEY)) {
        	apikey = intent.getStringExtra(CONFIG_API_KEY);
            appSecret = "";
        } else {
            apikey = getApiKey();
            appSecret = getApiSecret();
        }
        
        if (isDebugEnabled())
			Log.d("QSRAutoService", "[onStartCommand] apikey:" + apikey);
		
		saveApiCredentials(apikey, appSecret);
        // Only the first call builds the client, so an existing client keeps the credentials it
        // was created with.
        if (placeClient == null)
            placeClient = new FrequentLocationFetcher(this, apikey, appSecret);
        
		if (intent != null
				&& intent.hasExtra(CONFIG_APP_DELAYTIME)) {
			long delayTime = intent.getLongExtra(CONFIG_APP_DELAYTIME, 2000);
			
			// Enforces a minimum delay of 1000 ms: a requested 500 ms becomes 1000 ms, and 3000 ms
			// is passed through unchanged.
			if (delayTime < 1000)
				delayTime = 1000;
			
			// 设置步数延迟时间
			sdkManager.resetStepsAt(delayTime);
		}
    }
    
    /**
     * Broadcast current estimated destination.
     */
    private void broadcastEstimatedDestination(QFavoritePlace place) {
		// Sends the estimated destination as a Parcelable extra.
		Intent intent = new Intent(ESTIMATED_DESTINATION_RESPONSE).
				putExtra(ESTIMATED_DESTINATION, place);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
    }
    
    /**
     * Adds inferred sleep records once per morning. Between 05:00 and 09:59, on the first activity
     * of the day while the user is not yet marked awake, it may insert an asleep record just after
     * the last activity and always inserts an awake record just before the current one. Both
     * records are saved, broadcast and passed to the tracker. Activities of type 1 return at once.
     */
    private void inferSleepActivities(QMotionActivity current) {
		if (current.getType() == 1) 
			return;
		
		Calendar calendar = Calendar.getInstance();
		
		// HOUR_OF_DAY 5 through 9 pass, so 09:59 passes and 10:00 returns.
		if (calendar.get(Calendar.HOUR_OF_DAY) < 5 || calendar.get(Calendar.HOUR_OF_DAY) >= 10)
			return;  // After 10:00 am, or before 5:00 am, do nothing.
		
		// A false value is always checked again with the history. A true value is checked again
		// only when the last check was on a different day of the year.
		if (!userAwakeToday) {
			userAwakeToday = history.isUserAwakeToday();
			awakeCheckTime = calendar.getTimeInMillis();
		} else {
			Calendar calendar2 = Calendar.getInstance();
			
			calendar2.setTimeInMillis(awakeCheckTime);
			if (calendar2.get(Calendar.DAY_OF_YEAR) != calendar.get(Calendar.DAY_OF_YEAR)) {
				userAwakeToday = history.isUserAwakeToday();
				awakeCheckTime = calendar.getTimeInMillis();
			}
		}
	
		if (userAwakeToday)
			return;
		
		boolean debugged = isDebugEnabled();
		QMotionActivity lastAct = history.getLastActivity();
		
		// When the latest record is less than three hours old, the history is asked for
		// getLastActivity(true) instead, so the gap test below uses that record.
		if (lastAct != null && current.getTime() - lastAct.getTime() < 3 * HOUR)
			lastAct = history.getLastActivity(true);
		
		// Example: the last activity was at 23:40 and the current one is at 07:10. The gap is 7.5
		// hours, so an asleep record is placed at 23:40:30 and an awake record at 07:09:30.
		if (lastAct != null && (current.getTime() - lastAct.getTime() > 3 * HOUR)) {
			// Activity type 20: asleep
			QMotionActivity first = new QMotionActivity(20, 80, lastAct.getTime() + 30 * 1000, lastAct.getLocation());
			
			first.setAddress(lastAct.getAddrJSONString());
			first.setStepsNum(lastAct.getStepsNum());
			history.addRecord(first);
			
			// Broadcast the new activity to client.
			broadcastActivityUpdate(first);
			sdkManager.recordActivity(first);
			if (debugged || collectLogEnabled)
				sdkManager.logMessage("Activity:asleep, t:" + first.getTime());
		}
		
		// Marks the user awake first, so the rest of today's updates return early at the
		// userAwakeToday check.
		userAwakeToday = true;
		awakeCheckTime = calendar.getTimeInMillis();
		
		// Activity type 21: awake
		QMotionActivity now = new QMotionActivity(21, 80, current.getTime() - 30 * 1000, current.getLocation());
		
		now.setAddress(current.getAddrJSONString());
		now.setStepsNum(current.getStepsNum());
		history.addRecord(now);
		broadcastActivityUpdate(now);
		sdkManager.recordActivity(now);
		if (debugged || collectLogEnabled)
			sdkManager.logMessage("Activity:awake, t:" + now.getTime());
    }
    
    /**
     * Broadcast the activity state immediately when the new activity updated.
     */
    private void broadcastActivityState(QMotionActivity activity, int pitchAngle, int rollAngle) {
		// Same as broadcastActivityUpdate but adds the pitch and roll angles reported with the
		// activity.
		Intent intent = new Intent(ACTIVITY_UPDATE)
				.putExtra(ACTIVITY_STATE, activity);
		
		intent.putExtra(PITCH_ANGLE, pitchAngle);
		intent.putExtra(ROLL_ANGLE, rollAngle);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
    
    /**
     * The single listener the service registers with the tracker. Each callback saves to the
     * history before broadcasting, and logs when log collection is on.
     */
    private SRAutoTracker.TrackerListener activityListener = new SRAutoTracker.TrackerListener() {
    	 @Override
 		public void onStepsUpdated(long step) {
    			broadcastSteps(step);
 		}

 		@Override
 		public void onActivityUpdated(QMotionActivity activity, int pitchAngle, int rollAngle) {
			// Must run before addRecord, so that getLastActivity in inferSleepActivities still
			// returns the previous record and the awake record comes before the current one.
			inferSleepActivities(activity);
			
			// Save activity first.
			history.addRecord(activity);
			
 			// Broadcast the new activity to client.
 			broadcastActivityState(activity, pitchAngle, rollAngle);
 			startForegroundNotice(8192, 
 					"ACTIVITY: " + activity.getActivityName() + "  Confidence: " + activity.getConfidence());
			if (collectLogEnabled)
				sdkManager.logMessage("Activity:" + activity.getActivityName() + ", t:" + activity.getTime());
			if (placeEnabled) {
				// Replaced on every update, including with null, so a query only ever sees the
				// estimate from the latest activity.
				currentFavoritePlace = findNearbyFavoritePlace(activity.getLocation());
				if (currentFavoritePlace != null) {
					String name = "请提前关注到 " + currentFavoritePlace.getName() + " 的路况";
					
					// Home destinations get a different message wording. Both messages use the
					// same notification id.
					if (currentFavoritePlace.getPlace().getType() == QUserPlace.kPlaceHome)
						name = "回家前请关注到 " + currentFavoritePlace.getName() + " 的路况";
					startForegroundNotice(12288, name);
				}
			}
 		}
 		
 		@Override
 		public void onActivitiesUpdated(List<QMotionActivity> activities) {
			// Broadcasts the full candidate list for debugging, but logs only its first entry, and
			// only when the list is not empty.
			broadcastActivityDebug(activities);
	       	if (collectLogEnabled && activities.size() > 0) {
				QMotionActivity activity = activities.get(0);
				sdkManager.logMessage("Activity:" + activity.getActivityName() + ", t:" + activity.getTime());
			}
 		}
 		
    	// Entered places are broadcast with IS_SCENE false. The log suffix comes from the place's
    	// own status, not from which callback fired.
    	@Override
 		public void onPlaceEntered(QUserPlace place) {
			history.addRecord(place);
			
			broadcastUserPlace(place, false);
			if (collectLogEnabled) {
				String strPlace = QUserPlace.getPlaceTypeName(place.getType());
				
				if (place.getStatus() == QUserPlace.kStatusEnter)
					strPlace += ":Enter";
				if (place.getStatus() == QUserPlace.kStatusExit)
					strPlace += ":Exit";
					
				sdkManager.logMessage(strPlace + ", t:" + place.getTime());
			}
 		}

 		@Override
 		public void onPlaceExited(QUserPlace place) {
			history.addRecord(place);
			
			// Exited places are broadcast with IS_SCENE true. Otherwise this matches
			// onPlaceEntered.
			broadcastUserPlace(place, true);
			if (collectLogEnabled) {
				String strPlace = QUserPlace.getPlaceTypeName(place.getType());
				
				if (place.getStatus() == QUserPlace.kStatusEnter)
					strPlace += ":Enter";
				if (place.getStatus() == QUserPlace.kStatusExit)
					strPlace += ":Exit";
				
				sdkManager.logMessage(strPlace + ", t:" + place.getTime());
			}
 		}
    };
	/**
     * Broadcast when user place updated.
     */
    private void broadcastUserPlace(QUserPlace place, boolean isScene) {
		// Sends the place together with the IS_SCENE flag chosen by the caller.
		Intent intent = new Intent(USER_PLACE_UPDATE)
				.putExtra(USER_PLACE, place);
		
		intent.putExtra("IS_SCENE", isScene);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
    }
    
    /**
     * On Android O and later, registers CHANNEL_ID with default importance and no sound, vibration
     * or lights. On older versions it does nothing.
     */
    @SuppressLint("InlinedApi")
	private void createNotificationChannel2(String channelId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            String channelNameString = "SRAUTO";
            NotificationChannel notificationChannel = new NotificationChannel(
            		channelId, channelNameString, NotificationManager.IMPORTANCE_DEFAULT);
        
	        // Configure the notification channel.
	        notificationChannel.setSound(null, null);
	        notificationChannel.enableVibration(false);
	        notificationChannel.enableLights(false);
	            
            NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }
   }
    
	/**
	 * Initializes the shared signer, then saves the key and secret with commit, which writes
	 * synchronously before returning.
	 */
	private void saveApiCredentials(String apikey, String appSecret) {
		instanceSign.init(this, apikey, appSecret);

		try {
			SharedPreferences pref = PreferenceManager
			    .getDefaultSharedPreferences(this);
			pref.edit().putString(CONFIG_API_KEY, apikey)
			    .commit();
			pref.edit().putString(CONFIG_APP_SECRET, appSecret)
			    .commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Copies the list into an array so it can be sent as a Parcelable array extra.
     */
    private void broadcastActivityDebug(List<QMotionActivity> activities) {
    	QMotionActivity[] actArray = new QMotionActivity[activities.size()];
		activities.toArray(actArray);

		Intent intent = new Intent(ACTIVITY_UPDATE_DEBUG)
				.putExtra(ACTIVITY_STATE_DEBUG, actArray);
		intent.setPackage(getPackageName());

		sendBroadcast(intent);
	}
    
	/**
	 * Binding also applies the intent's settings. Returning null means clients get no binder
	 * interface.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		applyStartSettings(intent);
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The listener is registered before history is assigned. activityListener's callbacks use
		// history, so it must be set by the time the tracker reports.
		sdkManager = SRAutoTracker.getInstance(this);
        sdkManager.addListener(activityListener);

		history = QSRAutoHistory.getInstance(this);

        if (foreground)
        	createNotificationChannel2(CHANNEL_ID);
        
        // The repeating alarm is restored from preferences. 480000 ms is 8 minutes.
        alarmEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(CONFIG_ALARM, false);
        if (alarmEnabled) {
            scheduleRepeatingAlarm(480000);
        }
        // Both daily alarms are scheduled on every create, and they target QAlarmManagerReceiver.
        scheduleEveningReset();
        scheduleMorningReset();
        if (collectLogEnabled)
			sdkManager.logMessage("create srauto service");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Removes the listener so the tracker stops calling into this service, then cancels the
		// repeating alarm and removes the notification.
		if (sdkManager != null) {
			if (activityListener != null)
                sdkManager.removeListener(activityListener);
        }
		if (alarmEnabled) 
	        cancelAlarm();
		if (foreground)
			stopForeground(true);
	}
	
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	super.onStartCommand(intent, flags, startId);
    	
    	try {
    		applyStartSettings(intent);
	    } catch (Exception e) {
			e.printStackTrace();
		}
    	
    	// requestFavoritePlaces returns early on its own when the list already has entries.
    	if (firstStart || favoritePlaces.isEmpty())
    		requestFavoritePlaces();

		if (intent != null && REQUEST_FAVORITE_PLACE.equals(intent.getAction())) {
    		// With no places loaded, the reply is posted 1000 ms later on a Handler for the
    		// current (main) thread. This gives the fetch started just above time to complete. The
    		// reply uses the tracker's merged list either way.
    		if (favoritePlaces.isEmpty()) {
    			Handler handler = new Handler();
    			
    			handler.postDelayed(new Runnable() {
    	    	    @Override
    	    	    public void run() {
    	    			handleQueryFavoritePlaces(intent);
    	    	    }
    	    	}, 1000L);
    		} else
    			handleQueryFavoritePlaces(intent);
    	} else if (intent != null && REQUEST_USER_PROFILE.equals(intent.getAction()))
    		handleQueryUserProfile(intent);
    	else if (intent != null && REQUEST_ESTIMATED_DESTINATION.equals(intent.getAction()))
    		handleGetEstimatedDestination(intent);
    	else if (intent != null && REQUEST_CURRENT_PLACE_TYPE.equals(intent.getAction()))
    		handleQueryCurrentPlaceType(intent);
    	else if (intent != null && SIMULATE_ACTIVITY.equals(intent.getAction()))
    		handleSimulateActivity(intent);
    	else if (intent != null && SIMULATE_PLACE.equals(intent.getAction()))
    		handleSimulatePlace(intent);
    	
    	// The first start shows a notification and gives the tracker a seed activity of type 0
    	// with confidence 80 at the current time.
    	if (firstStart) {
	    	startForegroundNotice(20480, "Service started.");
	    	QMotionActivity activity = new QMotionActivity(0, 80, System.currentTimeMillis());
	    	
	    	sdkManager.recordActivity(activity);
		}
		firstStart = false;

		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
    }

    /**
     * Only saved and kept in memory. No tracker call depends on it here.
     */
    private void setBeaconEnabled(boolean enabled) {
    	if (beaconEnabled != enabled) {
    		beaconEnabled = enabled;
	        try {
	            SharedPreferences pref = PreferenceManager
	                    .getDefaultSharedPreferences(this);
	            pref.edit().putBoolean(CONFIG_BEACON, enabled)
	                    .commit();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
    	}
    }
    
	/**
	 * Starts this service through an explicit intent. It first fires one interval from now and
	 * then repeats every interval, using elapsed time and waking the device.
	 */
	private void scheduleRepeatingAlarm(long pollIntervalMilliSeconds) {
        AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent();
        intent.setAction("com.qihoo.srautosdk.QSRAutoService");  
        intent.setClassName(getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
        
        // Starts the service class directly; this PendingIntent is kept so cancelAlarm
        // can cancel exactly it.
        alarmIntent = PendingIntent.getService(this, 0, intent, 0);
        alarms.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + pollIntervalMilliSeconds,
                pollIntervalMilliSeconds, alarmIntent);
    }
	
	/**
	 * Returns the stored app secret. A missing value or a preference error gives the empty
	 * default.
	 */
	private String getApiSecret() {
		String secret = "";
		
		try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            secret = pref.getString(CONFIG_APP_SECRET, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		return secret;
	}
	
	/**
	 * Unlike most setters, this one forwards to the tracker and saves on every call, even when the
	 * value is unchanged.
	 */
	private void setMinAllowedConfidence(int conf) {
		if (sdkManager != null)
			sdkManager.setConfidenceThreshold(conf);
		try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            pref.edit().putInt(CONFIG_MIN_ALLOWED_CONFIDENCE, conf).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Replies only after the tracker exists, with the tracker's current place type.
	 */
	private void handleQueryCurrentPlaceType(Intent intent) {
		if (sdkManager != null)
			broadcastCurrentPlaceType(sdkManager.getPlaceType());
	}
	
	/**
     * Broadcast the activity state immediately when the new activity updated.
     */
    private void broadcastActivityUpdate(QMotionActivity current) {
		Intent intent = new Intent(ACTIVITY_UPDATE)
				.putExtra(ACTIVITY_STATE, current);
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	/**
	 * Parses the stored profile JSON with QUserProfile.fromJson and sends the result.
	 */
	private void broadcastUserProfile(String json) {
		Intent intent = new Intent(USER_PROFILE_RESPONSE).
				putExtra(USER_PROFILE, QUserProfile.fromJson(json));
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	/**
	 * Broadcast favorite place list according to user's place.
	 */
	private void broadcastFavoritePlaces(List<QFavoritePlace> favoritePlaces) {
		QFavoritePlace[] favCollection = new QFavoritePlace[favoritePlaces.size()];
		favoritePlaces.toArray(favCollection);
		
		Intent intent = new Intent(FAVORITE_PLACE_RESPONSE).
				putExtra(FAVORITE_PLACE, favCollection);
		
		intent.putExtra(VALUE_HAS_CAR, hasCar());
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
    
    /**
     * Always forwards to the tracker's setCategoryCheckEnabled, but saves only when the value
     * changes.
     */
    private void setBusEnabled(boolean enabled) {
    	if (sdkManager != null)
            sdkManager.setCategoryCheckEnabled(enabled);

        if (busEnabled != enabled) {
    		busEnabled = enabled;
    		try {
    			SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
    			pref.edit().putBoolean(OPTION_BUS , enabled)
                    .commit();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
    }
    
    /**
     * No broadcast is sent when the last activity update produced no destination.
     */
    private void handleGetEstimatedDestination(Intent intent) {
    	if (currentFavoritePlace != null)
    		broadcastEstimatedDestination(currentFavoritePlace);
    }
    
    private void saveUserProfile(String json) {
		if (json == null || json.isEmpty())
			return;
		
		try {
			SharedPreferences pref = PreferenceManager
			    .getDefaultSharedPreferences(this);
			pref.edit().putString(USER_PROFILE, json)
			    .commit();
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
    
    /**
     * Forwards to the tracker's setReporterEnabled and saves on every call.
     */
    private void setCoarseLocationEnabled(boolean enabled) {
    	if (sdkManager != null)
            sdkManager.setReporterEnabled(enabled);

        try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            pref.edit().putBoolean(OPTION_COARSE_LOCATION, enabled)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the stored bus flag, which is false when it is missing or on error.
     */
    private boolean isBusEnabled() {
        boolean enabled = false;
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            enabled = pref.getBoolean(OPTION_BUS, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return enabled;
    }
    
    /**
     * Reads the profile saved by placesListener and broadcasts it.
     */
    private void handleQueryUserProfile(Intent intent) {
    	String json = getUserProfile();
		
		broadcastUserProfile(json);
    }
    
	private void setCollectLogEnabled(boolean enabled) {
		if (collectLogEnabled != enabled) {
			collectLogEnabled = enabled;
    		try {
    			SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
    			pref.edit().putBoolean(OPTION_COLLECT_LOG, enabled)
                    .commit();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
	}
	
    /**
     * Reads the stored coarse-location flag, which is true when it is missing or on error.
     */
    private boolean isCoarseLocationEnabled() {
        boolean enabled = true;
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            enabled = pref.getBoolean(OPTION_COARSE_LOCATION, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return enabled;
    }
    
    /**
     * Broadcasts the tracker's merged list, not the favoritePlaces field.
     */
    private void handleQueryFavoritePlaces(Intent intent) {
    	if (sdkManager != null)
    		broadcastFavoritePlaces(sdkManager.mergeFavoritePlaces());
	}
    
    /**
     * Passes one debug value to three places: the tracker's step tracking, the history and the
     * shared signer. It then saves the value.
     */
    private void setDebugEnabled(boolean enabled) {
    	if (sdkManager != null)
            sdkManager.setStepTracking(enabled);
    	if (history != null)
    		history.setDebug(enabled);
        instanceSign.setDebugMode(enabled);
        
        try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            pref.edit().putBoolean(CONFIG_DEBUG, enabled)
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	private boolean isCollectLogEnabled() {
		boolean enabled = true;
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            enabled = pref.getBoolean(OPTION_COLLECT_LOG, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return enabled;
	}
	
	/**
	 * Rebroadcasts the supplied activity without recording it in the history or the tracker.
	 */
	private void handleSimulateActivity(Intent intent) {
		if (intent.hasExtra(ACTIVITY_STATE)) {
			QMotionActivity current = intent.getParcelableExtra(ACTIVITY_STATE);
			
            broadcastActivityUpdate(current);
		}
	}
    
    /**
     * Turning the mode off removes the notification at once. Turning it on only creates the
     * channel, and the notification first appears on the next startForegroundNotice.
     */
    private void setForegroundEnabled(boolean enabled) {
    	if (foreground != enabled) {
    		if (!enabled)
    			stopForeground(true);
    		else {
    			createNotificationChannel2(CHANNEL_ID);
    		}
    		
    		foreground = enabled;
    		try {
	            SharedPreferences pref = PreferenceManager
	                    .getDefaultSharedPreferences(this);
	            pref.edit().putBoolean(CONFIG_FOREGROUND, enabled).commit();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
    	}
    }
    
	/**
	 * Read fresh on every call, so it always reflects the latest setDebugEnabled.
	 */
	private boolean isDebugEnabled() {
		boolean enabled = false;
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            enabled = pref.getBoolean(CONFIG_DEBUG, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return enabled;
	}
	
	/**
	 * Rebroadcasts a supplied place with IS_SCENE false and does not record it.
	 */
	private void handleSimulatePlace(Intent intent) {
		if (intent.hasExtra(USER_PLACE)) {
			QUserPlace current = intent.getParcelableExtra(USER_PLACE);

			broadcastUserPlace(current, false);
		}
	}

    /**
     * The GPS option is passed to the tracker as setRecognizerEnabled and saved on every call.
     */
    private void setGpsEnabled(boolean enabled) {
    	if (sdkManager != null)
            sdkManager.setRecognizerEnabled(enabled);

    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            pref.edit().putBoolean(OPTION_GPS , enabled).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	private boolean isForegroundEnabled() {
		boolean enabled = false;
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            enabled = pref.getBoolean(CONFIG_FOREGROUND, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return enabled;
	}

    /**
     * Only saved and kept in memory. No tracker call uses it here.
     */
    private void setParkingEnabled(boolean enabled) {
    	if (parkingEnabled != enabled) {
    		parkingEnabled = enabled;
    		try {
    			SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
    			pref.edit().putBoolean(OPTION_PARKING, enabled)
                    .commit();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
    }
    
	private boolean isGpsEnabled() {
		boolean enabled = false;;
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            enabled = pref.getBoolean(OPTION_GPS, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return enabled;
	}

    /**
     * Uses 60 when nothing is stored.
     */
    private int getMinAllowedConfidence() {
        int conf = 60;
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            conf = pref.getInt(CONFIG_MIN_ALLOWED_CONFIDENCE, 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return conf;
    }

	/**
	 * Always forwards to the tracker's setFeatureEnabled. The listener's destination estimation
	 * also reads the placeEnabled field set here.
	 */
	private void setPlaceEnabled(boolean enabled) {
    	if (sdkManager != null)
            sdkManager.setFeatureEnabled(enabled);
        if (placeEnabled != enabled) {
    		placeEnabled = enabled;
    		try {
    			SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
    			pref.edit().putBoolean(OPTION_PLACE, enabled)
                    .commit();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        }
    }
    
	/**
	 * Schedules or cancels the 8-minute repeating alarm only on an actual change, then saves the
	 * new value.
	 */
	private void setAlarmEnabled(boolean enabled) {
        if (alarmEnabled != enabled) {
            if (enabled)
                scheduleRepeatingAlarm(480000);
            else
                cancelAlarm();

            alarmEnabled = enabled;
            try {
                SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(this);
                pref.edit().putBoolean(CONFIG_ALARM, enabled)
                        .commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private boolean isParkingEnabled() {
        boolean enabled = false;
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            enabled = pref.getBoolean(OPTION_PARKING, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return enabled;
    }

	/**
	 * After saving a changed value, chooses one of three paths. Steps on clears any shutdown
	 * callback. Steps off with alarmSetup set installs a callback that releases the counter and
	 * may stop the service. Steps off otherwise releases the counter at once. alarmSetup is reset
	 * afterwards, so only an intent carrying ALARM_SETUP reaches the callback path.
	 */
	private void setStepsEnabled(boolean enabled) {
		if (stepsEnabled != enabled) {
			stepsEnabled = enabled;
			try {
				SharedPreferences pref = PreferenceManager
                        .getDefaultSharedPreferences(this);
				pref.edit().putBoolean(OPTION_STEPS, enabled)
                        .commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			if (sdkManager != null) {
				if (stepsEnabled)
		        	sdkManager.setShutdownCallback((ShutdownCallback) null);
		        else if (alarmSetup) 
			        sdkManager.setShutdownCallback(new ShutdownCallback() {
	    	    		@Override
	    	    		public void onShutdown() {
	    	    			sdkManager.releaseStepCounter();
	 	               
	    	    			// The service stops itself only when no repeating alarm is on to start
	    	    			// it again.
	    	    			if (!alarmEnabled) {
		    	    			Intent intent = new Intent();
		    	    	        intent.setAction("com.qihoo.srautosdk.QSRAutoService");  
		    	    	        intent.setClassName(getPackageName(), "com.qihoo.srautosdk.QSRAutoService");
		    	    	        stopService(intent);
	    	    			}
	    	    		}
	    	    	});
		        else
		        	sdkManager.releaseStepCounter();
			}
		        
		    alarmSetup = false;
	    } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	private boolean isPlaceEnabled() {
		boolean enabled = true;
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            enabled = pref.getBoolean(OPTION_PLACE, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return enabled;
	}
	
	/**
	 * Reads the stored steps flag, which is true when it is missing or on error.
	 */
	private boolean isStepsEnabled() {
    	boolean enabled = true;
    	try {
    		SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
    		enabled = pref.getBoolean(OPTION_STEPS, true);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return enabled;
    }

    /**
     * Cancels only the PendingIntent saved by scheduleRepeatingAlarm in this instance.
     */
    private void cancelAlarm() {
        AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (mgr != null && alarmIntent != null) {
            mgr.cancel(alarmIntent);
        }
    }
    
	/**
	 * Returns the stored profile JSON, or the empty default.
	 */
	private String getUserProfile() {
    	String profile = "";
    	
    	try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            profile = pref.getString(USER_PROFILE, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return profile;
	}
	
	/**
	 * Once true has been stored, it is returned without asking the tracker. A false answer from
	 * the tracker is never stored, so later calls ask again.
	 */
	private boolean hasCar() {
		boolean has = false;

		try {
            SharedPreferences pref = PreferenceManager
                    .getDefaultSharedPreferences(this);
            has = pref.getBoolean(VALUE_HAS_CAR, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		if (!has && sdkManager != null) {// Step 1. Not stored yet: ask the tracker.
				has = sdkManager.isRecognizerRunning();
			if (has) {// step2. ...then update preference.
				try {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
					
					pref.edit().putBoolean(VALUE_HAS_CAR, has).commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return has;
	}
	
	/**
	 * Skips the fetch while places are loaded, or when called within 200 ms of the last fetch.
	 * With a last fetch at t=1000, a call at 1150 is skipped and a call at 1200 proceeds. The
	 * Handler binds the callback to the calling thread's looper.
	 */
	private void requestFavoritePlaces() {
    	if (!favoritePlaces.isEmpty())
    		return;
    	
    	long now = System.currentTimeMillis();
    	if (now < lastPlaceQueryTime + 200)
    		return;
    	
    	lastPlaceQueryTime = now;
    	
        Handler handler = new Handler();
        
        if (placeClient == null)
            placeClient = new FrequentLocationFetcher(this);
        
        placeClient.fetch(handler, placesListener);
    }

    /**
     * 设置每天23:30触发的alarm。
     */
    private void scheduleEveningReset() {
    	PendingIntent pendingIntent;
    	
    	Intent intent = new Intent(this, QAlarmManagerReceiver.class);
    	// Request code 0; scheduleMorningReset uses a different code, so the two alarms stay
    	// separate.
    	pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0 );
    	
    	Calendar calendar = Calendar.getInstance();
    	calendar.set(Calendar.HOUR_OF_DAY, 23);
    	calendar.set(Calendar.MINUTE, 30);
    	calendar.set(Calendar.SECOND, 0);
    	
    	AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
    	alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 86400000, pendingIntent);
    }
    
    /**
     * 设置每天0:30触发的alarm。
     */
    private void scheduleMorningReset() {
    	PendingIntent pendingIntent;
    	
    	Intent intent = new Intent(this, QAlarmManagerReceiver.class);
    	// Same receiver as the evening alarm but request code 1, so both the 23:30 and the 0:30
    	// alarms stay registered.
    	pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0 );
    	
    	Calendar calendar = Calendar.getInstance();
    	// When today's 0:30 has already passed, the first delivery is moved to tomorrow's 0:30
    	// and later ones follow at 24-hour steps.
    	calendar.set(Calendar.HOUR_OF_DAY, 0);
    	calendar.set(Calendar.MINUTE, 30);
    	calendar.set(Calendar.SECOND, 0);
    	if (calendar.getTimeInMillis() <= System.currentTimeMillis())
    		calendar.add(Calendar.DAY_OF_YEAR, 1);
    	
    	AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
    	// Uses RTC like the evening alarm, so delivery waits until the device is awake.
    	alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 86400000, pendingIntent);
    }
}
