package com.bralefen.base.disturb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;

import java.time.Duration;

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
        DialogDisturbWatcher.getInstance().clear();
    }

    private static PushActiveDialogBean dialog(String scheme, String mode, long endtimeSeconds) {
        PushActiveDialogBean bean = new PushActiveDialogBean();
        bean.scheme = scheme;
        bean.mode = mode;
        bean.endtime = endtimeSeconds;
        return bean;
    }

    private Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void queuedDialogWaitsUntilTheUserIsFreeAndExpiredOrDiscardedOnesNeverShow() {
        DialogDisturbWatcher watcher = DialogDisturbWatcher.getInstance();
        long later = System.currentTimeMillis() / 1000 + 300;

        watcher.setDialogShowing(3, true); // a mini card is open
        watcher.addDialog(dialog("bralefen://bralefen.com/goto/a", "append", later));
        watcher.addDialog(dialog("bralefen://bralefen.com/goto/b", "discard", later));
        watcher.addDialog(dialog("bralefen://bralefen.com/goto/c", "append", 1));
        assertNull(nextStarted());

        watcher.setDialogShowing(3, false);
        Intent shown = nextStarted();
        assertEquals("bralefen://bralefen.com/goto/a", shown.getDataString());
        // The expired one is dropped when its turn comes.
        watcher.checkPending();
        assertNull(nextStarted());

        watcher.addDialog(dialog("bralefen://bralefen.com/goto/now", "runnow", later));
        assertEquals("bralefen://bralefen.com/goto/now", nextStarted().getDataString());
    }
}
