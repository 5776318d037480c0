/*
 * Before each test a StandInServer is started and set for the app, and Robolectric is told to bind
 * real services; tearDown undoes both. The single test opens a live room with the LiveRoom
 * helpers, plays it, then pauses and stops the activity without destroying it. It waits until
 * exactly one notification exists, then checks its title against a string resource and its text
 * against the anchor's nickname.
 */
package com.bralefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.LiveRoom;
import com.bralefen.detail.WatchesListActivity;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/**
 * Watching a live and leaving the screen without closing it (the home key): the live screen binds the
 * player service, which keeps a "live in progress" notification naming the anchor.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePlayerServiceTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server is kept so tearDown can stop it.
        server = StandInServer.start().useForApp();
        // the bound service is created and bound as the system would
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        // Clearing the property returns later test classes in the same JVM to Robolectric's
        // default service binding.
        System.clearProperty("robolectric.bindRealServices");
        server.stop();
    }

    @Test
    public void leavingTheRoomOpenKeepsALiveNotification() throws Exception {
        LiveFeed card = LiveRoom.feed("1001", "2001", null);
        // This nickname is what the notification text is expected to show.
        card.author.nickname = "Anchor A";
        ActivityController<WatchesListActivity> room = LiveRoom.open(card);
        LiveRoom.playView(room.get());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        room.pause().stop();
        // The notification appears only after other work has run, so LiveRoom.until waits for a
        // count of exactly one. That count also rules out a second notification, and get(0) on the
        // next line depends on it.
        LiveRoom.until(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(room.get().getString(R.string.base_live_running), shown.extras.getString(Notification.EXTRA_TITLE));
        // EXTRA_TEXT is a CharSequence, possibly not a String, so it is turned into a String
        // before it is compared.
        assertEquals("Anchor A", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
