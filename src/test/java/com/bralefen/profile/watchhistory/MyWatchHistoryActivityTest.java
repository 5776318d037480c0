/*
 * Tests the watch-history screen reached from the Me tab. setUp starts a local server that the app
 * uses and signs in a user, and tearDown stops it, so each test gets its own server store. Each
 * test first saves one WatchHistoryBean through the WatchHistoryManager singleton and then builds
 * the activity from the intent that MeTab.tap returns for the history row. Results of the server
 * lookup reach the screen asynchronously. Both tests therefore poll the main looper with a 15
 * second limit before asserting. One test checks the listed row, the top bar and the row's click;
 * the other checks the empty state.
 */
package com.bralefen.profile.watchhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.profile.watchhistory.helper.WatchHistoryBean;
import com.bralefen.profile.watchhistory.helper.WatchHistoryManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * Watch history, from the Me tab: a watched anchor, looked up on the server, is listed; a live one's row opens the live;
 * an anchor the server no longer knows leaves the history empty.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWatchHistoryActivityTest {

    /**
     * Started fresh in each setUp and stopped in tearDown, so stored data never carries from one
     * test into the next.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheWatchedAnchorAndOpensTheirLive() throws InterruptedException {
        // The saved record carries no anchor name, so the "Anchor A" that the loop below looks for
        // can only come from the screen's lookup of anchor 2001.
        WatchHistoryBean watched = new WatchHistoryBean();
        watched.liveid = "1001";
        watched.anchoruserid = "2001";
        watched.livetitle = "Evening songs";
        watched.time = System.currentTimeMillis();
        // Saved before the activity is built, so the screen's first load already finds it.
        WatchHistoryManager.getInstance().save(watched);

        // the signed-in user's Me tab, its watch history row
        Intent opened = MeTab.tap(R.id.bz2);
        assertEquals(MyWatchHistoryActivity.class.getName(), opened.getComponent().getClassName());
        MyWatchHistoryActivity activity = Robolectric.buildActivity(MyWatchHistoryActivity.class, opened).setup().get();
        ListView list = activity.findViewById(R.id.watch_history_list);
        View row = null;
        // Each pass idles the main looper to run posted callbacks and makes the ListView lay out
        // its adapter rows, then scans the rows for the anchor's name. If the 15 seconds run out,
        // row stays null and the click below fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (row == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getChildCount() && row == null; i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.eaw);
                row = name != null && "Anchor A".equals(name.getText().toString()) ? list.getChildAt(i) : null;
            }
            // Yields time to background work whose results are posted to the main looper.
            Thread.sleep(10);
        }
        TopBarView topBar = activity.findViewById(R.id.cek);
        // The screen's title must equal the label of the Me tab row that opened it.
        assertEquals(MeTab.label(R.id.bz2), topBar.titleView.getText().toString());
        assertTrue(topBar.rightButton.isEnabled());
        // the delete button shows, and the bar leaves the pages below it their room
        assertTrue(topBar.rightButton.isShown());
        assertTrue(activity.findViewById(R.id.do2).getHeight() > topBar.getHeight());

        // Clicking this view inside the found row must start an intent whose "playtid" is the
        // saved liveid 1001.
        row.findViewById(R.id.bmw).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("1001", started.getStringExtra("playtid"));
    }

    @Test
    public void anAnchorTheServerNoLongerKnowsLeavesTheHistoryEmpty() throws InterruptedException {
        WatchHistoryBean watched = new WatchHistoryBean();
        watched.liveid = "1009";
        watched.anchoruserid = "2999";
        watched.livetitle = "Gone";
        watched.time = System.currentTimeMillis();
        WatchHistoryManager.getInstance().save(watched);

        MyWatchHistoryActivity activity = Robolectric.buildActivity(MyWatchHistoryActivity.class, MeTab.tap(R.id.bz2)).setup().get();
        ViewEmpty empty = activity.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        long end = System.currentTimeMillis() + 15000;
        // Waits until the empty view shows, for at most 15 seconds; the assertions below fail if
        // it never does.
        while (!empty.isShown() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // the page says there is no history, instead of loading on
        assertEquals("You have not watched any live streams yet", PrepareLiveActivityTest.shown(empty.textView).getText().toString());
        // The loading view must be hidden once the empty state shows.
        assertEquals(View.GONE, activity.findViewById(com.qihoo.qchatkit.R.id.loading_view).getVisibility());
        TopBarView topBar = activity.findViewById(R.id.cek);
        // With no rows listed, the top bar's right button is disabled; in the first test, with a
        // row listed, it is enabled.
        assertFalse(topBar.rightButton.isEnabled());
    }
}
