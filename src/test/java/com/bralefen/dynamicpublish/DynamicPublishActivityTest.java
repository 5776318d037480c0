package com.bralefen.dynamicpublish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.bralefen.main.MainActivity;
import com.bralefen.main.PlusMenu;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.picturecreate.PhotoPickActivity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.server.StandInServer;

/** A moment from the home screen's publish menu: a photo picked from the album with a text is posted to the user's feeds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicPublishActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A photo of the album, as the picker hands it back. */
    private static PhotoItem photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoItem item = new PhotoItem(name, name, Uri.fromFile(file), "Camera", file.lastModified());
        item.copyPath = file.getAbsolutePath();
        item.width = 64;
        item.height = 48;
        return item;
    }

    @Test
    public void aPhotoWithATextIsPostedToTheUsersFeeds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlusMenu.tap(main, R.id.c79);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DynamicPublishActivity.class.getName(), opened.getComponent().getClassName());
        DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class, opened).setup().get();

        // the add button opens the album; the photo picked there comes back as its result
        publish.findViewById(R.id.dynamic_publish_add).performClick();
        ShadowActivity.IntentForResult album = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(PhotoPickActivity.class.getName(), album.intent.getComponent().getClassName());
        ArrayList<PhotoItem> picked = new ArrayList<>();
        picked.add(photo("pier.jpg"));
        shadowOf(publish).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("pending_publish", picked));

        ((EditText) publish.findViewById(R.id.dynamic_publish_content)).setText("Blue hour");
        publish.findViewById(R.id.dynamic_publish_send).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (server.store().find("userFeeds", "3001") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        JsonObject post = server.store().find("userFeeds", "3001").getAsJsonArray("feeds").get(0).getAsJsonObject();
        assertEquals(3, post.get("type").getAsInt());
        assertEquals("Blue hour", post.getAsJsonObject("feed").get("title").getAsString());
        assertEquals(1, post.getAsJsonObject("feed").getAsJsonArray("images").size());
    }
}
