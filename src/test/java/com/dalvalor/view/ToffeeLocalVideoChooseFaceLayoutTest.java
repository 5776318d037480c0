/*
 * Builds the sticker page ToffeeLocalVideoChooseFaceLayout by hand in a plain Activity; each test
 * first sets up AppEnvLite and Fresco. The first test places one kept sticker in the faceu list
 * and checks that the page's first item starts ToffeeFaceuDelActivity for a result. The second
 * gives the page category "12" and checks that only m1 is listed. The third serves a zip with
 * GBK-coded names under category "17" and taps the sticker. It then checks the reported download
 * states, that nothing stays selected and that no ziptmp_ file is left. The server tests stop
 * their server in finally, so a failed assertion does not leave it running.
 */
package com.dalvalor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.activity.ToffeeFaceuDelActivity;
import com.dalvalor.info.ToffeeFaceItemBean;
import com.dalvalor.info.ToffeeTabCategory;
import com.dalvalor.manager.ToffeeCategoryType;
import com.dalvalor.manager.ToffeeFaceuListManager;
import com.dalvalor.utils.ToffeeFileUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
        // The sticker goes straight into the manager's in-memory faceu list, so the page has a
        // kept sticker without any download.
        ToffeeFaceuListManager.getInstance().getList(ToffeeCategoryType.faceu).add(sticker);
        Activity camera = Robolectric.buildActivity(Activity.class).setup().get();

        ToffeeLocalVideoChooseFaceLayout page = new ToffeeLocalVideoChooseFaceLayout(camera);
        page.setTabCategory(ToffeeTabCategory.getMyTabCategory());
        page.setCategoryType(ToffeeCategoryType.faceu);
        // reload loads the kept stickers, and the loop below waits until the adapter has items.
        page.reload();
        page.setViewPager(new ViewPager(camera));
        long end = System.currentTimeMillis() + 15000;
        while (page.getAdapter().getCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        // Position 0 is the cancel item. Its view is made through the adapter and clicked through
        // performItemClick, as a tap on the grid would be.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);

        // Robolectric records the started intent with its request code, so both the target class
        // and the code can be checked.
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
            // Only the cid is set, and the page loads that category's stickers from the server.
            funny.setCid("12");
            ToffeeLocalVideoChooseFaceLayout page = new ToffeeLocalVideoChooseFaceLayout(camera);
            page.setTabCategory(funny);
            page.setCategoryType(ToffeeCategoryType.faceu);
            page.setViewPager(new ViewPager(camera));
            // the tab view asks a page it shows to load what it has not loaded yet
            page.refreshIfNeeded();
            long end = System.currentTimeMillis() + 15000;
            String listed = "";
            // Each pass rebuilds listed as the comma-joined ids of the adapter's items, skipping
            // items that are not ToffeeFaceItemBean. The loop stops once m1 appears.
            while (!listed.contains("m1") && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
                listed = "";
                for (int i = 0; i < page.getAdapter().getCount(); i++) {
                    Object item = page.getAdapter().getItem(i);
                    listed += item instanceof ToffeeFaceItemBean ? ((ToffeeFaceItemBean) item).id + "," : "";
                }
            }
            // Checking "m1," with its comma matches only the exact id, and m2 must be absent.
            assertTrue(listed, listed.contains("m1,") && !listed.contains("m2"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aStickerWhoseZipCannotBeUnpackedIsNotChosenAndItsDownloadIsDeleted() throws Exception {
        standin.server.StandInServer server = standin.server.StandInServer.start().useForApp();
        try {
            // a zip made where file names are kept in GBK, not UTF-8: ZipInputStream can't read its names
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes, Charset.forName("GBK"))) {
                zip.putNextEntry(new ZipEntry("m7/\u8d34\u7eb8.png"));
                zip.write(new byte[]{1, 2, 3});
                zip.closeEntry();
            }
            // The zip is stored as a record with name, size and Base64 data under the key
            // faces/m7.zip. The sticker's url below points at the same path under /s3 on the
            // server.
            JsonObject file = new JsonObject();
            file.addProperty("name", "m7.zip");
            file.addProperty("size", bytes.size());
            file.addProperty("data", Base64.getEncoder().encodeToString(bytes.toByteArray()));
            server.store().put("s3objects", "faces/m7.zip", file);
            // Storing the sticker in cameraMaterials under "17" makes it the whole list of
            // category "17", so the page below shows exactly this one sticker.
            JsonObject sticker = new JsonObject();
            sticker.addProperty("id", "m7");
            sticker.addProperty("cate_cid", "17");
            sticker.addProperty("name", "Hat");
            sticker.addProperty("icon", "");
            sticker.addProperty("url", server.baseUrl() + "/s3/faces/m7.zip");
            JsonArray list = new JsonArray();
            list.add(sticker);
            JsonObject category = new JsonObject();
            category.add("list", list);
            server.store().put("cameraMaterials", "17", category);

            AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
            FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
            Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
            ToffeeTabCategory hats = new ToffeeTabCategory();
            hats.setCid("17");
            ToffeeLocalVideoChooseFaceLayout page = new ToffeeLocalVideoChooseFaceLayout(camera);
            page.setTabCategory(hats);
            page.setCategoryType(ToffeeCategoryType.faceu);
            page.setViewPager(new ViewPager(camera));
            // the download's start and end as the page reports them (the download may end before the test looks)
            StringBuilder states = new StringBuilder();
            // Each status change appends "started," or "ended,", depending on isDownloading at the
            // moment of the call. This keeps the order even if the download ends before the test
            // checks.
            page.setDataStatusListener(new ToffeeLocalVideoChooseFaceLayout.IDataStatusChangedListener() {
                public void onFaceStatusChanged(View view, ToffeeFaceItemBean bean) { states.append(bean.isDownloading ? "started," : "ended,"); }
                public void onFaceSelected(View view, ToffeeFaceItemBean bean) { }
                public void onFaceDownloaded(ToffeeFaceItemBean bean) { }
            });
            // The page is set as the content view so it is attached and laid out; only then do its
            // cells have a size and a place in the window for the touch.
            camera.setContentView(page);
            page.refreshIfNeeded();
            long end = System.currentTimeMillis() + 15000;
            // Waits until the loaded list has produced at least one cell view.
            while (page.getChildCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            ToffeeFaceItemBean hat = (ToffeeFaceItemBean) page.getAdapter().getItem(0);
            assertEquals("m7", hat.id);

            // a finger on the sticker's cell
            View cell = page.getChildAt(0);
            // A cell that is not shown or has zero size would not receive the touch, so this is
            // checked before it is sent.
            assertTrue(cell.isShown() && cell.getWidth() > 0 && cell.getHeight() > 0);
            int[] at = new int[2];
            cell.getLocationInWindow(at);
            // The centre of the cell in window coordinates, for example a cell at (0, 0) that is
            // 200 by 200 gives (100, 100). Sending the events to the root view makes them take the
            // normal touch path down to the grid.
            float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            page.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            page.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            // Advancing the clock by 200 ms lets the click the touch produced run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            end = System.currentTimeMillis() + 15000;
            // Waits until the download has ended, which the page shows by clearing isDownloading.
            while (hat.isDownloading && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }

            // the failed sticker is not left chosen, and the download is not kept
            assertEquals("started,ended,", states.toString());
            // A sticker whose zip fails to unpack leaves no selected item in the adapter.
            assertNull(((ToffeeEffectGridAdapter) page.getAdapter()).getSelectedItem());
            // Only files starting with ziptmp_ are counted. list returns null when the directory
            // does not exist, and that also counts as zero files left.
            String[] left = new File(ToffeeFileUtils.getFaceEffectDir()).list((dir, name) -> name.startsWith("ziptmp_"));
            assertEquals(0, left == null ? 0 : left.length);
        } finally {
            server.stop();
        }
    }
}
