/*
 * Tests the service that answers favourite places, counts steps, reports recognised activities and
 * schedules a daily alarm, all driven under Robolectric. Each test starts the StandInServer as the
 * app's endpoint, starts QSRAutoService with intents from startIntent, and reads the results from
 * the broadcasts the application sent. Much of the SDK keeps static singletons and flags. tearDown
 * therefore destroys the service, stops step counting and the recogniser, and resets those
 * statics, so the next test's application builds them afresh.
 */
package com.qihoo.srautosdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Parcelable;

import com.google.gson.JsonParser;
import com.norbelix.mobile.lbs.location.cell.DeviceUtils2;
import com.google.gson.JsonObject;
import com.qihoo.activityrecog.ActivityRecognizer;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import standin.server.StandInServer;

/** The scene SDK's service: favourite places from the location server stand-in, the day's steps from the step sensor, recognised activities through the scene server, its daily alarm. */
@RunWith(RobolectricTestRunner.class)
public class QSRAutoServiceTest {

    /**
     * Started anew for each test in setUp and stopped last in tearDown, after the service that
     * talks to it is destroyed.
     */
    private StandInServer server;
    private Application app;
    /**
     * Stays null until a test builds the service, which is why tearDown checks it before
     * destroying.
     */
    private ServiceController<QSRAutoService> service;
    /**
     * The default zone is captured when the test instance is created, so tearDown can undo the
     * recogniser test's change to the default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        if (service != null) {
            service.destroy();
        }
        // These calls run while the tracker singleton still exists, because the loop below drops
        // it.
        SRAutoTracker.getInstance(app).releaseStepCounter();
        SRAutoTracker.getInstance(app).setRecognizerEnabled(false);
        // ActivityRecognizer keeps a static "initialized" flag. Setting it back to false lets the
        // next test initialise the recogniser again.
        Field recognizerReady = ActivityRecognizer.class.getDeclaredField("initialized");
        recognizerReady.setAccessible(true);
        recognizerReady.set(null, false);
        // the SDK's singletons belong to this test's application: a fresh process would not have them
        for (Class<?> c : new Class<?>[]{SRAutoTracker.class, StepCounter.class, SettingManager.class, StepStore.class, QSRAutoHistory.class}) {
            // Each listed class keeps its singleton in a static field named "instance". Nulling it
            // makes the next getInstance build a new one for the next application.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server.stop();
    }

    /**
     * Every start carries the key and secret that the tests store under "lbsKeys". A null action
     * gives an option-only start.
     */
    private Intent startIntent(String action) {
        Intent intent = new Intent(app, QSRAutoService.class).setAction(action);
        intent.putExtra(QSRAutoService.CONFIG_API_KEY, "lbs-key");
        intent.putExtra(QSRAutoService.CONFIG_APP_SECRET, "lbs-secret");
        return intent;
    }

