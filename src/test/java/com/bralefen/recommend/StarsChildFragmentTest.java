/*
 * Adds the hot-anchors fragment to a plain FragmentActivity, backed by a local server and a
 * logged-in user. The test waits for two rows and reads each row's follow-button text. It then
 * calls updateFollowState with a row index, a user id and a flag, idling the looper after each
 * call before rereading the button. A row click must start PersonalActivity with that anchor's
 * userid.
 */
package com.bralefen.recommend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Today's hot anchors (hosted as ActivityTodayHotAnchors hosts it): the server's anchors show with
 * their follow state, a follow result handed back marks the row, a row opens the anchor's profile.
 */
@RunWith(RobolectricTestRunner.class)
public class StarsChildFragmentTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Reads the follow button of the row-th child view, which matches the adapter position only
     * while the list is unscrolled.
     */
    private static String button(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.stars_child_follow)).getText().toString();
    }

    @Test
    public void todaysHotAnchorsShowWithTheirFollowState() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StarsChildFragment fragment = StarsChildFragment.newInstance("", true);
        // commitNow adds the fragment synchronously under the tag hot_anchors, so the list view
        // can be found right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "hot_anchors").commitNow();
        RecyclerView list = activity.findViewById(R.id.stars_child_list);
        long end = System.currentTimeMillis() + 15000;
        // Idles the main looper in 5 ms steps until two rows are laid out or 15 seconds pass; the
        // count check that follows catches a timeout.
        while (list.getChildCount() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        assertEquals(2, list.getChildCount());
        // In the server's data, row 0's anchor is already followed and row 1's is not.
        assertEquals("Following", button(list, 0));
        assertEquals("Follow", button(list, 1));

        // Row 1 holds user 4001, as the profile check confirms; passing true switches its button
        // to Following.
        fragment.updateFollowState(1, "4001", true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Following", button(list, 1));
        // A call for row 0 with user 4002 and false leaves row 0 showing Following.
        fragment.updateFollowState(0, "4002", false, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Following", button(list, 0));

        // Row 1's click opens the profile of that row's user, 4001.
        list.getChildAt(1).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("4001", profile.getStringExtra("userid"));
    }
}
