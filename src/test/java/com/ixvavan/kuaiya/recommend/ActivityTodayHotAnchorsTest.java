/*
 * Exercises the hot-anchors screen against a StandInServer. setUp points the app at the server and
 * signs a user in through a stored uid and token, without the sign-in screen. The test waits for
 * the list to fill with two anchors, then posts UserBean results on the app's event bus and reads
 * the second row's follow button after each relayout. tearDown runs the activity controller
 * through pause, stop and destroy before stopping the server, so the screen stops while its server
 * is still up.
 */
package com.ixvavan.kuaiya.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Today's hot anchors: the server's anchors listed; follow and unfollow results from the event bus mark a row, a refused one shows its message. */
@RunWith(RobolectricTestRunner.class)
public class ActivityTodayHotAnchorsTest {

    private StandInServer server;
    /**
     * Kept as a field so tearDown can end the activity's lifecycle; it stays null if the test
     * fails before building the page, which the null check in tearDown allows for.
     */
    private ActivityController<ActivityTodayHotAnchors> page;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        server.stop();
    }

    private static String button(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(com.ixvavan.kuaiya.R.id.stars_child_follow)).getText().toString();
    }

    /**
     * Fills the error number, message and target uid, posts the bean on the app bus, then drains
     * the main looper so subscribers that run on the main thread have acted before the caller
     * asserts.
     */
    private static void post(int type, int errno, String errmsg, String uid) {
        UserBean bean = new UserBean(type);
        bean.errno = errno;
        bean.errmsg = errmsg;
        bean.mUserId = uid;
        EventBusManager.getInstance().getBus().post(bean);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTodaysHotAnchorsAndTakesFollowResults() throws Exception {
        page = Robolectric.buildActivity(ActivityTodayHotAnchors.class).setup();
        assertEquals(page.get().getString(R.string.by_),
                ((TopBarView) page.get().findViewById(R.id.d5m)).titleView.getText().toString());
        RecyclerView list = page.get().findViewById(com.ixvavan.kuaiya.R.id.stars_child_list);
        // Anchors arrive asynchronously from the server; the loop idles the main looper so posted
        // callbacks run, and gives up after 15 seconds, leaving the count assertion to fail.
        long end = System.currentTimeMillis() + 15000;
        // The adapter may not be set yet on the first passes, hence the null check before
        // counting.
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() < 2) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(2, list.getAdapter().getItemCount());
        // Measuring and laying out at 1080 by 1920 makes the recycler create its child rows, so
        // getChildAt returns a row to read.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // Row index 1 is the anchor the results for uid 4001 change below; errno 0 marks those
        // results as succeeded.
        assertEquals("Follow", button(list, 1));

        // type 3 is a follow's result, type 4 an unfollow's
        post(3, 0, null, "4001");
        // Each post is followed by a relayout so the recycler rebinds the changed row before its
        // text is read.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Following", button(list, 1));
        post(4, 0, null, "4001");
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Follow", button(list, 1));

        // A nonzero errno marks a refused result, and its errmsg is what appears as the latest
        // toast.
        post(3, 1, "refused", "4002");
        assertEquals("refused", ShadowToast.getTextOfLatestToast());
    }
}
