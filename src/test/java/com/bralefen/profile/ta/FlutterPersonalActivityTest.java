package com.bralefen.profile.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bralefen.manager.PreferenceManagerLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The Flutter profile host: the page gets the viewed and signed-in users; without a user it closes. */
@RunWith(RobolectricTestRunner.class)
public class FlutterPersonalActivityTest {

    @Test
    public void handsTheUsersToThePageAndClosesWithoutOne() {
        PreferenceManagerLite.setString("uid", "3001");
        Intent intent = new Intent().putExtra("uid", "4001").putExtra("from", "fans");
        FlutterPersonalActivity activity = Robolectric.buildActivity(FlutterPersonalActivity.class, intent).setup().get();
        Map<?, ?> params = activity.getFlutterParams();
        assertEquals("4001", params.get("uid"));
        assertEquals("3001", params.get("myUid"));
        assertEquals(false, params.get("usingProxy"));
        assertEquals("", params.get("ip"));

        FlutterPersonalActivity none = Robolectric.buildActivity(FlutterPersonalActivity.class).setup().get();
        assertTrue(none.isFinishing());
    }
}
