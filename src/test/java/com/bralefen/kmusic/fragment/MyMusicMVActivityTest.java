/*
 * Signs user 3001 in, follows the Me tab's music video row into MyMusicMVActivity, and waits for
 * the empty view to become visible. It then taps that view's button and checks which activity is
 * started and with which extras. setUp starts the StandInServer and writes uid and token before
 * any activity is built, and tearDown stops the server after the single test.
 */
package com.bralefen.kmusic.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.common.ViewEmpty;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** My music videos, from the Me tab's item of that name, with none recorded: the empty state, whose button goes to live preparation, saying where it came from. */
@RunWith(RobolectricTestRunner.class)
public class MyMusicMVActivityTest {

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

    @Test
    public void emptyStateButtonOpensLivePreparation() throws InterruptedException {
        // the signed-in user's Me tab, its music videos row
        Intent opened = MeTab.tap(R.id.cdy);
        // MeTab.tap hands back an Intent instead of a running screen. Its target class is checked
        // first, and the activity is then built from that same intent.
        assertEquals(MyMusicMVActivity.class.getName(), opened.getComponent().getClassName());
        MyMusicMVActivity activity = Robolectric.buildActivity(MyMusicMVActivity.class, opened).setup().get();
        assertEquals("My music videos", MeTab.label(R.id.cdy));
        // The title bar must repeat the row's own label text, so the label fixed just above and
        // the title stay in step.
        assertEquals(MeTab.label(R.id.cdy), activity.topBar.titleView.getText().toString());
        ViewEmpty empty = activity.findViewById(com.qihoo.qchatkit.R.id.empty_view);
        // The empty view appears only after a load finishes. Each pass runs queued main-looper
        // work and sleeps 10 ms. After 15000 ms the loop gives up, and the assertion below fails
        // instead of the test hanging.
        long end = System.currentTimeMillis() + 15000;
        while (empty.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("You have no music videos yet", empty.textView.getText().toString());
        // Both permissions are granted before the tap, so the button is tested with camera and
        // microphone already held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        empty.button.performClick();
        // getNextStartedActivity pops the intent recorded by the click. It is null if nothing
        // started, and then the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.bralefen.live.PrepareLiveActivity", started.getComponent().getClassName());
        assertEquals("JUMP_LIVE", started.getStringExtra("JUMP_TYPE"));
        // A missing extra reads as the default false, so its absence fails this check too.
        assertTrue(started.getBooleanExtra("MyMusicMVActivity", false));
    }
}
