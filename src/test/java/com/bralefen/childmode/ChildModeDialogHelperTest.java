/*
 * Checks ChildModeDialogHelper's prompt and mode state. showIfNeeded shows an alert only while
 * child mode is off, and a second call right after shows nothing. isChildMode follows the saved
 * preference, and changeChildMode posts the given change object on the app's EventBus. tearDown
 * turns the mode off so no test leaves it on.
 */
package com.bralefen.childmode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChildModeDialogHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        AppEnvLite.init(context, context.getPackageName(), "1.0", 1, "kuaiya", "test");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ChildModeDialogHelper.setChildMode(false);
    }

    @Test
    public void promptShowsOnceADayAndNeverInChildMode() {
        ChildModeDialogHelper.setChildMode(true);
        ChildModeDialogHelper.getInstance(activity).showIfNeeded();
        // In child mode no alert opens at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ChildModeDialogHelper.setChildMode(false);
        ChildModeDialogHelper.getInstance(activity).showIfNeeded();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // Clearing the latest alert means the next check sees only a newly shown dialog.
        ShadowAlertDialog.reset();

        ChildModeDialogHelper.getInstance(activity).showIfNeeded();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void savedSettingCountsUntilTheAppSetsTheMode() {
        PreferenceManagerLite.setChildMode(true);
        // With only the saved preference set, isChildMode reads it as on.
        assertTrue(ChildModeDialogHelper.isChildMode());
        ChildModeDialogHelper.setChildMode(false);
        // Once the app sets the mode off, the saved on value no longer hides tabs.
        assertFalse(ChildModeDialogHelper.shouldHideTabs());
    }

    @Test
    public void changeGoesOutAsEvent() {
        Receiver receiver = new Receiver();
        // Registered only around the one call, since EventBus delivers to subscribers on the
        // posting thread by default and the event has arrived by the time it returns.
        EventBusManager.getInstance().getEventBus().register(receiver);
        ChildModeChange change = new ChildModeChange(false, false);
        ChildModeDialogHelper.getInstance(activity).changeChildMode(change);
        EventBusManager.getInstance().getEventBus().unregister(receiver);
        // The very object passed in must reach the subscriber, not a copy.
        assertSame(change, receiver.got);
        assertFalse(receiver.got.isVerified());
    }

    public static class Receiver {
        ChildModeChange got;

        @Subscribe
        public void onEvent(ChildModeChange change) {
            got = change;
        }
    }
}
