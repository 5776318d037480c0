/*
 * Follows one host's go-live through two screens against the StandInServer. Entering a title on
 * the prepare screen and tapping through produces an intent for HardLiveActivity, which the test
 * launches. That screen is expected to report a done task for uid 3001, and the server keeps it
 * under tasksDone. The live screen is then torn down, and a CoverActivity is started with the
 * policy already agreed and its permission prompt granted, until the reward count stored for that
 * uid reaches 1. The order matters: the cover can only count a reward that the server already
 * holds.
 */
package com.bralefen.live.hard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.cover.CoverActivity;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.statistics.Statistics;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The host's live task: going live reports it done, and the app's next start counts it. */
@RunWith(RobolectricTestRunner.class)
public class LiveTaskServerTest {

    /**
     * Started before each test and used by the app's requests; its store is where the reported
     * task is looked up.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        // This uid keys both the store lookup under 3001 and the reward preference
        // task_reward_num_3001.
        PreferenceManagerLite.setString("uid", "3001");
    }

    /** The cover's start leaves the statistics id, which a new process would not have. */
    @After
    public void tearDown() {
        server.stop();
        Statistics.statisticsId = "";
    }

    /**
     * Polls for up to 15 s, advancing the paused main looper's clock by 100 ms each round so
     * delayed posts come due, and sleeping 5 ms so network threads can answer; on timeout it
     * returns quietly and the assertions that follow fail.
     */
    private static void idleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    @Test
    public void goingLiveIsReportedAsATaskDoneAndTheNextStartCountsIt() throws Exception {
        // Set before openFromHome builds the screen, so the value is in place when the screen
        // starts.
        PreferenceManagerLite.setString("prepare_default_share", "empty");
        PrepareLiveActivity prepare = PrepareLiveActivityTest.openFromHome();
        ((EditText) prepare.findViewById(com.ixvavan.kuaiya.R.id.ag8)).setText("Evening songs");
        prepare.findViewById(com.ixvavan.kuaiya.R.id.pk).performClick();
        // A one-slot array lets the lambda keep the intent; getNextStartedActivity removes each
        // intent it returns, so intents for other screens are read and dropped until the one for
        // HardLiveActivity appears.
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            Intent next = shadowOf(prepare).getNextStartedActivity();
            if (next != null && HardLiveActivity.class.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        ActivityController<HardLiveActivity> live = Robolectric.buildActivity(HardLiveActivity.class, started[0]).setup();
        // The wait is on the server's store rather than the screen, because the report is sent
        // after setup has returned.
        idleUntil(() -> server.store().find("tasksDone", "3001") != null);

        // the live screen reports the go-live task (31) with its room
        String liveId = started[0].getStringExtra("SN").substring("stream_".length());
        JsonObject task = server.store().find("tasksDone", "3001").getAsJsonArray("tasks").get(0).getAsJsonObject();
        assertEquals("31", task.get("taskid").getAsString());
        assertEquals("{\"roomid\":" + liveId + "}", task.get("ext").getAsString());
        live.pause().stop().destroy();

        // the next start (the user agreed to the policy before) reads the rewards waiting
        PrivatePolicyManager.setAgreed(true);
        ActivityController<CoverActivity> cover = Robolectric.buildActivity(CoverActivity.class).setup();
        // The cover may ask for permissions; if no request comes within 15 s, the if below is
        // skipped.
        idleUntil(() -> shadowOf(cover.get()).getLastRequestedPermission() != null);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(cover.get()).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(cover.get().getApplication()).grantPermissions(asked.requestedPermissions);
            // Each requested permission is reported as granted, in the order it was asked, so the
            // cover carries on as if the user allowed all of them.
            int[] granted = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(granted, android.content.pm.PackageManager.PERMISSION_GRANTED);
            cover.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        idleUntil(() -> PreferenceManagerLite.getInt("task_reward_num_3001", 0) == 1);
        assertEquals(1, PreferenceManagerLite.getInt("task_reward_num_3001", 0));
        cover.pause().stop().destroy();
    }
}
