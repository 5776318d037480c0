/*
 * Opens the tab editor with one shown category and waits for the StandInServer's tabs to fill the
 * editor's adapter with three entries. It then reorders them, taps the editor's done control, and
 * checks the new order both in ExploreTagManager's categories and in the ranks saved in the
 * server's myTags table. The server is started inside the test and stopped in a finally block, so
 * it stops even when an assertion fails.
 */
package com.bralefen.main.exploretag.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.bralefen.env.AppEnvLite;
import com.bralefen.main.exploretag.manager.easytagdragview.EasyTipDragView;
import com.bralefen.main.exploretag.manager.easytagdragview.adapter.DragTipAdapter;
import com.ixvavan.kuaiya.R;
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The tab editor: the server's tabs fill it, and the order the user leaves is kept on the server and for the home tabs. */
@RunWith(RobolectricTestRunner.class)
public class ExploreTagManagerActivityTest {

    /**
     * Idles the main looper every 5 ms for up to 15000 ms. It returns without failing, so the
     * assertion after each call does the checking.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void theReorderedTabsAreKept() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        StandInServer server = StandInServer.start().useForApp();
        try {
            TitleCategoryBean shown = new TitleCategoryBean();
            shown.rank_name = "tag_jingxuan";
            shown.name = "精选";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExploreTagManagerActivity.class)
                    .putExtra("categories", new Parcelable[]{shown});
            ExploreTagManagerActivity activity = Robolectric.buildActivity(ExploreTagManagerActivity.class, intent).setup().get();
            EasyTipDragView tags = activity.findViewById(R.id.easy_tip_drag_view);
            DragTipAdapter mine = tags.getDragTipAdapter();
            waitFor(() -> mine.getData().size() == 3);
            assertEquals(3, mine.getData().size());

            // The user drags 热门 to the front and is done.
            mine.move(2, 1);
            // Two adjacent moves bring the entry at index 2 to the front: [a, b, c] becomes [a, c,
            // b] and then [c, a, b], as the expected names show.
            mine.move(1, 0);
            ((ViewGroup) tags.getChildAt(0)).getChildAt(1).performClick();
            // The done control is the second child of the editor's first child. Finishing may
            // follow later work, so it is awaited rather than checked at once.
            waitFor(activity::isFinishing);
            assertTrue(activity.isFinishing());

            // Names are read from ExploreTagManager after the editor closes, in their stored
            // order.
            List<String> names = new ArrayList<>();
            for (TitleCategoryBean category : ExploreTagManager.getCategories()) {
                names.add(category.name);
            }
            assertEquals("[热门, 精选, 新人]", names.toString());
            // The server keeps the order as rank names in the ranks field of the first myTags row,
            // with live first, matching the entry moved to the front.
            assertEquals("[\"live\",\"tag_jingxuan\",\"tag_xinren\"]",
                    server.store().table("myTags").entrySet().iterator().next().getValue()
                            .getAsJsonObject().get("ranks").toString());
        } finally {
            // Stops the server whether the test passed or threw.
            server.stop();
        }
    }
}
