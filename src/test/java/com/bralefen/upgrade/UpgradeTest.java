package com.bralefen.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Supplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        HttpConstant.Other.upgradeUrl = "https://" + HttpConstant.host + "/system/upgradex";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        T v = value.get();
        while (v == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            v = value.get();
        }
        return v;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndWaitsForTheInstallPermission() throws Exception {
        // the package the server offers: any file it serves will do
        server.store().table("upgrade").addProperty("url", HttpConstant.FEED.LIVE_INFO + "?liveid=1001");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new Upgrade(activity).checkUpdate(false);
        AlertDialog dialog = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull("no offer shown", dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = await(() -> shadowOf(activity).getNextStartedActivity());
        assertNotNull("no install step", next);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
    }
}
