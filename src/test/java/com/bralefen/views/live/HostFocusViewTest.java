/*
 * Opens a live room through LiveRoom as viewer 3006, taps the follow button on the room's host bar
 * and waits until the join animation has loaded and the server holds a follows record for the
 * viewer. After four more seconds of main-looper time the room must still be open, the record must
 * name host 2001 as the first followed user, and the Me tab entry must then read 1.
 * BaseApplication runs as the app, with native graphics.
 */
package com.bralefen.views.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.LiveRoom;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import standin.server.StandInServer;

/** The room's host bar (HostFocusView): a viewer follows the host from it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostFocusViewTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aViewerFollowsTheHostFromTheHostBarAndTheRoomStaysOpenAndTheirMeTabCountsOneFollowing() throws Exception {
        PreferenceManagerLite.setString("uid", "3006");
        UserUtilsLite.setToken("token-3006");
        // the viewer's account, as signing up stores it
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3006");
        server.store().put("accounts", "+8613800003006", account);
        WatchesListActivity activity = LiveRoom.open(LiveRoom.feed("1001", "2001", null)).get();
        PlayView playView = LiveRoom.playView(activity);
        View follow = playView.hostFocusView.findViewById(R.id.dso);
        PrepareLiveActivityTest.tap(follow);
        LottieAnimationView join = playView.hostFocusView.findViewById(R.id.ds_);
        // Both the animation's composition and the stored follow are needed before the looper's
        // clock is moved on below.
        LiveRoom.until(() -> join.getComposition() != null && server.store().find("follows", "3006") != null);
        // the join animation runs and the bar resets after it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(activity.isFinishing());
        // The follows record lists the followed users; the first holds the host's uid and the
        // nickname the server keeps for it.
        JsonObject host = server.store().find("follows", "3006").getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("2001", host.get("uid").getAsString());
        assertEquals("Anchor A", host.get("nickname").getAsString());
        MeTab.tap(R.id.b4q);
        // Tapping the Me tab entry and waiting for its label to read "1" shows the new follow
        // reached the count.
        LiveRoom.until(() -> "1".equals(MeTab.label(R.id.b4q)));
    }
}