    /**
     * Keeps the application's broadcasts in the order they were sent, so the last element is the
     * newest.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }

    @Test
    public void askedForFavouritePlacesTheServiceAnswersThoseTheLocationServerKeepsForTheDevice() throws Exception {
        // The stored secret matches the one startIntent sends with the key.
        server.store().put("lbsKeys", "lbs-key", JsonParser.parseString("{\"secret\":\"lbs-secret\"}").getAsJsonObject());
        // The record is keyed by the id from DeviceUtils2.getVerifyId and holds one place: a
        // COMPANY category, a score of 0.9, and a centre given as "lat,lng".
        server.store().put("frequentPlaces", DeviceUtils2.getVerifyId(app), JsonParser.parseString(
                "{\"list\":[{\"center\":\"39.98,116.30\",\"name\":\"Office tower\",\"city\":\"Beijing\","
                        + "\"aoi_addr\":\"Tower A\",\"last_date\":\"20261201\",\"poi_cate\":\"COMPANY\",\"score\":0.9}]}").getAsJsonObject());

        service = Robolectric.buildService(QSRAutoService.class, startIntent(QSRAutoService.REQUEST_FAVORITE_PLACE)).create().startCommand(0, 1);
        // Polls for up to 15 s of wall time. Each round advances the main looper 100 ms and
        // repeats the request with start id 2, until a response carries at least one place.
        long end = System.currentTimeMillis() + 15000;
        QFavoritePlace[] places = new QFavoritePlace[0];
        while (places.length == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            service.withIntent(startIntent(QSRAutoService.REQUEST_FAVORITE_PLACE)).startCommand(0, 2);
            List<Intent> answers = broadcasts(QSRAutoService.FAVORITE_PLACE_RESPONSE);
            // Reads the newest response, or an empty array if none has arrived.
            // getParcelableArrayExtra returns Parcelable[], so arraycopy moves the elements into a
            // QFavoritePlace[] and checks each element's type.
            Parcelable[] last = answers.isEmpty() ? new Parcelable[0] : answers.get(answers.size() - 1).getParcelableArrayExtra(QSRAutoService.FAVORITE_PLACE);
            places = new QFavoritePlace[last.length];
            System.arraycopy(last, 0, places, 0, last.length);
        }

        assertEquals(1, places.length);
        assertEquals("Office tower", places[0].getName());
        // The COMPANY category comes back as the office type, and the score of 0.9 comes back as a
        // confidence of 90.
        assertEquals(QUserPlace.kPlaceOffice, places[0].getPlace().getType());
        assertEquals(90, places[0].getPlace().getConfidence());
        // The latitude is the first number of the centre "39.98,116.30".
        assertEquals(39.98, places[0].getPlace().getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void stepsFromTheStepSensorReachTheServicesListenersAsTheDaysCount() throws Exception {
        // The feature flag and the sensor must exist before the service starts, because the
        // service sets up step counting on start.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER, true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER));

        service = Robolectric.buildService(QSRAutoService.class, startIntent(null).putExtra(QSRAutoService.OPTION_STEPS, true)).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        // The loop only sleeps and never idles the looper, so it waits up to 10 s for another
        // thread to register the listener.
        while (shadowSensors.getListeners().isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(shadowSensors.getListeners().isEmpty());

        // These are cumulative counter values, the way a step counter reports them.
        long[] readings = {1000, 1200};
        for (long reading : readings) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)).setValues(new float[]{reading}).build());
            // After each event the main looper runs 3 s ahead, so any delayed update broadcast
            // gets sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }

        List<Intent> updates = broadcasts(QSRAutoService.STEPS_UPDATE);
        assertTrue(updates.size() >= 1);
        long last = updates.get(updates.size() - 1).getLongExtra(QSRAutoService.STEPS_NUM, -1);
        // With two or more updates, the last two differ by 1200 - 1000 = 200. With a single
        // update, before is 0, so that one count must itself be 200.
        long before = updates.size() > 1 ? updates.get(updates.size() - 2).getLongExtra(QSRAutoService.STEPS_NUM, -1) : 0;
        assertEquals(200, last - before);
    }

    @Test
    public void withTheRecogniserOnAnActivityIsReportedToTheSceneServerAndBroadcast() throws Exception {
        server.store().put("lbsKeys", "lbs-key", JsonParser.parseString("{\"secret\":\"lbs-secret\"}").getAsJsonObject());
        SensorManager sensors = app.getSystemService(SensorManager.class);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // from 5:00 to 10:00 local time the service first reports the user awake: this test's day is at local noon
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - ZonedDateTime.now(ZoneOffset.UTC).getHour())));
        service = Robolectric.buildService(QSRAutoService.class, startIntent(null).putExtra(QSRAutoService.OPTION_GPS, true)).create().startCommand(0, 1);

        // samples every 200 ms until the recogniser's 5 s window (on the wall clock) closes; the reporter sends
        // its activity 3.5 s later (on the main looper), and the scene server's answer comes back as the activity
        Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Each round sends one flat accelerometer sample. It then sleeps 200 ms of wall time for
        // the recogniser's window and idles the looper 500 ms for the reporter's delay, for up to
        // 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (broadcasts(QSRAutoService.ACTIVITY_UPDATE).isEmpty() && System.currentTimeMillis() < end) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, 9.8f}).build());
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        // The first stored scene record has id "1". It must carry the started key, and the
        // broadcast activity must have the same type 0 as the reported action.
        JsonObject record = server.store().find("sceneRecords", "1");
        assertEquals("lbs-key", record.get("apikey").getAsString());
        assertEquals(0, record.get("action").getAsInt());
        QMotionActivity activity = broadcasts(QSRAutoService.ACTIVITY_UPDATE).get(0).getParcelableExtra(QSRAutoService.ACTIVITY_STATE);
        assertEquals(0, activity.getType());

        // told gps off, the service stops the recogniser, and with it its timeout timer's thread
        List<Thread> timers = new ArrayList<>();
        // Threads are collected while gps is still on. The assertion below requires at least one
        // thread whose name ends with that suffix.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().endsWith("com.qihoo.activityrecog.a")) {
                timers.add(t);
            }
        }
        assertFalse(timers.isEmpty());
        // The service is sent the same start with OPTION_GPS false, as start id 2.
        service.withIntent(startIntent(null).putExtra(QSRAutoService.OPTION_GPS, false)).startCommand(0, 2);
        for (Thread t : timers) {
            // Each collected thread gets up to 5 s to end before it is checked.
            t.join(5000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void theDailyAlarmStartsTheServiceForAnAlarmRun() throws Exception {
        // The service is only created and never sent a start, so the daily alarm must already be
        // scheduled by create.
        service = Robolectric.buildService(QSRAutoService.class, startIntent(null)).create();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm daily = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The daily alarm is the one with an interval of 24 × 3600 × 1000 = 86,400,000 ms. If
            // several alarms match, the last one wins.
            if (alarm.getIntervalMs() == 24 * 3600 * 1000L) {
                daily = alarm;
            }
        }
        // its broadcast goes to the scene SDK's alarm receiver (QAlarmManagerReceiver)
        assertEquals(QAlarmManagerReceiver.class.getName(), shadowOf(daily.operation).getSavedIntent().getComponent().getClassName());
        shadowOf(alarms).fireAlarm(daily);
        // Firing only sends the broadcast. Idling the main looper lets the receiver run and start
        // the service.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(QSRAutoService.class.getName(), started.getComponent().getClassName());
        // The started intent must carry ALARM_SETUP as true, which tells an alarm run apart from a
        // normal start.
        assertTrue(started.getBooleanExtra(QSRAutoService.ALARM_SETUP, false));
    }
}
