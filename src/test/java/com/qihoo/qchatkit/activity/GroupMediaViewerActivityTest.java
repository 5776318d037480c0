/*
 * Drives a group video message into the media viewer under Robolectric. setUp seeds accounts 3001
 * and 3002 on a local server, signs 3001 into the chat kit and waits for the server to record a
 * session. The test then has 3002 post a video message over HTTP, opens chat 801, taps the video
 * cover, builds the viewer from the intent the chat started, and waits for the player page to hide
 * its cover. await pumps the main looper while server and SDK threads work. find walks the view
 * tree to reach the viewer's video page, and post sends form requests straight to the server.
 */
package com.qihoo.qchatkit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;


import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.qihoo.qchat.config.InitConfig;
import com.qihoo.qchatkit.PepperGroupChatApplication;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.agent.QChatKitAgent;
import com.qihoo.qchatkit.appintf.net.GroupNetActions;
import com.qihoo.qchatkit.view.GroupVideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import standin.server.StandInServer;

/** The group's media viewer, opened from a video in the group chat of the chat server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GroupMediaViewerActivityTest {

    /**
     * Registered with ShadowMediaPlayer in the test and carried as the video's remoteUrl, so both
     * must name the same source.
     */
    private static final String CLIP = "http://127.0.0.1:9/clips/night.mp4";
    /**
     * Created in each setUp and stopped in tearDown; post and the waits read its baseUrl and
     * store.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // Must come before the account rows and the login below, since both go through this
        // server.
        server = StandInServer.start().useForApp();
        for (String uid : new String[]{"3001", "3002"}) {
            JsonObject account = new JsonObject();
            account.addProperty("uid", uid);
            account.addProperty("token", "token-" + uid);
            server.store().put("accounts", uid, account);
        }
        // The uid and token match the account row seeded for 3001 above.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        GroupNetActions.registAll();
        PepperGroupChatApplication.setContext(RuntimeEnvironment.getApplication());
        QChatKitAgent.init(RuntimeEnvironment.getApplication(), new InitConfig(1, "com.ixvavan.kuaiya", "device-1", null));
        QChatKitAgent.login("3001");
        // Login finishes on other threads; a row in chatSessions shows the server saw the session
        // before any test step runs.
        await(() -> server.store().table("chatSessions").size() > 0);
    }

    @After
    public void tearDown() {
        QChatKitAgent.logout();
        server.stop();
    }

    @Test
    public void aVideoTappedInTheChatOpensTheViewerAndPlays() throws Exception {
        // the device's player knows the clip (the host's media player)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // MediaInfo(5000, 0) gives the shadow player a 5000 ms clip with no preparation delay. The
        // video body carries the same URL, an empty cover and the same 5000 ms duration, and is
        // sent as a JSON string in the content field.
        JSONObject video = new JSONObject().put("remoteUrl", CLIP).put("cover", "").put("width", 320).put("height", 240).put("duration", 5000);
        // Sent as 3002 so it reaches 3001's chat as another member's message; post fails the test
        // unless errno is 0.
        post("/group/sendMsg", "token", "token-3002", "gid", "801", "msgType", "4", "content", video.toString(), "traceId", "t-v");

        ActivityController<PepperGroupChatActivity> chat = Robolectric.buildActivity(PepperGroupChatActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PepperGroupChatActivity.class).putExtra("chat_id", 801L)).setup();
        ListView list = chat.get().findViewById(R.id.qc_chat_list);
        // Rows are bound only after the message is fetched, so the cover view may not exist right
        // after setup.
        await(() -> list.findViewById(R.id.video_cover) != null);
        list.findViewById(R.id.video_cover).performClick();
        // Robolectric records the start instead of launching it, so the viewer is built by hand
        // from this intent.
        Intent started = shadowOf(chat.get()).getNextStartedActivity();
        assertEquals(GroupMediaViewerActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<GroupMediaViewerActivity> viewer = Robolectric.buildActivity(GroupMediaViewerActivity.class, started).setup();
        // find can return null until the looper has run the viewer's page setup.
        await(() -> findVideo(viewer.get()) != null);
        GroupVideoView page = findVideo(viewer.get());
        // prepared, the clip plays: the cover and its big play button go
        await(() -> page.bigPlayBtn.getVisibility() == View.GONE);
        assertEquals(View.GONE, page.videoCoverView.getVisibility());
        // Each controller runs through pause, stop and destroy, so neither activity is still
        // resumed when tearDown logs out and stops the server.
        viewer.pause().stop().destroy();
        chat.pause().stop().destroy();
    }

    /**
     * Searches from android.R.id.content, the activity's content frame; returns null while no
     * GroupVideoView is attached.
     */
    private static GroupVideoView findVideo(GroupMediaViewerActivity viewer) {
        View content = viewer.findViewById(android.R.id.content);
        return find(content);
    }

    /**
     * Depth-first, pre-order walk: returns the view itself if it is a GroupVideoView, otherwise
     * the first match among its children in index order, or null for leaves and empty groups.
     */
    private static GroupVideoView find(View v) {
        if (v instanceof GroupVideoView) {
            return (GroupVideoView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                GroupVideoView found = find(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * params are name, value pairs, and an odd count throws ArrayIndexOutOfBoundsException at
     * params[i + 1]. Values are URL-encoded but names are not: "gid", "801", "msgType", "4"
     * becomes gid=801&msgType=4.
     */
    private void post(String path, String... params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Reading the body completes the request; any errno other than 0 fails the test here.
            assertEquals(0, new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("errno"));
        }
    }

    /**
     * Polls for up to 15000 ms. Each pass runs the due main-looper tasks, checks the condition,
     * and sleeps 50 ms so background threads can progress. After the deadline the looper is idled
     * once more so late results still count, and the final check fails with "timed out".
     */
    private static void await(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.get()) {
                return;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.get());
    }
}
