/*
 * Drives the video detail screen against a server started for each test, once from a pushed praise
 * whose row on the interactions page opens the video and once from VideoUtil opening a video by
 * id. Work the app finishes off the main thread is waited for by loops that idle the main looper
 * and sleep briefly, up to a deadline. The first test checks the follow button, the server's view
 * count and back; the second checks the watched-videos report the statistics agent sends.
 */
package com.bralefen.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bralefen.env.AppEnvLite;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.message.dynamic.DynamicActivity;
import com.bralefen.main.message.dynamic.PraiseFragment;
import com.bralefen.manager.DbManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.PushMessage;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.video.utils.VideoUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server, so the store's tables start from the same data every
        // time, and stopServer shuts it after each test.
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anotherUsersVideoLoadsWithItsFollowButtonAndBackLeaves() throws Exception {
        // a praise on Mira's video 3101, pushed to the app, lists on the interactions page's praise tab
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PreferenceManagerLite.setString("uid", "1077");
        MessageUtils.init();
        // Empties the stored push notifications so the praise list holds only the one pushed
        // below.
        DbManager.getInstance().execNonQuery("DELETE FROM \"PushNotificationBean\"");
        PushMessage.getInstance(RuntimeEnvironment.getApplication()).processMessage("{\"app\":8,\"type\":22,\"traceid\":\"t1\","
                + "\"time\":5100,\"userid\":\"1077\",\"extends\":{\"relateid\":\"3101\",\"type\":4,\"creatime\":\"5100\","
                + "\"operator\":{\"uid\":\"2001\",\"nickname\":\"Ann\"},\"author\":{\"uid\":\"3000009\",\"nickname\":\"Mira\"}}}", 100);
        // Position 1 picks the tab the pushed praise lists on, and the loop below then waits for
        // its row.
        DynamicActivity page = Robolectric.buildActivity(DynamicActivity.class, new Intent().putExtra("dynamicTypePosition", 1)).setup().get();

        // tapping its row opens the video
        View row = null;
        long end = System.currentTimeMillis() + 15000;
        while (row == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
                // Only a PraiseFragment whose view exists is searched; its list or adapter may
                // still be null while it loads, and the null checks skip it until the next pass.
                ListView list = fragment instanceof PraiseFragment && fragment.getView() != null ? fragment.getView().findViewById(com.ixvavan.kuaiya.R.id.bv7) : null;
                ListAdapter adapter = list == null ? null : list.getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof PushNotificationBean) {
                        // A row view is built from the adapter for the pushed bean; if none shows
                        // within 15 seconds, row stays null and the click below fails the test.
                        row = adapter.getView(i, null, list).findViewById(com.qihoo.qchatkit.R.id.root_layout);
                    }
                }
            }
        }
        row.performClick();
        // Robolectric records the started intent instead of launching it, so the test builds the
        // activity from that intent itself.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), intent.getComponent().getClassName());
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        View follow = activity.findViewById(com.ixvavan.kuaiya.R.id.golive_follow);
        end = System.currentTimeMillis() + 15000;
        // The follow button shows for another user's video; the loop waits up to 15 seconds for it
        // to turn visible.
        while (follow.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(View.VISIBLE, follow.getVisibility());
        // the page counted its view on the server
        end = System.currentTimeMillis() + 15000;
        while (server.store().find("videoViews", "3101") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One opening of the screen counts exactly one view of video 3101.
        assertEquals(1, server.store().find("videoViews", "3101").get("views").getAsInt());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aVideoStartedByATapCountsInTheWatchedVideosReport() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // The copy is edited and put back, giving the stored feed an mp4 address so the tap below
        // has a video to start.
        JsonObject video = server.store().find("focusFeeds", "3101").deepCopy();
        video.getAsJsonObject("feed").addProperty("mp4", "https://video.app.example/3101.mp4");
        server.store().put("focusFeeds", "3101", video);
        VideoUtil.openVideoDetailById(RuntimeEnvironment.getApplication(), "3101");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<VideoDetailActivity> controller = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup();
        View follow = controller.get().findViewById(com.ixvavan.kuaiya.R.id.golive_follow);
        long end = System.currentTimeMillis() + 15000;
        while (follow.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        // a tap on the video starts it; leaving the screen reports one video watched
        PrepareLiveActivityTest.tap(controller.get().findViewById(com.ixvavan.kuaiya.R.id.eop));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Pausing, stopping and destroying the screen is how the test leaves it; the report waited
        // for below follows from leaving.
        controller.pause().stop().destroy();
        JsonObject report = null;
        end = System.currentTimeMillis() + 20000;
        while (report == null && System.currentTimeMillis() < end) {
            // an urgent event makes the agent send what it keeps
            EventAgentWrapper.onDIDEvent(RuntimeEnvironment.getApplication(), "did-1");
            // Each urgent event is followed by up to 40 polls 50 ms apart, about two seconds,
            // before another event is sent; after 20 seconds the outer loop stops with report
            // still null.
            for (int wait = 0; wait < 40 && (report = statReport("video_square_number")) == null; wait++) {
                Thread.sleep(50);
            }
        }
        // The one video started by the tap shows as a duration of 1 in the report.
        assertEquals(1, report.get("duration").getAsInt());
    }

    /** The push report agent's event with this id, as the server kept it. */
    private JsonObject statReport(String eventId) {
        // Holds the store's lock while walking the statReports table, so the walk does not overlap
        // other code that locks the store.
        synchronized (server.store()) {
            for (java.util.Map.Entry<String, JsonElement> e : server.store().table("statReports").entrySet()) {
                JsonObject data = e.getValue().getAsJsonObject().getAsJsonObject("data");
                // The first entry whose data carries a matching id wins; entries without an id are
                // passed over, and null tells the caller to keep polling.
                if (data.has("id") && eventId.equals(data.get("id").getAsString())) {
                    return data;
                }
            }
        }
        return null;
    }
}
