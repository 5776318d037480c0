/*
 * Checks that PersonalFromVideoDetailActivity.openPersonalPage routes to FlutterPersonalActivity
 * while the stored "flutter_personal_page" switch is on. The Flutter parameters must carry the
 * viewed uid, the signed-in uid, usingProxy false and an empty ip. No StandInServer is started
 * here.
 */
package com.bralefen.profile.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bralefen.manager.PreferenceManagerLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The Flutter profile host, opened as a profile page while its stored switch is on: the page gets the viewed and signed-in users; without a user it closes. */
@RunWith(RobolectricTestRunner.class)
public class FlutterPersonalActivityTest {

    /**
     * Asserts the route before building, so a wrong destination fails here rather than as a cast
     * or lookup error later.
     */
    private static FlutterPersonalActivity open(String uid) {
        PersonalFromVideoDetailActivity.openPersonalPage(RuntimeEnvironment.getApplication(), uid, "fans", 0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FlutterPersonalActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(FlutterPersonalActivity.class, started).setup().get();
    }

    @Test
    public void handsTheUsersToThePageAndClosesWithoutOne() {
        PreferenceManagerLite.setString("uid", "3001");
        // The switch is stored before opening because openPersonalPage reads it to choose the
        // destination class.
        PreferenceManagerLite.setBoolean("flutter_personal_page", true);
        Map<?, ?> params = open("4001").getFlutterParams();
        // uid is the viewed user (4001) and myUid is the signed-in one (3001) stored above.
        assertEquals("4001", params.get("uid"));
        assertEquals("3001", params.get("myUid"));
        assertEquals(false, params.get("usingProxy"));
        assertEquals("", params.get("ip"));

        // A null uid still routes to FlutterPersonalActivity, because open asserts the class, and
        // the page then closes itself during setup.
        assertTrue(open(null).isFinishing());
    }
}
