package com.bralefen.live.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralefen.live.layout.LiveLayoutManager;
import com.ixvavan.kuaiya.finish.LiveFinishActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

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

    private HardLiveActivity goLive(Class<? extends HardLiveActivity> screen) throws Exception {
        // the extras the preview screen gives when the host starts
        Intent intent = new Intent().putExtra("SN", "sn-1").putExtra("CONTENTS", "Evening songs")
                .putExtra("IS_CAN_RECORD", true).putExtra("is_outside", false);
        HardLiveActivity activity = Robolectric.buildActivity(screen, intent).setup().get();
        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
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
