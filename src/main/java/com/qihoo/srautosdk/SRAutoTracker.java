package com.qihoo.srautosdk;

import android.content.Context;
import android.util.Log;

import com.qihoo.activityrecog.ActivityRecognizer;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The scene SDK's tracker behind QSRAutoService: it counts the user's steps (StepCounter, whose
 * sensor it starts and releases), keeps the current activity and the favourite places (the place
 * server's and those learned from the history's visits), and tells its listeners of steps,
 * activities and places. While the recogniser is on, ActivityRecognizer's activities reach the
 * listeners, and each new one goes through ActivityReporter to the scene server, whose answer (the
 * activity as it judges it, and where) the listeners then hear as the current activity.
 */
class SRAutoTracker {

    public interface TrackerListener {
        void onStepsUpdated(long steps);

        void onActivityUpdated(QMotionActivity activity, int pitchAngle, int rollAngle);

        void onActivitiesUpdated(List<QMotionActivity> activities);

        void onPlaceEntered(QUserPlace place);

        void onPlaceExited(QUserPlace place);
    }

    /** Within this distance of a favourite place the user is taken to be at it. */
    private static final double AT_PLACE_RADIUS = 300;

    private static SRAutoTracker instance;

    private final Context context;
    private final StepCounter stepCounter;
    private final List<TrackerListener> listeners = new CopyOnWriteArrayList<TrackerListener>();
    private List<QFavoritePlace> favoritePlaces = new ArrayList<QFavoritePlace>();
    private QMotionActivity currentActivity;
    private boolean reporterEnabled = true;
    private boolean recognizerEnabled = false;
    private boolean placeEnabled = true;
    private boolean categoryCheckEnabled = true;
    private int confidenceThreshold = 60;
    private ActivityRecognizer recognizer;
    private ActivityReporter reporter;
    private int reportedType = -1;

    private SRAutoTracker(Context context) {
        this.context = context;
        stepCounter = StepCounter.getInstance(context);
        stepCounter.startReporting(new StepCounter.StepListener() {
            @Override
            public void onStepsChanged(long steps) {
                for (TrackerListener listener : listeners) {
                    listener.onStepsUpdated(steps);
                }
            }
        });
    }

    /** The first call (on a looper thread: the step counter reports on it) makes the tracker. */
    public static synchronized SRAutoTracker getInstance(Context context) {
        if (instance == null) {
            instance = new SRAutoTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(TrackerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TrackerListener listener) {
        listeners.remove(listener);
    }

    public void logMessage(String message) {
        Log.i("SRAutoTracker", message);
    }

    /** Starts the step sensor; it calls back after each reading (null: it keeps running). */
    public void setShutdownCallback(QSRAutoService.ShutdownCallback callback) {
        stepCounter.startSensor(callback);
    }

    public void releaseStepCounter() {
        stepCounter.stopSensor();
    }

    /** Steps are reported at most once per this many ms. */
    public void resetStepsAt(long delayMillis) {
        stepCounter.setPollInterval(delayMillis);
    }

    /** In step-tracking mode the sensor keeps each day's counts in the step store. */
    public void setStepTracking(boolean enabled) {
        stepCounter.setDebugMode(enabled);
    }

    public void setReporterEnabled(boolean enabled) {
        reporterEnabled = enabled;
        if (reporter != null) {
            reporter.setEnabled(enabled);
        }
    }

    /** On: starts the recogniser and the reporter (on a looper thread: the reporter answers on it); off: stops them. */
    public void setRecognizerEnabled(boolean enabled) {
        recognizerEnabled = enabled;
        if (enabled && recognizer == null) {
            reporter = new ActivityReporter(context);
            reporter.setEnabled(reporterEnabled);
            reporter.start();
            reportedType = -1;
            recognizer = ActivityRecognizer.getInstance(context);
            recognizer.setLocationActive(true);
            recognizer.startRecognition(new ActivityRecognizer.ActivityListener() {
                @Override
                public void onActivities(List<QMotionActivity> activities) {
                    onRecognized(activities);
                }
            });
        } else if (!enabled && recognizer != null) {
            recognizer.stop();
            recognizer.setLocationActive(false);
            reporter.stop();
            recognizer = null;
            reporter = null;
        }
    }

    private void onRecognized(List<QMotionActivity> activities) {
        for (TrackerListener listener : listeners) {
            listener.onActivitiesUpdated(activities);
        }
        final ActivityRecognizer recognizer = this.recognizer;
        final ActivityReporter reporter = this.reporter;
        QMotionActivity current = activities.isEmpty() ? null : activities.get(0);
        if (current == null || reporter == null || current.getType() == reportedType) {
            return;
        }
        reportedType = current.getType();
        JSONArray bluetooth = new JSONArray();
        JSONObject connected = recognizer.getBluetoothJson();
        if (connected != null) {
            bluetooth.put(connected);
        }
        reporter.reportDelayed(current, "", bluetooth, recognizer.getPairedCarName(), connected, null,
                new SrAutoClient.ResultCallback() {
                    @Override
                    public void onResult(final QDetectedResult result, final QHLocation location, int aoiTypeCode,
                                         String indoorLocation, String indoorPoi, String indoorScene, String apCategory) {
                        reporter.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                QMotionActivity activity = (QMotionActivity) result;
                                if (location != null) {
                                    activity.setLocation(location);
                                }
                                float[] orientation = new float[3];
                                recognizer.computeOrientation(orientation);
                                for (TrackerListener listener : listeners) {
                                    listener.onActivityUpdated(activity, (int) Math.toDegrees(orientation[1]),
                                            (int) Math.toDegrees(orientation[2]));
                                }
                            }
                        });
                    }
                });
    }

    public boolean isRecognizerRunning() {
        return recognizerEnabled;
    }

    public void setFeatureEnabled(boolean enabled) {
        placeEnabled = enabled;
    }

    public void setCategoryCheckEnabled(boolean enabled) {
        categoryCheckEnabled = enabled;
    }

    public void setConfidenceThreshold(int confidence) {
        confidenceThreshold = confidence;
    }

    public void recordActivity(QMotionActivity activity) {
        currentActivity = activity;
    }

    public void setFavoritePlaces(List<QFavoritePlace> places) {
        favoritePlaces = new ArrayList<QFavoritePlace>(places);
    }

    /**
     * The place server's favourite places, followed by those learned from the history's visits
     * that are none of them.
     */
    public List<QFavoritePlace> mergeFavoritePlaces() {
        List<QFavoritePlace> merged = new ArrayList<QFavoritePlace>(favoritePlaces);
        List<QFavoritePlace> learned = PlaceUtils.findFavoritePlaces(QSRAutoHistory.getInstance(context).getPlaces());
        for (QFavoritePlace place : learned) {
            boolean known = false;
            for (QFavoritePlace saved : favoritePlaces) {
                known |= PlaceUtils.isSamePlace(saved.getPlace(), place.getPlace())
                        || PlaceUtils.isWithinDistance(saved.getPlace().getLocation(), AT_PLACE_RADIUS, place.getPlace().getLocation());
            }
            if (!known) {
                merged.add(place);
            }
        }
        return merged;
    }

    /** The type of the favourite place that the current activity is at, else unknown. */
    public int getPlaceType() {
        if (currentActivity != null && currentActivity.getLocation() != null) {
            for (QFavoritePlace place : mergeFavoritePlaces()) {
                if (PlaceUtils.isWithinDistance(place.getPlace().getLocation(), AT_PLACE_RADIUS, currentActivity.getLocation())) {
                    return place.getPlace().getType();
                }
            }
        }
        return QUserPlace.kPlaceUnknown;
    }
}
