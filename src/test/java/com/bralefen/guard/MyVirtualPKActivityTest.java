/*
 * Starts MyVirtualPKActivity against a StandInServer while signed in as user 3001, checks the
 * three numbers it shows once the server has answered, then taps the challenge button and expects
 * the daily-limit toast. The server is started and the uid and token are set before the activity
 * is built, so its first request already carries the user.
 */
package com.bralefen.guard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** The avatar PK arena: the user's standing from the server; no challenge once today's are used up. */
@RunWith(RobolectricTestRunner.class)
public class MyVirtualPKActivityTest {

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
    public void showsTheStandingAndRefusesAChallengeOverTheDailyLimit() throws InterruptedException {
        MyVirtualPKActivity activity = Robolectric.buildActivity(MyVirtualPKActivity.class).setup().get();
        TextView score = activity.findViewById(R.id.db0);
        // Polls for up to 15 seconds. idle() runs the main looper's queued work, and the 10 ms
        // sleep gives background threads time to post their answers. If the score view is still
        // empty at the deadline, the assertion on the next line fails.
        long end = System.currentTimeMillis() + 15000;
        while (score.getText().length() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("88", score.getText().toString());
        assertEquals("1200", ((TextView) activity.findViewById(R.id.anz)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.czu)).getText().toString());

        // the challenge button, as the user sees it: shown, with a size
        shadowOf(Looper.getMainLooper()).idle();
        View challenge = activity.findViewById(R.id.dlm);
        // A button can be in the tree yet hidden or unmeasured, and performClick would still fire
        // on it. Requiring isShown and a positive width and height makes the tap match what a user
        // could actually press.
        assertTrue(challenge.isShown() && challenge.getWidth() > 0 && challenge.getHeight() > 0);
        challenge.performClick();
        assertEquals("已达今日上限，请明日再来", ShadowToast.getTextOfLatestToast());
    }
}
