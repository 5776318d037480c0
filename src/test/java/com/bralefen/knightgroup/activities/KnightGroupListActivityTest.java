/*
 * Builds the knight hall screen against a StandInServer and checks what its list shows once
 * loaded. It checks the first-place anchor's name in the rank row, and that the hot-news "more"
 * view starts the hot-news screen. Both tests share openHall, which waits for at least three rows
 * and then lays the list out. The rank and news views live inside rows, so they can only be found
 * after that layout.
 */
package com.bralefen.knightgroup.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.knightgroup.wrapper.KnightGroupBaseRecyclerViewWrapper;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** The knight hall from the server: the week's first anchor, and the news' "more" opening all news. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupListActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Initialised before the server and the screen are set up, so the loader is ready by the
        // time the hall builds its rows.
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the hall, waits for its rows from the server and lays the list out. */
    private static KnightGroupListActivity openHall() throws InterruptedException {
        KnightGroupListActivity activity = Robolectric.buildActivity(KnightGroupListActivity.class).setup().get();
        KnightGroupBaseRecyclerViewWrapper<?, ?> wrapper = activity.findViewById(R.id.U0);
        RecyclerView list = wrapper.getRecyclerView();
        // Polls every 10 ms, idling the main looper, for up to 15 seconds until at least three
        // rows exist. It does not assert on timeout; the caller's checks fail instead.
        long end = System.currentTimeMillis() + 15000;
        while (list.getAdapter().getItemCount() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Exact specs of 1080 by 5000 make the list tall enough for the rank and news rows to be
        // laid out at once. With less height, later rows might not become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return activity;
    }

    @Test
    public void showsTheHallAndMoreOpensAllNews() throws InterruptedException {
        KnightGroupListActivity activity = openHall();
        // Searching from the decor view reaches views bound inside list rows, such as
        // rank_nickname_1 and hot_news_more.
        View root = activity.getWindow().getDecorView();
        assertEquals("Anchor A", ((TextView) root.findViewById(R.id.rank_nickname_1)).getText().toString());

        // The click starts the next screen synchronously, so the intent is already in the shadow's
        // queue when getNextStartedActivity reads it.
        root.findViewById(R.id.hot_news_more).performClick();
        assertEquals(KnightGroupHotNewsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theRankRowIsShownWhenTheWeekHasOneAnchor() throws InterruptedException {
        // A fresh hall is opened; the rank row must appear when the week's ranking holds a single
        // anchor.
        View root = openHall().getWindow().getDecorView();

        // isShown is true only if the container and every ancestor are visible, so a hidden parent
        // would fail this too.
        assertTrue(root.findViewById(R.id.rank_container).isShown());
        assertEquals("Anchor A", ((TextView) root.findViewById(R.id.rank_nickname_1)).getText().toString());
    }
}
