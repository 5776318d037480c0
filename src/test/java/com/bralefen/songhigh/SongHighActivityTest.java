/*
 * Follows the songRank link through ActivityH5Dispatch to SongHighActivity and waits for its list
 * to load from the server. It lays the list out so that the first row exists and checks that row's
 * title. It then checks that tapping the row starts VideoDetailActivity with the video's relateid.
 */
package com.bralefen.songhigh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.dispatch.ActivityH5Dispatch;
import com.bralefen.env.AppEnvLite;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.utils.JumpUtils;
import com.bralefen.video.VideoDetailActivity;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The song-rank link opens the selected song videos, which list from the server; a tap opens the video. */
@RunWith(RobolectricTestRunner.class)
public class SongHighActivityTest {

    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        // Sets the privacy policy as agreed and grants phone-state and storage permissions before
        // any screen starts, so the flow runs in that state.
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theSelectedSongVideosListAndOneOpens() throws Exception {
        // H5Inner starts the link from the application context, so the intent is read from the
        // application's shadow.
        JumpUtils.H5Inner.create("bralefen://bralefen.com/goto/songRank").start(RuntimeEnvironment.getApplication());
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityH5Dispatch dispatch = Robolectric.buildActivity(ActivityH5Dispatch.class, link).setup().get();
        // The dispatch activity turns the link into the intent for the target page, which must
        // name SongHighActivity.
        Intent page = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(SongHighActivity.class.getName(), page.getComponent().getClassName());
        SongHighActivity activity = Robolectric.buildActivity(SongHighActivity.class, page).setup().get();

        RecyclerListViewWrapper<?, ?> list = activity.findViewById(R.id.d1h);
        RecyclerView recycler = list.getRecyclerView();
        // Polls for up to 15000 ms, idling every 5 ms, until the adapter holds 4 items.
        long end = System.currentTimeMillis() + 15000;
        while (recycler.getAdapter().getItemCount() < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(4, recycler.getAdapter().getItemCount()); // three videos and the list's footer
        // Measures and lays out the RecyclerView at 1080x1920 so it binds child views;
        // getChildAt(0) is then the first video's row.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        TextView title = recycler.getChildAt(0).findViewById(R.id.song_video_title);
        assertEquals("Moon River duet", title.getText().toString());

        recycler.getChildAt(0).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        // The tap passes the first listed video's id, "5201", as the "relateid" extra.
        assertEquals("5201", video.getStringExtra("relateid"));
    }
}
