package com.dalvalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeFaceItemBean;
import com.dalvalor.manager.ToffeeCategoryType;
import com.dalvalor.manager.ToffeeFaceuListManager;
import com.engine.imageloader.FrescoImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToffeeFaceuDelActivityTest {

    @Test
    public void selectingStickersEnablesDeleteAndSelectAllToggles() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        List<ToffeeFaceItemBean> stickers = ToffeeFaceuListManager.getInstance().getList(ToffeeCategoryType.faceu);
        for (String id : new String[]{"s1", "s2"}) {
            ToffeeFaceItemBean sticker = new ToffeeFaceItemBean();
            sticker.id = id;
            stickers.add(sticker);
        }
        ToffeeFaceuDelActivity activity = Robolectric.buildActivity(ToffeeFaceuDelActivity.class).setup().get();
        TextView delete = activity.findViewById(R.id.faceu_delete);
        TextView toggle = activity.findViewById(R.id.faceu_title_select_all);
        assertFalse(delete.isEnabled());

        GridView grid = activity.findViewById(R.id.faceu_grid);
        grid.performItemClick(null, 0, 0);
        assertTrue(delete.isEnabled());
        toggle.performClick();
        assertEquals(activity.getString(R.string.faceu_deselect_all), toggle.getText().toString());
        toggle.performClick();
        assertFalse(delete.isEnabled());

        activity.findViewById(R.id.faceu_title_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
