/*
 * Signs a user in by storing a uid and token, then checks that BaseApplication starts
 * MediaAutoTestService on the first call only. It runs that service with the exact intent the app
 * sent. It then polls until the state receiver is gone and the report file exists.
 */
package com.bralefen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media self-test after sign-in: started once, it writes its report to the log folder and its receiver leaves when told it finished. */
@RunWith(RobolectricTestRunner.class)
public class MediaAutoTestServiceTest {

    @Test
    public void runsOnceForASignedInUserAndReportsFinished() throws Exception {
        PreferenceManagerLite.setString("uid", "3000740");
        UserUtilsLite.setToken("token-740");
        BaseApplication app = BaseApplication.getInstance();
        app.startMediaAutoTest();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(MediaAutoTestService.class.getName(), started.getComponent().getClassName());
        // getNextStartedService removes each intent it returns, so null here means the second call
        // started nothing new.
        app.startMediaAutoTest();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Before the service runs, the app already holds a receiver for the state action; its
        // removal below is the finished signal the loop waits for.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.bralefen.state")).isEmpty());
        // The service is run by hand with the very intent the app sent, so the logfolder extra
        // read next is the one the service writes to.
        Robolectric.buildService(MediaAutoTestService.class, started).create().startCommand(0, 1);
        File report = new File(started.getStringExtra("logfolder"), "media_autotest.log");
        long end = System.currentTimeMillis() + 15000;
        // For up to 15 s the main looper is drained so posted work and broadcasts get handled,
        // with 10 ms sleeps so other threads can progress; the loop ends once no receiver is left.
        while (!shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.bralefen.state")).isEmpty()
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The report is checked only after the loop, so it must exist by the time the receiver has
        // gone.
        assertTrue(report.isFile());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.bralefen.state")).isEmpty());
    }
}
