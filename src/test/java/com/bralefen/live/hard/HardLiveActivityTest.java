package com.bralefen.live.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bralefen.live.LiveFragment;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.finish.LiveFinishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HardLiveActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    @Test
    public void theHostGoesLiveOnTheScheduledSessionAndClosingTheLiveStopsIt() throws Exception {
        // a host who turned sharing off names the live on the go-live screen and taps its start
        // button: the live cloud schedules a push session, and the live screen starts with its sn
        PreferenceManagerLite.setString("prepare_default_share", "empty");
        PrepareLiveActivity prepare = PrepareLiveActivityTest.openFromHome();
        ((EditText) prepare.findViewById(com.ixvavan.kuaiya.R.id.ag8)).setText("Evening songs");
        prepare.findViewById(com.ixvavan.kuaiya.R.id.pk).performClick();
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(prepare).getNextStartedActivity()) != null);
        assertEquals(HardLiveActivity.class.getName(), started[0].getComponent().getClassName());
        HardLiveActivity activity = Robolectric.buildActivity(HardLiveActivity.class, started[0]).setup().get();
        String sn = started[0].getStringExtra("SN");
        String liveId = sn.substring("stream_".length());
        idleUntil(() -> activity.isFinishing() || ((LiveFragment) activity.getSupportFragmentManager()
                .findFragmentById(com.qihoo.qchatkit.R.id.rl_main)).isLiving());
        assertFalse(activity.isFinishing());
        JsonObject live = server.store().find("lives", liveId);
        assertNotNull(live);
        assertEquals("Evening songs", live.get("title").getAsString());

        // closing the live and confirming in its quit sheet ends it on the server and leaves the screen
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(com.ixvavan.kuaiya.R.id.sv).performClick();
        idleUntil(() -> server.store().find("lives", liveId) == null && activity.isFinishing());
        assertNull(server.store().find("lives", liveId));
        assertTrue(activity.isFinishing());
    }

    private HardLiveActivity goLive(Class<? extends HardLiveActivity> screen) throws Exception {
        // an sn the live cloud did not schedule: the publisher cannot connect
        Intent intent = new Intent().putExtra("SN", "sn-1").putExtra("CONTENTS", "Evening songs")
                .putExtra("IS_CAN_RECORD", true).putExtra("is_outside", false);
        HardLiveActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        idleUntil(activity::isFinishing);
        return activity;
    }

    @Test
    public void aLiveThatCannotReachTheLiveCloudEndsOnTheFinishScreen() throws Exception {
        HardLiveActivity portrait = goLive(HardLiveActivity.class);
        assertTrue(portrait.isFinishing());
        assertEquals(portrait.getString(com.ixvavan.kuaiya.R.string.b01), ShadowToast.getTextOfLatestToast());
        Intent finish = shadowOf(portrait).getNextStartedActivity();
        assertEquals(LiveFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(finish.hasExtra("info"));

        HardLiveActivity land = goLive(HardLiveLandActivity.class);
        assertEquals(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL, land.layoutManager.getLayoutType());
        assertTrue(land.isFinishing());
        HardLiveActivity reverse = goLive(HardLiveReverseLandActivity.class);
        assertEquals(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL, reverse.layoutManager.getLayoutType());
        assertTrue(reverse.isFinishing());
    }
}
