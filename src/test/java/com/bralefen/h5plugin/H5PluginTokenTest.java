/*
 * Opens live 1001 the way a feed card does: it builds a LiveFeed, lets ActivityJumpUtils start the
 * watch screen, and then creates that activity from the recorded intent. The test then waits until
 * the server has stored a plugin token for user 3001. Finally it checks that the token's source is
 * "apih5" and that the token itself is not empty.
 */
package com.bralefen.h5plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.Relay;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/** The room's plugin pages, as user 3001 opens live 1001: the plugin gets its own token for the user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class H5PluginTokenTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // The server is started before the signed-in user is set, and it is stopped after each
        // test.
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void enteringARoomGetsThePluginATokenForTheUser() throws Exception {
        // The feed describes live 1001 by author 2001, with a stream name, relay channel and usign
        // for the watch screen to use.
        LiveFeed feed = new LiveFeed();
        feed.relateid = "1001";
        feed.title = "Evening songs";
        feed.image = "res:///" + R.drawable.bq7;
        feed.setSn("stream_1001");
        feed.relay = new Relay();
        feed.relay.channel = "live_stream";
        feed.relay.setUsign("usign_1001");
        feed.author = new AuchorBean();
        feed.author.uid = "2001";
        feed.author.nickname = "Anna";
        // as a card of the main screen's feeds opens its live
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        // The intent jumpFocuse started, recorded on the application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup drives the activity through create, start and resume, which is where the room is
        // entered.
        Robolectric.buildActivity(WatchesListActivity.class, intent).setup();

        // Waits up to 10 seconds for the token record. The main looper is idled on each pass so
        // the app's callbacks run.
        long end = System.currentTimeMillis() + 10000;
        while (server.store().find("h5Tokens", "3001") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // kept for the user, for the source the app named
        assertEquals("apih5", server.store().find("h5Tokens", "3001").get("src").getAsString());
        assertFalse(server.store().find("h5Tokens", "3001").get("token").getAsString().isEmpty());
    }
}
