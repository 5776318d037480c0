package com.bralefen.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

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
    public void anotherUsersVideoLoadsWithItsFollowButtonAndBackLeaves() throws Exception {
        // as a finished live's feed card opens it
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent().putExtra("relateid", "3101")).setup().get();
        View follow = activity.findViewById(com.ixvavan.kuaiya.R.id.golive_follow);
        long end = System.currentTimeMillis() + 15000;
        while (follow.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(View.VISIBLE, follow.getVisibility());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
