/*
 * Builds WatchFinishActivity with an anchor, a relate id and the party-room flag, and lets it load
 * from a StandInServer that is started before each test and stopped after. The test then checks
 * that the anchor's name, the clip view and the next-lives list are laid out inside the page, and
 * that a tapped row opens a room list. Loading is awaited by polling the main looper, since the
 * page's replies are handled only when that looper is idled.
 */
package com.ixvavan.kuaiya.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonParser;
import com.bralefen.finish.LiveFinishMomentView;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The page after a watched party-room live ends: its anchor as the server knows them, its clips and lives to watch next. */
@RunWith(RobolectricTestRunner.class)
public class WatchFinishActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 10 seconds, idling the main looper and sleeping 20 ms between checks. It does
     * not fail on timeout itself, so the assertions after it report what is missing.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Looks only at the direct children of group and returns the first LiveFinishMomentView. It
     * returns null when none has been added yet, which await treats as not loaded.
     */
    private static LiveFinishMomentView clips(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof LiveFinishMomentView) {
                return (LiveFinishMomentView) group.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void showsTheAnchorTheClipsAndLivesToWatchNext() throws Exception {
        AuchorBean anchor = new AuchorBean();
        anchor.uid = "2001";
        anchor.nickname = "someone";
        // The extra carries the nickname "someone", yet the page is expected to show "Anchor A".
        // The shown name must therefore come from the server's record for uid 2001, not from the
        // intent.
        Intent intent = new Intent().putExtra("auchor", anchor).putExtra("relateid", "1001").putExtra("is_proom", true);
        // the viewer follows anchor B, whose live the page then offers (the lives to watch next are the Follow feed's)
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        // Stored before the page is built, so the page's first load of followed users already
        // finds 2002.
        server.store().put("follows", "3001", JsonParser.parseString("{\"users\":[{\"uid\":\"2002\"}]}").getAsJsonObject());
        WatchFinishActivity activity = Robolectric.buildActivity(WatchFinishActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.tv_name);
        RecyclerView recommended = activity.findViewById(R.id.rcv_recommend);
        ViewGroup page = (ViewGroup) name.getRootView().findViewById(android.R.id.content);
        // The finish layout is the first child of the content frame, and the clips view is
        // searched among its children.
        ViewGroup finishView = (ViewGroup) page.getChildAt(0);

        await(() -> "Anchor A".contentEquals(name.getText()) && clips(finishView) != null
                && recommended.getAdapter().getItemCount() > 0);
        assertEquals("Anchor A", name.getText().toString());
        assertShown(name, page);
        assertShown(clips(finishView), page);
        assertShown(activity.findViewById(R.id.tv_follow), page);
        // the live to watch next is a row shown in the window; tapped, it opens that live's room
        View row = recommended.getLayoutManager().findViewByPosition(0);
        assertShown(row, page);
        // The loading indicator must be hidden once the list has rows.
        assertFalse(activity.findViewById(R.id.iv_loading).isShown());
        row.performClick();
        // The row click starts WatchesListActivity from this activity, which is read from its
        // shadow.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WatchesListActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Shown, with a size, wholly inside the page. */
    private static void assertShown(View view, View page) {
        // Compares the window coordinates of the view and the page. For a page at top 0 that is
        // 800 tall, a view at y 760 with a height of 50 ends at 810 and fails.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] top = new int[2];
        page.getLocationInWindow(top);
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(at[0] >= top[0] && at[1] >= top[1] && at[0] + view.getWidth() <= top[0] + page.getWidth()
                && at[1] + view.getHeight() <= top[1] + page.getHeight());
    }
}
