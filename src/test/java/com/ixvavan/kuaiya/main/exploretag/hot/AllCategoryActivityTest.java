/*
 * Passes two categories to AllCategoryActivity in its "tags" extra, taps a grid cell, and checks
 * the category handed back in the result.
 */
package com.ixvavan.kuaiya.main.exploretag.hot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.GridView;
import android.widget.TextView;

import com.bralefen.R;
import com.rallavel.lib.tabindiactorlib.bean.TitleCategoryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The all-categories grid: each category passed in shows, and a tapped one is handed back. */
@RunWith(RobolectricTestRunner.class)
public class AllCategoryActivityTest {

    /**
     * Only rank_name and name are set. The cell shows name, and rank_name identifies the choice
     * that is returned.
     */
    private static TitleCategoryBean category(String rankName, String name) {
        TitleCategoryBean bean = new TitleCategoryBean();
        bean.rank_name = rankName;
        bean.name = name;
        return bean;
    }

    @Test
    public void aTappedCategoryIsHandedBack() {
        // The extra is a Parcelable array, and its order is the order the grid's adapter positions
        // follow.
        Intent intent = new Intent().putExtra("tags", new Parcelable[]{category("tag_jingxuan", "精选"), category("tag_xinren", "新人")});
        Activity activity = Robolectric.buildActivity(AllCategoryActivity.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.aor);
        assertEquals(2, grid.getAdapter().getCount());

        // Position 1 is the second bean, so its cell shows that bean's name and the click must
        // return tag_xinren.
        TextView cell = (TextView) grid.getAdapter().getView(1, null, grid);
        assertEquals("新人", cell.getText().toString());
        cell.performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        TitleCategoryBean chosen = shadow.getResultIntent().getParcelableExtra("category");
        assertEquals("tag_xinren", chosen.rank_name);
        // Returning the choice also finishes the page.
        assertTrue(activity.isFinishing());
    }
}
