package com.ixvavan.kuaiya.childmode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;

/** With child mode on, the main screen attaches ChildModeShow, which puts the stop screen up within the 40 minutes allowed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ChildModeShowTest {

    @After
    public void tearDown() throws Exception {
        ChildModeShow.destroy();
        PreferenceManagerLite.setChildMode(false);
        Field instance = ChildModeShow.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void stopScreenComesOverTheAttachedScreen() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        Field instance = ChildModeShow.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        PreferenceManagerLite.setChildMode(true);
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();

        ChildModeShow.attach(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(41));

        Intent stop = shadowOf(main).getNextStartedActivity();
        assertEquals(AntiAddicationActivity.class.getName(), stop.getComponent().getClassName());
    }
}
