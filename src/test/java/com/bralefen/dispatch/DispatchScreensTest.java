/*
 * Covers three entry screens: ActivityH5Inner opened through JumpUtils.H5Inner.with,
 * ActivityJumpCenter.launchByUser reaching a live room after a server answer, and
 * ActivityH5InnerForPrivacy built from its createIntent. Each test initialises the app environment
 * and grants base permissions itself, then captures the intent started on the application and
 * builds the target activity from it with setup. The live test also starts a server wired in by
 * useForApp, polls the main looper until the jump center finishes, and stops the server in
 * finally.
 */
package com.bralefen.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.JumpUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The in-app web page and the push / H5 entry into a live room. */
@RunWith(RobolectricTestRunner.class)
public class DispatchScreensTest {

    /**
     * The same phone and storage permissions the other dispatch tests grant.
     */
    private static void grantBasePermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void inAppPageShowsItsTitleAndBackCloses() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        grantBasePermissions();
        JumpUtils.H5Inner page = JumpUtils.H5Inner.with("https://h.app.example/static/recharge/official_help.html");
        // The title and share flag travel in the started intent and reach the page's top bar.
        page.setTitle("Help");
        page.setShareEnabled(false);
        page.start(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityH5Inner.class.getName(), intent.getComponent().getClassName());

        ActivityH5Inner activity = Robolectric.buildActivity(ActivityH5Inner.class, intent).setup().get();
        // titleView and leftButton are read as fields of TopBarView.
        TopBarView topBar = activity.findViewById(R.id.actionbar_view_layout);
        assertEquals("Help", topBar.titleView.getText().toString());
        // The top bar's left button finishes the page.
        topBar.leftButton.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLiveDynamicOpensItsRoom() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        grantBasePermissions();
        StandInServer server = StandInServer.start().useForApp();
        try {
            // as a room notice opens its anchor's live dynamic
            ActivityJumpCenter.launchByUser(RuntimeEnvironment.getApplication(), "2001", "2001", null);
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            ActivityJumpCenter activity = Robolectric.buildActivity(ActivityJumpCenter.class, intent).setup().get();
            // Polls up to 15 seconds in 10 ms steps, because the jump center finishes only after
            // the server has answered.
            long end = System.currentTimeMillis() + 15000;
            while (!activity.isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(activity.isFinishing());
            Intent watch = shadowOf(activity).getNextStartedActivity();
            // The expected screen is named by its class name as a string.
            assertEquals("com.bralefen.detail.WatchesListActivity", watch.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void privacyPageLoadsItsAddressAndBackCloses() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        grantBasePermissions();
        Intent intent = ActivityH5InnerForPrivacy.createIntent(RuntimeEnvironment.getApplication(),
                "https://h.streamapp.example/privacy.html", false);
        ActivityH5InnerForPrivacy activity = Robolectric.buildActivity(ActivityH5InnerForPrivacy.class, intent).setup().get();
        // The page's WebView is found by its layout id.
        android.webkit.WebView web = activity.findViewById(R.id.cum);
        // startsWith lets the loaded address carry more after the one passed in.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://h.streamapp.example/privacy.html"));
        // Back finishes the privacy page directly.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
