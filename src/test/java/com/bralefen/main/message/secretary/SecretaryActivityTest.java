/*
 * Tests SecretaryActivity's list for user 1001, starting each test with the push table empty.
 * Followers are saved through PushFollowerManager and notices are written with DbManager before
 * the activity is built. The times helper then polls the list adapter until the background load
 * has shown enough messages. One test posts a follower on the main event bus to check that a live
 * push goes on top. The other long-presses a notice row through the root view and checks that a
 * dialog shows and no screen starts.
 */
package com.bralefen.main.message.secretary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.PushFollowerManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.views.common.ViewItemState;
import com.ixvavan.kuaiya.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** The secretary list: stored followers and notices newest first, live pushes put on top. */
@RunWith(RobolectricTestRunner.class)
public class SecretaryActivityTest {

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The uid must equal the notices' selfId, 1001, for them to be loaded as this user's.
        PreferenceManagerLite.setString("uid", "1001");
        MessageUtils.init();
        // the store outlives a test (one database per process): start empty
        DbManager.getInstance().execNonQuery("DELETE FROM \"PushNotificationBean\"");
    }

    private static PushFollowerBean follower(String trace, long time) {
        PushFollowerBean bean = new PushFollowerBean();
        bean.mTraceid = trace;
        // Only the trace id and time vary between the followers the tests build; their type is
        // always 1.
        bean.mType = 1;
        bean.mTime = time;
        return bean;
    }

    /** The times of the listed messages, top first, once the background load has shown at least n. */
    private static String times(ListAdapter adapter, int n) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The text is rebuilt on every pass, so each pass reports the list as it is now, not
            // an accumulation.
            out.setLength(0);
            int rows = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Only BasePushMessage items count, and their mTime values are joined with commas
                // top first. For example, followers at 100 and 300 plus a notice at 200 give
                // "300,200,100".
                if (adapter.getItem(i) instanceof BasePushMessage) {
                    out.append(rows++ == 0 ? "" : ",").append(((BasePushMessage) adapter.getItem(i)).mTime);
                }
            }
            if (rows >= n || System.currentTimeMillis() > end) {
                return out.toString();
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void storedMessagesListNewestFirstAndAPushGoesOnTop() throws Exception {
        // Followers and a notice are stored with interleaved times. The expected order proves the
        // two kinds are merged by time, not listed kind by kind.
        PushFollowerManager.getInstance().saveFollowers(Arrays.asList(follower("f1", 100), follower("f2", 300)), true);
        PushNotificationBean notice = new PushNotificationBean();
        notice.selfId = "1001";
        notice.mType = 233;
        notice.mTime = 200;
        DbManager.getInstance().getDbUtils().replace(notice);

        SecretaryActivity activity = Robolectric.buildActivity(SecretaryActivity.class).setup().get();
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.bv7)).getAdapter();
        assertEquals("300,200,100", times(adapter, 3));
        // Once loaded, the page's state view is back to normal.
        assertEquals(ViewItemState.STATE_NORMAL, ((ViewItemState) activity.findViewById(R.id.eqd)).getViewState());

        // A follower posted on the main bus after the load must go above the stored messages,
        // giving 400 first.
        EventBusManager.getInstance().getMainBus().post(follower("f3", 400));
        assertEquals("400,300,200,100", times(adapter, 4));
    }

    @Test
    public void aLongPressedNoticeAsksToDeleteItAndStaysOnTheList() throws Exception {
        PushNotificationBean notice = new PushNotificationBean();
        notice.selfId = "1001";
        notice.mType = 233;
        notice.mTime = 900;
        notice.type = 3;
        notice.relateid = "f9";
        notice.content = "Ann liked your post";
        notice.authorJson = "{\"uid\":\"2001\",\"nickname\":\"Ann\"}";
        DbManager.getInstance().getDbUtils().replace(notice);

        SecretaryActivity activity = Robolectric.buildActivity(SecretaryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.bv7);
        // Waits until the notice is listed; the 100 ms idle that follows lets the ListView lay out
        // its rows.
        times(list.getAdapter(), 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = null;
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            // Child i of the list shows adapter position getFirstVisiblePosition() + i, so this
            // finds the first laid-out notice row.
            if (list.getAdapter().getItem(list.getFirstVisiblePosition() + i) instanceof PushNotificationBean) {
                row = list.getChildAt(i);
            }
        }
        assertTrue(row != null && row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);

        // a finger holds the row past the long-press time, then lifts
        int[] at = new int[2];
        // The events go to the root view, whose coordinates are window coordinates, so the row's
        // centre is taken from its location in the window.
        row.getLocationInWindow(at);
        float x = at[0] + row.getWidth() / 2f;
        float y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the long-press timeout plus 200 ms lets the long press fire while the finger
        // is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        row.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // the delete question shows, and the page stays: the notice's post is not opened
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked != null && asked.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
