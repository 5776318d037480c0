package com.bralefen.welcome.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.env.AppEnvLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The welcome videos, as ActivityH5Dispatch's method=welcomeVideo fetches, saves and shows them. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeVideoActivityTest {

    @Test
    public void theVideosOfThisVersionShowAndLeadToTheirAnchorsRoom() throws Exception {
        // Version code 7 is what the request is built from below, below the newer video's
        // min_version.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 7, "kuaiya", "test");
        StandInServer server = StandInServer.start().useForApp();
        try {
            JsonObject newer = new JsonObject();
            newer.addProperty("url", "/videos/newer.mp4");
            // 9 is above the app's 7, so this video must not come back.
            newer.addProperty("min_version", 9);
            server.store().put("welcomeVideos", "1", newer);
            JsonObject video = new JsonObject();
            video.addProperty("url", "/videos/hello.mp4");
            video.addProperty("uid", "2001");
            server.store().put("welcomeVideos", "2", video);

            List<List<? extends WelcomeVideo>> got = new ArrayList<>();
            // fold ignores a failure and leaves got empty, so the wait runs out and got.get(0)
            // then fails.
            new GetWelcomeVideoUseCase().execute(new WelcomeVideoRequestParams(AppEnvLite.getVersionCode()), either -> {
                either.fold(failure -> null, videos -> got.add(videos));
                return null;
            });
            long end = System.currentTimeMillis() + 15000;
            while (got.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(1, got.get(0).size());
            // The activity is built only after the save, since the screen shows the saved videos.
            GetWelcomeVideoUseCase.saveVideos(new ArrayList<>(got.get(0)));

            WelcomeVideoActivity activity = Robolectric.buildActivity(WelcomeVideoActivity.class).setup().get();
            activity.findViewById(R.id.welcome_video_room).performClick();
            Intent room = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityJumpCenter.class.getName(), room.getComponent().getClassName());
            assertEquals("page_welcome_video", room.getStringExtra("from"));
            // The room is opened by the video's uid, 2001, sent as the userid extra with from
            // naming the welcome page.
            assertEquals("2001", room.getStringExtra("userid"));
            assertTrue(activity.isFinishing());
        } finally {
            // Stopped in finally so the server is freed even when an assertion fails.
            server.stop();
        }
    }
}
