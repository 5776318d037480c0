/*
 * Opens UserProfileActivity with an AuchorBean under "profile_extra_author" and checks two
 * outcomes. With an author whose gender is "F", the title reads "Her profile" and the name "Anchor
 * A" is loaded from the server and laid out on screen. Without an author, the activity finishes
 * during setup.
 */
package com.bralefen.profile.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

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

/** A user's profile page: the title by gender and the user's name from the server, shown; no author closes it. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileActivityTest {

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
    public void showsTheUsersProfile() throws InterruptedException {
        AuchorBean author = new AuchorBean();
        author.uid = "2001";
        // The gender decides the title's wording, which is checked at once because it does not
        // wait on the server.
        author.gender = "F";
        Intent intent = new Intent().putExtra("profile_extra_author", author);
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        assertEquals("Her profile", ((TopBarView) activity.findViewById(R.id.e05)).titleView.getText().toString());
        TextView name = activity.findViewById(R.id.cof);
        long end = System.currentTimeMillis() + 15000;
        // The name view stays empty until the server's answer is shown, so the test polls for up
        // to 15 seconds.
        while (name.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("Anchor A", name.getText().toString());
        // A nonzero width and height prove the name view is laid out, not only filled with text.
        assertTrue(name.isShown() && name.getWidth() > 0 && name.getHeight() > 0);
    }

    @Test
    public void closesWithoutAnAuthor() {
        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, new Intent()).setup().get();
        // isFinishing is already true right after setup, so the missing author is detected while
        // the page is being created.
        assertTrue(activity.isFinishing());
    }
}
