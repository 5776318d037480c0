/*
 * Checks that the refuse-link-PK choice travels from SettingActivity to the server and back into
 * the PK invite setting dialog. setUp signs the app in as uid 3001 with its token, and the server
 * stores the setting under that uid. The test clicks the setting and waits for the userSettings
 * record with reject_linkpk "Y". It then clears the local flag with
 * UserUtils.setRejectLinkPk(false), so the dialog's selected state can only come from the server.
 */
package com.bralefen.pk.linkpk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.SettingActivity;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.lianmaipk.LianmaiPkController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Refusing link PKs: set in the settings, kept by the server as the user's setting, read by the PK's invite settings. */
@RunWith(RobolectricTestRunner.class)
public class PkInteractInviteSettingViewTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits up to 15 s and returns without asserting, so a timeout shows up in the caller's
        // own assertion.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void refusingLinkPksIsKeptOnTheServerAndThePkInviteSettingsShowIt() throws Exception {
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.dy8).performClick();
        // The record appears only once the settings request has reached the server.
        idleUntil(() -> server.store().find("userSettings", "3001") != null);
        assertEquals("Y", server.store().find("userSettings", "3001").get("reject_linkpk").getAsString());

        // on a device that keeps no such setting, the PK's invite settings show the server's
        UserUtils.setRejectLinkPk(false);
        FragmentActivity live = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Dialog dialog = LianmaiPkController.createSettingDialog(live, 800);
        dialog.show();
        View refuse = dialog.findViewById(R.id.dy8);
        // The refuse view becomes selected only after the dialog's read from the server is
        // delivered, so the wait is on that state itself.
        idleUntil(refuse::isSelected);
        assertTrue(refuse.isSelected());
    }
}
