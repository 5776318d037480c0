/*
 * Checks that StickerView takes a picture sticker made from a PNG in the activity's cache
 * directory five times and refuses a sixth. The view sits in a LiveContainerLayout that is the
 * activity's content, and it starts hidden. A listener records each sticker the view reports as
 * added. Before each test the environment is initialised and a StandInServer is started for the
 * app, and the server is stopped after the test.
 */
package com.bralefen.live.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.live.bean.StickerItem;
import com.bralefen.live.view.LiveContainerLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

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
public class StickerViewTest {

    /**
     * Kept so tearDown can stop the server that setUp started.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The host's own picture as a sticker, as the sticker panel hands it over: five fit on the room. */
    @Test
    public void pictureStickersGoOnTheRoomUpToFive() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveContainerLayout container = new LiveContainerLayout(activity);
        StickerView stickers = new StickerView(activity, null);
        // The view starts GONE, so the VISIBLE check after the adds shows that adding a sticker
        // makes it visible.
        stickers.setVisibility(View.GONE);
        container.addView(stickers);
        activity.setContentView(container);
        // Only onStickerAdded records anything, so this list counts the stickers the view reports
        // as added and nothing else.
        List<Sticker> added = new ArrayList<>();
        stickers.setStickerListener(new StickerView.StickerListener() {
            @Override public void onDeleteAreaChanged(boolean bounds) { }
            @Override public void onDragStateChanged(boolean moved) { }
            @Override public void onStickerMoved(Sticker sticker) { }
            @Override public void onStickerRemoved(Sticker sticker) { }
            @Override public void onTextStickerSent() { }
            @Override public void onStickerClicked(Sticker sticker) { }
            @Override public void onStickerAdded(Sticker sticker) { added.add(sticker); }
            @Override public void onStickerTextChanged(Sticker sticker) { }
        });
        // A real 40x30 PNG is written to disk, so the item points at a readable image file.
        File picture = new File(activity.getCacheDir(), "sticker.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // texiao_url is given the file's absolute path on the device.
        StickerItem item = new StickerItem(true);
        item.texiao_url = picture.getAbsolutePath();

        // The same item and room id "1001" go in five times, and each call must return a sticker,
        // so repeats of one picture are accepted.
        for (int i = 0; i < 5; i++) {
            assertNotNull(stickers.addSticker("1001", item));
        }
        assertEquals(5, added.size());
        assertEquals(View.VISIBLE, stickers.getVisibility());

        // A sixth add returns null, shows the toast text asserted below and reports nothing to the
        // listener, so the count stays at five.
        assertNull(stickers.addSticker("1001", item));
        assertEquals("最多添加5个贴纸", ShadowToast.getTextOfLatestToast());
        assertEquals(5, added.size());
    }
}
