package com.dalvalor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.activity.ToffeeFaceuDelActivity;
import com.dalvalor.info.ToffeeFaceItemBean;
import com.dalvalor.info.ToffeeTabCategory;
import com.dalvalor.manager.ToffeeCategoryType;
import com.dalvalor.manager.ToffeeFaceuListManager;
import com.engine.imageloader.FrescoImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The "my stickers" page of the sticker panel, set up as ToffeeFaceuCategoryTabView makes its pages:
 * its cancel item, put first once the kept stickers load, opens the delete screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ToffeeLocalVideoChooseFaceLayoutTest {

    @Test
    public void theCancelItemOfMyStickersOpensTheDeleteScreen() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        ToffeeFaceItemBean sticker = new ToffeeFaceItemBean();
        sticker.id = "kept-1";
        ToffeeFaceuListManager.getInstance().getList(ToffeeCategoryType.faceu).add(sticker);
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();

        ToffeeLocalVideoChooseFaceLayout page = new ToffeeLocalVideoChooseFaceLayout(camera);
        page.setTabCategory(ToffeeTabCategory.getMyTabCategory());
        page.setCategoryType(ToffeeCategoryType.faceu);
        page.reload();
        page.setViewPager(new ViewPager(camera));
        long end = System.currentTimeMillis() + 15000;
        while (page.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);

        ShadowActivity.IntentForResult started = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(ToffeeFaceuDelActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(103, started.requestCode);
    }

    @Test
    public void aServerCategoryPageListsItsStickersFromTheServer() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.start().useForApp();
        try {
            AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
            FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
            Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
            ToffeeTabCategory funny = new ToffeeTabCategory();
            funny.setCid("12");
            ToffeeLocalVideoChooseFaceLayout page = new ToffeeLocalVideoChooseFaceLayout(camera);
            page.setTabCategory(funny);
            page.setCategoryType(ToffeeCategoryType.faceu);
            page.setViewPager(new ViewPager(camera));
            // the tab view asks a page it shows to load what it has not loaded yet
            page.refreshIfNeeded();
            long end = System.currentTimeMillis() + 15000;
            String listed = "";
            while (!listed.contains("m1") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
                listed = "";
                for (int i = 0; i < page.getAdapter().getCount(); i++) {
                    Object item = page.getAdapter().getItem(i);
                    listed += item instanceof ToffeeFaceItemBean ? ((ToffeeFaceItemBean) item).id + "," : "";
                }
            }
            assertTrue(listed, listed.contains("m1,") && !listed.contains("m2"));
        } finally {
            server.stop();
        }
    }
}
