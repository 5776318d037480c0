/*
 * Checks the photo post screen against a StandInServer, signed in as user 3001. Photos are written
 * as small JPEG files and handed to the running screen as a new intent, the way the picker would
 * hand them. The test then taps the share choice and publish. It polls either the server's
 * userFeeds table for the stored post or the screen until it finishes.
 */
package com.bralefen.picturecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.user.UserUtilsLite;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import standin.server.StandInServer;

/**
 * The photo post screen (no first-commit file starts it; opened as its route would be): a post
 * without photos is refused; two photos from the picker with a text reach the server as a photo
 * post that heads the user's feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class NinePhotosPublishActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a 64 x 48 solid-colour JPEG into the cache directory and wraps it as a picked photo.
     * Its copy path and size match the file, so the post is built from a real image.
     */
    private static PhotoItem photo(String name, int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoItem item = new PhotoItem(name, name, Uri.fromFile(file), "test", file.lastModified());
        item.copyPath = file.getAbsolutePath();
        item.width = 64;
        item.height = 48;
        return item;
    }

    @Test
    public void aPostWithoutPhotosIsRefusedAndTwoPhotosArePosted() throws Exception {
        ActivityController<NinePhotosPublishActivity> controller =
                Robolectric.buildActivity(NinePhotosPublishActivity.class).setup();
        NinePhotosPublishActivity activity = controller.get();
        activity.findViewById(R.id.top_bar_right_btn).performClick();
        assertEquals(activity.getString(R.string.bs_), ShadowToast.getTextOfLatestToast());

        ArrayList<PhotoItem> picked = new ArrayList<>();
        picked.add(photo("pier.jpg", 0xFF3366CC));
        picked.add(photo("sunset.jpg", 0xFFFF9933));
        // newIntent delivers the picked photos to the screen that is already running, as a return
        // from the picker would, rather than building a second screen.
        controller.newIntent(new Intent().putExtra("from_type", "from_album").putParcelableArrayListExtra("pending_publish", picked));
        ((EditText) activity.findViewById(R.id.af4)).setText("By the sea");
        // Idling lets the screen lay out with the photos added, so the share choice below has its
        // final place.
        shadowOf(Looper.getMainLooper()).idle();
        View moments = activity.findViewById(R.id.img_share_wechat_circle);
        int[] at = new int[2];
        moments.getLocationInWindow(at);
        // The share choice must be visible and sized, with its bottom edge inside the root view,
        // so that a user could reach it.
        assertTrue(moments.isShown() && moments.getWidth() > 0 && at[1] + moments.getHeight() <= moments.getRootView().getHeight());
        moments.performClick(); // no share channel: a plain post
        activity.findViewById(R.id.top_bar_right_btn).performClick();

        long end = System.currentTimeMillis() + 15000;
        // The post has arrived once the user's feed exists on the server.
        while (server.store().find("userFeeds", "3001") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        JsonObject post = server.store().find("userFeeds", "3001").getAsJsonArray("feeds").get(0).getAsJsonObject();
        // The stored post has type 3, with the typed text as its title and one image for each
        // picked photo.
        assertEquals(3, post.get("type").getAsInt());
        assertEquals("By the sea", post.getAsJsonObject("feed").get("title").getAsString());
        assertEquals(2, post.getAsJsonObject("feed").getAsJsonArray("images").size());
    }

    @Test
    public void aPlainPostLeavesTheScreen() throws Exception {
        ActivityController<NinePhotosPublishActivity> controller =
                Robolectric.buildActivity(NinePhotosPublishActivity.class).setup();
        NinePhotosPublishActivity activity = controller.get();
        ArrayList<PhotoItem> picked = new ArrayList<>();
        picked.add(photo("harbour.jpg", 0xFF339966));
        // One photo and no text are enough for the post to go.
        controller.newIntent(new Intent().putExtra("from_type", "from_album").putParcelableArrayListExtra("pending_publish", picked));
        shadowOf(Looper.getMainLooper()).idle();
        View moments = activity.findViewById(R.id.img_share_wechat_circle);
        assertTrue(moments.isShown() && moments.getWidth() > 0);
        moments.performClick(); // no share channel: a plain post
        activity.findViewById(R.id.top_bar_right_btn).performClick();

        long end = System.currentTimeMillis() + 15000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock on by 100 ms on each pass, so tasks posted with a
            // delay get to run, which idle alone would not do.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(activity.isFinishing());
        // The post stored for this user is again of type 3.
        assertEquals(3, server.store().find("userFeeds", "3001").getAsJsonArray("feeds").get(0).getAsJsonObject().get("type").getAsInt());
    }
}
