/*
 * Exercises the upgrade check against the local server, signed in as 3001, from two entry points:
 * the about screen reached from settings, and a script call from an in-app web page. The first
 * test stores a newer version and a package URL in the server's "upgrade" table, accepts the offer
 * and expects the install-permission settings screen. The second leaves the stored version alone
 * and expects the check screen to close with the latest-version toast. await polls the main looper
 * and returns the first non-null value.
 */
package com.bralefen.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.bralefen.dispatch.ActivityH5Inner;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.AboutUsActivity;
import com.bralefen.me.SettingActivity;
import com.bralefen.network.HttpConstant;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.webview.CommonWebView;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Supplier;

import standin.server.StandInServer;

/** About us (from the settings) checks for a newer version, as the app's start points it at the server's upgrade path. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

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

    /**
     * Evaluates once before looping, so a value that is already there returns without idling. On
     * timeout it returns null, and the caller's assertNotNull reports the failure.
     */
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
        // a version newer than the app's, and its package: any file the server serves will do
        server.store().table("upgrade").addProperty("version", "9.0.0.1");
        server.store().table("upgrade").addProperty("url", HttpConstant.FEED.LIVE_INFO + "?liveid=1001");
        // Settings come from the Me tab helper; the click records the next started activity, whose
        // intent builds AboutUsActivity.
        SettingActivity settings = MeTab.settings();
        settings.findViewById(R.id.at).performClick();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        ((View) about.findViewById(R.id.b51).getParent()).performClick();
        // The offer dialog shows up only after the server replies, so it is polled instead of read
        // once.
        AlertDialog dialog = await(() -> ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull("no offer shown", dialog);
        // The positive button accepts the offer; the next started activity is awaited because it
        // follows asynchronously.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent next = await(() -> shadowOf(about).getNextStartedActivity());
        assertNotNull("no install step", next);
        // The install step is the system screen for allowing installs from unknown sources, so the
        // test ends there, waiting on that permission.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, next.getAction());
    }

    @Test
    public void aPageAsksForTheCheckAndWithNoNewerVersionTheCheckScreenCloses() throws Exception {
        // Phone and storage permissions are granted before the page opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // an in-app page (as JumpUtils opens one) asks through its script bridge
        JumpUtils.H5Inner.with("https://h.app.example/static/about.html").start(RuntimeEnvironment.getApplication());
        ActivityH5Inner page = Robolectric.buildActivity(ActivityH5Inner.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The web view is found by searching the window's view tree, and polled because it may not
        // be attached right after setup.
        CommonWebView web = await(() -> find(page.getWindow().getDecorView()));
        // The JSON names the bridge method and a callback, as a page script would send it. The
        // check screen is started on the application, so its intent is read from the application's
        // shadow.
        web.getJSBridge().handleJSCall("{\"method\":\"checkUpdate\",\"callback\":\"cb\"}");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());

        UpgradeActivity check = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
        // await only stops on a non-null value, so the ternary maps a false isFinishing to null to
        // keep polling.
        assertNotNull(await(() -> check.isFinishing() ? true : null));
        // With no newer version stored, the toast must show the app's latest-version string.
        assertEquals(check.getString(R.string.corerest_upgrade_latest), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Depth-first search for the first CommonWebView. The loop condition checks for ViewGroup, so
     * for any other view it runs zero times and null comes back.
     */
    private static CommonWebView find(View v) {
        if (v instanceof CommonWebView) {
            return (CommonWebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CommonWebView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
