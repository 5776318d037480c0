/*
 * Checks DialogDisturbWatcher's queue of pushed dialogs. While a disturb state is set nothing
 * opens, and clearing it opens the first queued dialog. A later check opens nothing more, and
 * outside a live room a run-now dialog stays closed.
 */
package com.bralefen.base.disturb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogDisturbWatcherTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, app.getPackageName(), "1.0", 1, "kuaiya", "test");
        // The watcher is a singleton, so its disturb states and pending queue are reset before
        // each test or an earlier test's dialogs would remain.
        DialogDisturbWatcher.getInstance().reset(false);
        DialogDisturbWatcher.getInstance().clearPending();
    }

    @After
    public void leaveRoom() {
        // Clearing the in-room flag keeps it from leaking into later tests.
        AppEnvLite.setInLiveRoom(false);
    }

    private static PushActiveDialogBean dialog(String scheme, String mode, long endtimeSeconds) {
        PushActiveDialogBean bean = new PushActiveDialogBean();
        bean.mType = 178;
        bean.scheme = scheme;
        bean.mode = mode;
        bean.endtime = endtimeSeconds;
        return bean;
    }

    private Intent nextStarted() {
        // Idling two seconds of looper time runs any delayed post due by then; the next started
        // activity is consumed, or null if none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void aRoomDialogWaitsUntilTheUserIsFreeAndShowsOnlyInARoom() {
        DialogDisturbWatcher watcher = DialogDisturbWatcher.getInstance();
        // Endtime is in seconds: now plus 300 is five minutes ahead, while the 1 given to dialog c
        // is long past.
        long later = System.currentTimeMillis() / 1000 + 300;
        AppEnvLite.setInLiveRoom(true);

        watcher.setDisturbState(DialogDisturbWatcher.DisturbMiniCard, true); // a mini card is open
        watcher.saveDialogBean(dialog("https://h5.app.example/a", "append", later));
        watcher.saveDialogBean(dialog("https://h5.app.example/b", "discard", later));
        watcher.saveDialogBean(dialog("https://h5.app.example/c", "append", 1));
        assertNull(nextStarted());

        watcher.setDisturbState(DialogDisturbWatcher.DisturbMiniCard, false);
        Intent shown = nextStarted();
        // Only the start of the URL extra is compared, so anything appended after the scheme does
        // not fail the test.
        assertTrue(shown.getStringExtra("URL").startsWith("https://h5.app.example/a"));
        // The expired one is dropped when its turn comes.
        watcher.checkPending();
        // Started activities come back one per call, so null here also proves dialog b, saved in
        // discard mode while the card was open, never opened.
        assertNull(nextStarted());

        // outside a live room a room dialog is not shown, even one to show at once
        AppEnvLite.setInLiveRoom(false);
        watcher.saveDialogBean(dialog("https://h5.app.example/now", "runnow", later));
        assertNull(nextStarted());
    }
}
