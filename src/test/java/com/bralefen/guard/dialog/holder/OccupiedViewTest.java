/*
 * Checks the guard's expedition list against the app's server: the test signs in user 3001, builds
 * the view for two ids, waits until the list has loaded four rows, then lays the list out to read
 * its headers and items. Tapping the first other-room row must start an activity whose extras name
 * that row's user and live.
 */
package com.bralefen.guard.dialog.holder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.guard.dialog.view.OccupiedItemView;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The guard's expeditions from the server stand-in: this room's and the others', and a tap on one opening that room. */
@RunWith(RobolectricTestRunner.class)
public class OccupiedViewTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // A fresh server per test, used for the app's requests and stopped in tearDown, so no data
        // carries over between tests.
        server = StandInServer.start().useForApp();
        // The signed-in user is set through both the uid preference and the token; the view below
        // gets the same uid as its second id.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOwnersExpeditionsAreListedAndOneOpensItsRoom() throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OccupiedView view = new OccupiedView(activity, "2001", "3001");
        activity.setContentView(view);
        RecyclerView list = view.findViewById(com.ixvavan.kuaiya.R.id.d1);
        // Polls for up to 15 seconds. Each pass idles the main looper so results posted to it run,
        // then sleeps so background work can progress. Four items are awaited: header, this room's
        // row, header, other room's row.
        long end = System.currentTimeMillis() + 15000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() < 4) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // RecyclerView creates child views only during layout, so without measure and layout
        // getChildAt would return null; 1080 by 1800 leaves room for all four rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        assertEquals("当前直播间远征", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("其他直播间远征", ((TextView) list.getChildAt(2)).getText().toString());
        assertTrue(list.getChildAt(3) instanceof OccupiedItemView);

        list.getChildAt(3).performClick();
        // Robolectric records the intent the click started; nothing is actually launched.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The row at index 3 belongs to user 2002's live 1002.
        assertEquals("2002", opened.getStringExtra("userid"));
        assertEquals("1002", opened.getStringExtra("playtid"));
    }
}
