/*
 * Checks that tapping the video entry of the main screen's plus menu loads the Toffee plugin only
 * when the enable_toffee_plugin preference is 1 and the device model is not black-listed. The
 * three taps run on one MainActivity and share the plugin's loaded flag. Once a tap loads the
 * plugin, the later checks could not see it unloaded, so the order off, black-listed, allowed is
 * needed.
 */
package com.bralefen.effvideo.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;

import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.main.MainActivity;
import com.bralefen.main.PlusMenu;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ToffeePluginManagerTest {

    @Test
    public void plusVideoLoadsThePluginUnlessTheCloudSwitchIsOffOrThePhoneIsBlackListed() throws Exception {
        // the loaded plugin and the low-end check last for the process: undo what earlier tests left
        ReflectionHelpers.setField(ToffeePluginManager.getInstance(), "loaded", false);
        ReflectionHelpers.setStaticField(LocalVideoManager.class, "lowEndState", -1);
        // The finally block stops this server even when an assertion fails.
        StandInServer server = StandInServer.start().useForApp();
        try {
            UserUtilsLite.setToken("token-3001");
            // Granted before MainActivity is built, so every tap below runs with these permissions
            // already held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

            // Cloud switch off: the tap must leave the plugin unloaded.
            PreferenceManagerLite.setInt("enable_toffee_plugin", 0);
            PlusMenu.tap(main, R.id.main_float_shipin);
            assertFalse(ToffeePluginUtil.isPluginLoaded());

            PreferenceManagerLite.setInt("enable_toffee_plugin", 1);
            // Switch on, but Build.MODEL of the Robolectric device is black-listed, so the plugin
            // stays unloaded.
            BlackWhiteList.setToffeePluginBlackList(Build.MODEL);
            PlusMenu.tap(main, R.id.main_float_shipin);
            assertFalse(ToffeePluginUtil.isPluginLoaded());

            // allowed: the plugin's code is in the app, nothing is fetched
            BlackWhiteList.setToffeePluginBlackList("");
            // With an empty black list the same tap loads the plugin; this is the only case that
            // sets the flag, so it comes last.
            PlusMenu.tap(main, R.id.main_float_shipin);
            assertTrue(ToffeePluginUtil.isPluginLoaded());
        } finally {
            server.stop();
        }
    }
}
