/*
 * Opens the hot-news screen with a live_id extra against a StandInServer and waits until its list
 * holds two rows. It then lays the list out, checks the order of the two news texts, and taps the
 * first row to check that the "already in this live room" toast appears.
 */
package com.bralefen.knightgroup.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The knight groups' news from the server, newest first; news of the room it came from is not entered again. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupHotNewsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Paired with stop() in tearDown, so each test starts and ends its own server.
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheNewsAndKeepsOutOfTheRoomItCameFrom() throws InterruptedException {
        // The final assertion expects a tap on the first news row to be refused with the
        // already-in-room toast when the screen was opened from room 1001.
        Intent intent = new Intent().putExtra("live_id", "1001");
        KnightGroupHotNewsActivity activity = Robolectric.buildActivity(KnightGroupHotNewsActivity.class, intent).setup().get();
        KnightGroupBaseRecyclerViewWrapper<?, ?> wrapper = activity.findViewById(R.id.U0);
        RecyclerView list = wrapper.getRecyclerView();
        // Rows arrive asynchronously, so the loop drains queued main-looper tasks and polls every
        // 10 ms. After 15 seconds it falls through without asserting, and the checks below then
        // fail.
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getItemCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // RecyclerView only creates child views on layout, so without this getChildAt(0) would be
        // null. Zero specs are UNSPECIFIED, and layout then gives the list a 1080 by 1920 box.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_content);
        assertEquals("Night Riders welcomed a new knight", first.getText().toString());
        assertEquals("Night Riders reached level 3",
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_content)).getText().toString());

        // performClick runs synchronously, so the toast is already recorded when it is read.
        list.getChildAt(0).performClick();
        assertEquals("You are already in this live room", ShadowToast.getTextOfLatestToast());
    }
}
