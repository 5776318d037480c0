/*
 * Turns child mode on through PreferenceManagerLite, starts MainActivity and moves the main
 * looper's clock forward by minutes, then counts the AntiAddicationActivity starts. Started
 * intents are drained from the application's shadow queue and matched by component class name.
 * tearDown destroys ChildModeShow, turns child mode off and clears its static instance by
 * reflection, so each test gets a new singleton.
 */
package com.ixvavan.kuaiya.childmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralefen.base.BaseApplication;
import com.bralefen.main.MainActivity;
import com.bralefen.manager.PreferenceManagerLite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** With child mode on, the main screen attaches ChildModeShow, which puts the stop screen up within the 40 minutes allowed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChildModeShowTest {

    @After
    public void tearDown() throws Exception {
        // destroy runs first, while instance still points to the object, and only then are the
        // preference and the field reset.
        ChildModeShow.destroy();
        PreferenceManagerLite.setChildMode(false);
        // the singleton is made again by the next process's main screen
        Field instance = ChildModeShow.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void theStopScreenComesOverTheMainScreen() throws Exception {
        PreferenceManagerLite.setChildMode(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 41 minutes is one past the 40-minute mark, so anything posted for 40 minutes has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(41));

        boolean stopShown = false;
        // getNextStartedActivity removes each intent it returns, so the loop drains the queue and
        // stops on null.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            stopShown |= started.getComponent() != null && AntiAddicationActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(stopShown);
    }

    @Test
    public void theStopScreenComesBackEveryFortyMinutes() throws Exception {
        PreferenceManagerLite.setChildMode(true);
        // the night lock is put half a day away, so only the 40-minute reminders are due
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        long now = System.currentTimeMillis();
        // Formatted as HH:mm in the default locale and time zone: lock begins 12 hours and ends 13
        // hours from now.
        PreferenceManagerLite.setString("child_mode_lock_begin", hhmm.format(new Date(now + 12 * 3600_000L)));
        PreferenceManagerLite.setString("child_mode_lock_end", hhmm.format(new Date(now + 13 * 3600_000L)));
        Robolectric.buildActivity(MainActivity.class).setup();
        // 81 minutes covers the marks at 40 and 80 but not the one at 120.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(81));

        int stopScreens = 0;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && AntiAddicationActivity.class.getName().equals(started.getComponent().getClassName())) {
                stopScreens++;
            }
        }
        // one at 40 minutes and one at 80
        assertEquals(2, stopScreens);
    }
}
