/*
 * Takes StickerViewV2 through a picture sticker's path against the StandInServer: adding it, the
 * upload and review records the server keeps, a drag by touch events, and the position sync that
 * follows. A second test adds an item whose file was never written. setUp places the view in a
 * LiveContainerLayout that is the activity's content. It also gives the view a listener that
 * answers room "1001" and reports stickers as not disabled. Work finished off the main thread is
 * awaited with waitFor.
 */
package com.bralefen.live.view.sticker.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.live.bean.StickerItem;
import com.bralefen.live.view.LiveContainerLayout;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StickerViewV2Test {

    private StandInServer server;
    private Activity activity;
    private StickerViewV2 stickers;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // no first-commit file creates the layer: the host's live screen would put it over the room
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveContainerLayout container = new LiveContainerLayout(activity);
        stickers = new StickerViewV2(activity, null);
        container.addView(stickers);
        activity.setContentView(container);
        // getLiveId returns "1001", the same id passed to addSticker and the key the server's
        // stickerReviews and stickerSync records are looked up by.
        stickers.setStickerListener(new LiveStickerListener() {
            @Override public String getLiveId() { return "1001"; }
            @Override public boolean isStickerDisabled() { return false; }
            @Override public void onStickerShown() { }
            @Override public void onStickerTextUpdated() { }
            @Override public void onTextStickerClick(String text) { }
            @Override public void showDeleteArea(boolean show) { }
            @Override public void onDeleteAreaHover(boolean hover) { }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks done, idles the main looper and sleeps 5 ms, repeating until done is true or 15000 ms
     * have passed. It never fails on timeout, so each caller asserts afterwards.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Returns a StickerItem whose texiao_url is the absolute path of name in the cache directory.
     * With image false the file is never written, so the path points at nothing.
     */
    private StickerItem picture(String name, boolean image) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        if (image) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        StickerItem item = new StickerItem(true);
        item.texiao_url = file.getAbsolutePath();
        return item;
    }

    /**
     * Sends one MotionEvent straight to the view, with down time and event time both set to now
     * and meta state 0.
     */
    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void aPictureStickerIsUploadedReviewedAndDraggedAndTheRoomGetsItsPlace() throws Exception {
        stickers.addSticker("1001", picture("mine.png", true));
        // Waits until the sticker is the view's only child and the review record keyed by "1001"
        // is on the server.
        waitFor(() -> stickers.getChildCount() == 1 && server.store().find("stickerReviews", "1001") != null);
        StickerItemBaseView sticker = (StickerItemBaseView) stickers.getChildAt(0);
        assertTrue(sticker instanceof StickerLocalImageView);
        // Upload row "1" holds the URL the server gave the picture. The sticker must carry it as
        // s3Url, and the review must list it with the sticker's sid.
        String url = server.store().table("uploads").get("1").getAsJsonObject().get("url").getAsString();
        assertEquals(url, sticker.data.s3Url);
        JsonObject review = server.store().find("stickerReviews", "1001").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(url, review.get("urls").getAsString());
        assertEquals(sticker.data.getSid(), review.get("sticker_ids").getAsString());

        // The drag starts at the sticker's centre so the touch lands on it. A move of (30, 40)
        // must shift rectF's left and top by the same amount, within half a pixel: a left of 100
        // ends at 130.
        float left = sticker.data.rectF.left;
        float top = sticker.data.rectF.top;
        float x = sticker.data.rectF.centerX();
        float y = sticker.data.rectF.centerY();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 30, y + 40);
        touch(MotionEvent.ACTION_UP, x + 30, y + 40);
        assertEquals(left + 30, sticker.data.rectF.left, 0.5f);
        assertEquals(top + 40, sticker.data.rectF.top, 0.5f);

        // Moves the main looper's clock ahead 1600 ms so work posted with a delay up to that long
        // can run, then waits for the sync record.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(() -> server.store().find("stickerSync", "1001") != null);
        // The first synced entry must carry the uploaded URL as image, fenlei_id 1, and a
        // position.
        JsonObject synced = server.store().find("stickerSync", "1001").getAsJsonArray("sticker_info").get(0).getAsJsonObject();
        assertEquals(url, synced.get("image").getAsString());
        assertEquals(1, synced.get("fenlei_id").getAsInt());
        assertNotNull(synced.get("position"));
    }

    @Test
    public void aPictureThatIsGoneFromTheDeviceIsNotAdded() throws Exception {
        // The file behind this item was never written. The view must show the toast text asserted
        // below, add no child, and leave the server with no upload row.
        stickers.addSticker("1001", picture("gone.png", false));
        // Waits for any toast, since it can arrive after work off the main thread.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("no file to upload", ShadowToast.getTextOfLatestToast());
        assertEquals(0, stickers.getChildCount());
        assertEquals(0, server.store().table("uploads").size());
    }
}
