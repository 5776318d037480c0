package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;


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
public class PrepareLiveActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void goingLiveShowsThePreviewStartsPreparingAndItsCloseButtonLeavesWithTheResult() {
        // as the home screen's "go live" button starts it
        Intent intent = new Intent().putExtra("JUMP_TYPE", "JUMP_LIVE");
        PrepareLiveActivity activity = Robolectric.buildActivity(PrepareLiveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("PrepareLiveFragmentTag"));
        assertTrue(activity.widgetReady);

        // the plugin loader reports its files loaded, so the start button goes on to prepare the
        // live; the live cloud is not reachable here, so preparing ends with its failure message
        TextView start = activity.findViewById(com.ixvavan.kuaiya.R.id.pk);
        start.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertEquals(activity.getString(com.qihoo.qchatkit.R.string.live_starting), start.getText().toString());
        assertEquals(activity.getString(com.ixvavan.kuaiya.R.string.b04), ShadowToast.getTextOfLatestToast());

        activity.findViewById(com.qihoo.qchatkit.R.id.img_close).performClick();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }
}
