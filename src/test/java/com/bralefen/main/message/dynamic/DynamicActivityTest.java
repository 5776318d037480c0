/*
 * Tests the interactions page, DynamicActivity, with user 1077 signed in and the push store
 * emptied before each test. Pushes built as JSON go through PushMessage.processMessage, the same
 * entry a received push takes. The tests then wait on PushDataManager's unread counts before
 * building the page. The rows helper switches the ViewPager to a tab, finds that tab's fragment
 * and renders its adapter's push rows as text until enough are listed. One test also long-presses
 * a praise row and checks that a dialog shows while no screen is started.
 */
package com.bralefen.main.message.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.env.AppEnvLite;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.PushMessage;
import com.bralefen.push.bean.BasePushMessage;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;


/** The interactions page: praises, forwards and comments of the user's feeds, as pushed to the app, on their tabs. */
@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest {

    private ActivityController<DynamicActivity> page;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The uid is 1077 because every push built below has userid and author uid 1077.
        PreferenceManagerLite.setString("uid", "1077");
        MessageUtils.init();
        // The stored pushes outlive a test, so the table is emptied before each test.
        DbManager.getInstance().execNonQuery("DELETE FROM \"PushNotificationBean\"");
    }

    @After
    public void tearDown() {
        // A test can fail before it builds the page, so the controller may still be null here.
        if (page != null) {
            page.pause().stop().destroy();
        }
    }

    /** A push as the push service hands it on from the app's connection. */
    private void push(int type, long time, String uid, String name) {
        // The traceid is "t" plus the time, so pushes with different times are separate messages.
        // For example, push(22, 5100, "2001", "Ann") gives type 22, traceid "t5100" and operator
        // Ann on feed f1, with "nice" as the comment text.
        String json = "{\"app\":8,\"type\":" + type + ",\"traceid\":\"t" + time + "\",\"time\":" + time
                + ",\"userid\":\"1077\",\"extends\":{\"relateid\":\"f1\",\"type\":4,\"creatime\":\"" + time
                + "\",\"comments\":\"nice\",\"operator\":{\"uid\":\"" + uid + "\",\"nickname\":\"" + name + "\"}"
                + ",\"author\":{\"uid\":\"1077\",\"nickname\":\"me\"}}}";
        PushMessage.getInstance(RuntimeEnvironment.getApplication()).processMessage(json, 100);
    }

    /** The rows a tab lists, as "name: text", once it lists n of them (or after 15 s). */
    private String rows(int tab, int n) throws InterruptedException {
        ViewPager pager = page.get().findViewById(R.id.epk);
        // The fragment class is picked by tab index from {comments, praise, forward}, so tab 1
        // looks for a PraiseFragment. The fragment or its view may not exist until the looper
        // runs, so null is allowed on every pass.
        pager.setCurrentItem(tab);
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment fragment = page.get().getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getClass() == new Class<?>[]{CommentFragment.class, PraiseFragment.class, ForwardFragment.class}[tab])
                    .findFirst().orElse(null);
            ListView list = fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.bv7);
            ListAdapter adapter = list == null ? null : list.getAdapter();
            StringBuilder out = new StringBuilder();
            int shown = 0;
            // Only items that are BasePushMessage count as rows. Each is rendered with a fresh
            // view, so rows that are not on screen are read too. Rows are joined as "name: text"
            // with "; ", for example "Ann: 赞了你的视频".
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof BasePushMessage) {
                    android.view.View row = adapter.getView(i, null, list);
                    out.append(shown++ == 0 ? "" : "; ").append(((TextView) row.findViewById(R.id.dx0)).getText())
                            .append(": ").append(((TextView) row.findViewById(R.id.e40)).getText());
                }
            }
            // After 15000 ms the rows found so far are returned even if fewer than n, and the
            // caller's assertEquals shows what was listed.
            if (shown >= n || System.currentTimeMillis() > end) {
                return out.toString();
            }
            Thread.sleep(20);
        }
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        // Only waits, at most 15 s, with no assertion of its own; a condition still false shows up
        // in the assertions that follow.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void pushedPraisesAndForwardsListOnTheirTabsAndAreReadOnceShown() throws Exception {
        push(22, 5100, "2001", "Ann");
        push(23, 5200, "2002", "Bob");
        // Both pushes must be stored as unread before the page opens, so the later drop to 0 comes
        // from showing the tabs.
        await(() -> PushDataManager.getInstance().getUnreadCount(22) == 1 && PushDataManager.getInstance().getUnreadCount(23) == 1);

        // The page opens on tab 1, the tab where the type-22 push is expected.
        page = Robolectric.buildActivity(DynamicActivity.class, new Intent().putExtra("dynamicTypePosition", 1)).setup();
        assertEquals("Ann: 赞了你的视频", rows(1, 1));
        assertEquals("Bob: 转发了你的视频", rows(2, 1));
        assertEquals(0, PushDataManager.getInstance().getUnreadCount(22));
        assertEquals(0, PushDataManager.getInstance().getUnreadCount(23));

        // a comment pushed while the page is open goes on top of the comments tab
        push(24, 5300, "2003", "Cy");
        // Switching to tab 0 shows whether the comment pushed after opening has been added.
        assertEquals("Cy: 评论了你的视频", rows(0, 1));
    }

    @Test
    public void holdingAPraiseAsksToDeleteItWithoutOpeningTheVideo() throws Exception {
        push(22, 5100, "2001", "Ann");
        await(() -> PushDataManager.getInstance().getUnreadCount(22) == 1);
        page = Robolectric.buildActivity(DynamicActivity.class, new Intent().putExtra("dynamicTypePosition", 1)).setup();
        assertEquals("Ann: 赞了你的视频", rows(1, 1));

        // the praise's row, as shown on its tab, held down past the long-press time and let go
        Fragment praises = page.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PraiseFragment).findFirst().get();
        View row = praises.getView().findViewById(com.qihoo.qchatkit.R.id.root_layout);
        // The row must be laid out, because the touches below are aimed at its centre.
        assertTrue(row.isShown() && row.getWidth() > 0 && row.getHeight() > 0);
        while (shadowOf(page.get()).getNextStartedActivity() != null) {
            // screens the page itself opened before the press
        }
        // Both events share this down time, so the view treats them as one press. Their
        // coordinates are local to the row because they are dispatched to the row itself.
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        // Idling the looper for one simulated second runs the long-press check that was posted on
        // ACTION_DOWN before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, row.getWidth() / 2f, row.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Screens started before the press were drained above, so any Intent here would come from
        // the press.
        assertNull(shadowOf(page.get()).getNextStartedActivity());
    }
}
