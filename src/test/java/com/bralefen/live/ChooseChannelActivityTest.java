/*
 * Opens the channel picker with Music marked as chosen, waits for the channel rows built from the
 * test server's answer, and taps Games. The tap moves the selection, finishes the screen and
 * returns the tapped channel's name under the same extra key the screen was opened with.
 */
package com.bralefen.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ChooseChannelActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // LiveChannelManager is a shared instance, so it is cleared before and after each test;
        // otherwise channels left over from another test would already be in it when the screen
        // asks for channels.
        server = StandInServer.start().useForApp();
        LiveChannelManager.getInstance().clear();
    }

    @After
    public void stopServer() {
        LiveChannelManager.getInstance().clear();
        server.stop();
    }

    @Test
    public void screenListsTheServersChannelsAndReturnsTheTappedOne() throws Exception {
        Intent intent = new Intent().putExtra("selected_channel_key", "Music");
        ActivityController<ChooseChannelActivity> controller =
                Robolectric.buildActivity(ChooseChannelActivity.class, intent).setup();
        ChooseChannelActivity activity = controller.get();
        LinearLayout rows = activity.findViewById(R.id.x7);
        // The rows arrive only after the server's reply is handled on the main looper, so the loop
        // runs that looper until a row appears or 15 s pass.
        long end = System.currentTimeMillis() + 15000;
        while (rows.getChildCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertEquals(3, rows.getChildCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ch1).getVisibility());
        assertEquals("Pick the channel your live fits best", ((TextView) activity.findViewById(R.id.xc)).getText().toString());
        // Row 1 holds Music, the channel named by the intent's extra, so it starts selected; row 2
        // is Games.
        LiveChannelItemView music = (LiveChannelItemView) rows.getChildAt(1);
        assertTrue(music.isSelected());
        LiveChannelItemView games = (LiveChannelItemView) rows.getChildAt(2);
        assertEquals("Games", games.getChannelItem().cname);

        games.performClick();

        assertTrue(games.isSelected());
        assertTrue(!music.isSelected());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        assertEquals("Games", result.getStringExtra("selected_channel_key"));
    }
}
