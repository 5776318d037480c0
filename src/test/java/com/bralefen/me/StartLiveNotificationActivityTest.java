/*
 * Exercises StartLiveNotificationActivity for user 3001, reached through SettingActivity and
 * MessageSettingActivity by replaying each screen's started intent. The list content comes from a
 * StandInServer later, so both tests poll. Each pass runs the main looper, calls populateItems on
 * the shadow ListView so its rows exist, and searches those rows. The first test waits for the
 * follow-count row and then flips the other-lives option. The second finds the row named "Night
 * Owl", taps its switch, and reads the server's store until uid 4002's notice flag is false.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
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
 * Live notifications, from the message settings row: how many follows notify, from the server; the other-lives switch flips its
 * option; a follow's switch turns its notice off on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLiveNotificationActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The image loader is initialised before the server starts and before any activity is
        // built.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void countsTheNotifyingFollowsAndFlipsTheOtherLivesOption() throws InterruptedException {
        // settings, its message settings row, then the live notifications row
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.c9j).performClick();
        MessageSettingActivity messages = Robolectric.buildActivity(MessageSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        messages.findViewById(R.id.dln).performClick();
        Intent started = shadowOf(messages).getNextStartedActivity();
        assertEquals(StartLiveNotificationActivity.class.getName(), started.getComponent().getClassName());
        StartLiveNotificationActivity activity = Robolectric.buildActivity(StartLiveNotificationActivity.class, started).setup().get();
        ListView list = activity.findViewById(R.id.bv1);
        // This is the exact text for a server store holding one notifying follow. Any change to
        // that data or wording makes the wait time out.
        String expected = "1 anchors notify you when they go live";
        TextView count = null;
        long end = System.currentTimeMillis() + 15000;
        // populateItems is repeated on each pass because rows exist only for the adapter's current
        // data. The count view is found again each time, so text filled in later is seen.
        while ((count == null || !expected.equals(count.getText().toString())) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(list).populateItems();
            count = list.findViewById(R.id.cn9);
            Thread.sleep(10);
        }
        // If no row appeared within 15 s, count is still null and this line throws instead of
        // reporting a mismatch.
        assertEquals(expected, count.getText().toString());

        // The test compares against the value before the click, so it passes whichever default is
        // stored.
        boolean before = UserUtils.isOtherLiveRemindEnabled();
        list.findViewById(R.id.dky).performClick();
        assertNotEquals(before, UserUtils.isOtherLiveRemindEnabled());
    }

    @Test
    public void aFollowsSwitchTurnsItsNoticeOff() throws InterruptedException {
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.c9j).performClick();
        MessageSettingActivity messages = Robolectric.buildActivity(MessageSettingActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        messages.findViewById(R.id.dln).performClick();
        StartLiveNotificationActivity activity = Robolectric.buildActivity(StartLiveNotificationActivity.class,
                shadowOf(messages).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.bv1);
        android.view.View toggle = null;
        long end = System.currentTimeMillis() + 15000;
        while (toggle == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(list).populateItems();
            // Every created row is checked for the name. A match sets toggle, which ends the outer
            // loop after this pass.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.eaw);
                if (name != null && "Night Owl".contentEquals(name.getText())) {
                    toggle = list.getChildAt(i).findViewById(R.id.b89);
                }
            }
            Thread.sleep(10);
        }
        // If no row matched within 15 s, toggle is null and this call throws.
        toggle.performClick();
        end = System.currentTimeMillis() + 15000;
        // The switch's request reaches the server later, so the store is polled until 4002's
        // notice flag no longer reads true.
        while (noticeOnServer("4002") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(false, noticeOnServer("4002"));
    }

    /** Whether the server keeps 3001's follow of fid notifying. */
    private boolean noticeOnServer(String fid) {
        // Holds the store's lock for the whole scan, so the follow list is never read in the
        // middle of a change made under that same lock.
        synchronized (server.store()) {
            // The scan reads 3001's follows record and walks its users array. If there is no
            // record or no array, this line throws rather than returning false.
            for (com.google.gson.JsonElement u : server.store().find("follows", "3001").getAsJsonArray("users")) {
                if (fid.equals(u.getAsJsonObject().get("uid").getAsString())) {
                    return u.getAsJsonObject().get("notice").getAsBoolean();
                }
            }
            // A follow that is not listed counts as not notifying, so removing the entry also
            // satisfies the test's wait.
            return false;
        }
    }
}
