/*
 * Tests the sticker deletion screen over the faceu list held by ToffeeFaceuListManager, which is
 * filled before the activity is built. One test selects and toggles select-all to see the delete
 * button follow the selection, then backs out with RESULT_OK. The other deletes the first sticker
 * twice, waiting each time for the grid to shrink, and checks that the result reports both deleted
 * stickers in order.
 */
package com.dalvalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeFaceItemBean;
import com.dalvalor.manager.ToffeeCategoryType;
import com.dalvalor.manager.ToffeeFaceuListManager;
import com.dalvalor.view.ToffeeBaseAdapter;
import com.engine.imageloader.FrescoImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToffeeFaceuDelActivityTest {

    @Test
    public void selectingStickersEnablesDeleteAndSelectAllToggles() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // getList hands back the list the activity reads, so stickers added here appear in the
        // grid; this test appends without clearing it first.
        List<ToffeeFaceItemBean> stickers = ToffeeFaceuListManager.getInstance().getList(ToffeeCategoryType.faceu);
        for (String id : new String[]{"s1", "s2"}) {
            ToffeeFaceItemBean sticker = new ToffeeFaceItemBean();
            sticker.id = id;
            stickers.add(sticker);
        }
        ToffeeFaceuDelActivity activity = Robolectric.buildActivity(ToffeeFaceuDelActivity.class).setup().get();
        TextView delete = activity.findViewById(R.id.faceu_delete);
        TextView toggle = activity.findViewById(R.id.faceu_title_select_all);
        // Nothing is selected yet, so delete starts disabled.
        assertFalse(delete.isEnabled());

        GridView grid = activity.findViewById(R.id.faceu_grid);
        // performItemClick with a null view selects position 0 by calling the grid's item listener
        // directly.
        grid.performItemClick(null, 0, 0);
        assertTrue(delete.isEnabled());
        // The first toggle selects all and switches its label to the deselect text; the second
        // clears the selection, which disables delete.
        toggle.performClick();
        assertEquals(activity.getString(R.string.faceu_deselect_all), toggle.getText().toString());
        toggle.performClick();
        assertFalse(delete.isEnabled());

        // Back sets RESULT_OK and finishes even though nothing was deleted.
        activity.findViewById(R.id.faceu_title_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stickersDeletedInTwoRoundsAreAllReportedBack() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        List<ToffeeFaceItemBean> stickers = ToffeeFaceuListManager.getInstance().getList(ToffeeCategoryType.faceu);
        stickers.clear();
        for (String id : new String[]{"s1", "s2", "s3"}) {
            ToffeeFaceItemBean sticker = new ToffeeFaceItemBean();
            sticker.id = id;
            sticker.ct = "1";
            stickers.add(sticker);
        }
        ToffeeFaceuDelActivity activity = Robolectric.buildActivity(ToffeeFaceuDelActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.faceu_grid);
        ToffeeBaseAdapter<?> shown = (ToffeeBaseAdapter<?>) grid.getAdapter();
        TextView delete = activity.findViewById(R.id.faceu_delete);
        // left counts the stickers that must remain: 3 become 2 after s1 goes, then 1 after s2.
        // Each wait ends once the adapter holds that many and delete is disabled again.
        for (int left = 2; left >= 1; left--) {
            // the first sticker left is picked and deleted
            grid.performItemClick(null, 0, 0);
            delete.performClick();
            for (long end = System.currentTimeMillis() + 15000;
                 (shown.getItems().size() != left || delete.isEnabled()) && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(left, shown.getItems().size());
        }
        activity.findViewById(R.id.faceu_title_back).performClick();
        ArrayList<ToffeeFaceItemBean> deleted =
                shadowOf(activity).getResultIntent().getParcelableArrayListExtra("del_faceu_items");
        // Both rounds appear, s1 then s2, so the result gathers deletions across rounds rather
        // than only the last one.
        assertEquals(2, deleted.size());
        assertEquals("s1", deleted.get(0).id);
        assertEquals("s2", deleted.get(1).id);
    }
}
