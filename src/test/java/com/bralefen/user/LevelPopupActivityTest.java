/*
 * Starts LevelPopupActivity through its static start helper and captures the Intent it fires from
 * the application. It then builds the activity from that Intent, checks four text views and checks
 * that clicking b6h finishes it.
 */
package com.bralefen.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The level-up popup shows the new level and rank, and closes on its close button. */
@RunWith(RobolectricTestRunner.class)
public class LevelPopupActivityTest {

    @Test
    public void showsTheLevelWithoutAPrivilegeTextAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // Arguments 12 and 30 feed dst, du0 and dt1. With the last two arguments null, drh is
        // expected to hold the plain cpv string.
        LevelPopupActivity.start(app, 2, 12, 30, null, null);
        // Under Robolectric, start only queues the Intent, so the activity is built by hand from
        // it to run its lifecycle.
        Intent started = shadowOf(app).getNextStartedActivity();
        LevelPopupActivity popup = Robolectric.buildActivity(LevelPopupActivity.class, started).setup().get();

        assertEquals("12", ((TextView) popup.findViewById(R.id.dst)).getText().toString());
        assertEquals(StringUtils.getString(R.string.cmd, "30"), ((TextView) popup.findViewById(R.id.du0)).getText().toString());
        assertEquals(StringUtils.getString(R.string.cpv), ((TextView) popup.findViewById(R.id.drh)).getText().toString());
        assertEquals(StringUtils.getString(R.string.cma, "12"), ((TextView) popup.findViewById(R.id.dt1)).getText().toString());
        popup.findViewById(R.id.b6h).performClick();
        assertTrue(popup.isFinishing());
    }
}
