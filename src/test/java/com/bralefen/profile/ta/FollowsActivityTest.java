/*
 * Signed in as 3009, opens FollowsActivity for user 3001 with gender "M" under
 * "follows_extra_author". It checks the "His follows" title, then polls the ListView until the two
 * users that 3001 follows are loaded from the server.
 */
package com.bralefen.profile.ta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Another user's follows: the title by gender and the users that user follows, from the server. */
@RunWith(RobolectricTestRunner.class)
public class FollowsActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3009");
        UserUtilsLite.setToken("token-3009");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listsTheUsersFollows() throws InterruptedException {
        AuchorBean author = new AuchorBean();
        author.uid = "3001";
        // The gender picks the title's wording, which is asserted straight after setup.
        author.gender = "M";
        Intent intent = new Intent().putExtra("follows_extra_author", author);
        FollowsActivity activity = Robolectric.buildActivity(FollowsActivity.class, intent).setup().get();
        assertEquals("His follows", ((TopBarView) activity.findViewById(R.id.e05)).titleView.getText().toString());
        ListView list = activity.findViewById(R.id.be7);
        long end = System.currentTimeMillis() + 15000;
        // A ListView's adapter count includes its header views, so the wait threshold adds them to
        // the two expected user rows.
        while (list.getAdapter().getCount() < 2 + list.getHeaderViewsCount() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Header and footer views are subtracted so that only user rows count; for example, a
        // count of 3 with 1 header and 0 footers leaves 2.
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
