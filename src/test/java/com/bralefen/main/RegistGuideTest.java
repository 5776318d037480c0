/*
 * Starts MainActivity with no user signed in, then waits until the registration guide URL saved in
 * PreferenceManager equals the one the StandInServer holds for the app's channel. tearDown also
 * sets ChildModeDialogHelper's static mode field back to null through reflection.
 */
package com.bralefen.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** The main screen of a user not signed in keeps the registration guide page of the app's channel. */
@RunWith(RobolectricTestRunner.class)
public class RegistGuideTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
    }

    /** The child mode that MainActivity set is process state a new process would not have. */
    @After
    public void tearDown() throws Exception {
        server.stop();
        // The field is static, so set takes null as its target. setAccessible lets the field be
        // written whatever its access.
        java.lang.reflect.Field mode = ChildModeDialogHelper.class.getDeclaredField("mode");
        mode.setAccessible(true);
        mode.set(null, null);
    }

    @Test
    public void aSignedOutMainScreenKeepsItsChannelsRegistrationGuide() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The expected URL is read from the server's registGuides table under the channel the app
        // reports, before any waiting.
        String url = server.store().find("registGuides", AppEnvLite.getChannel()).get("url").getAsString();
        long end = System.currentTimeMillis() + 15000;
        // Idles the main looper every 20 ms until the saved URL matches or 15000 ms pass. The
        // assertion after the loop reports a timeout.
        while (!url.equals(PreferenceManager.getRegistGuideUrl()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(url, PreferenceManager.getRegistGuideUrl());
        main.pause().stop().destroy();
    }
}
