/*
 * Posts a photo moment from the home screen and checks it on the server and on My page. The test
 * registers PhotoPickActivityTest.Media as the MediaStore provider and gives its image 1 the bytes
 * of a 64x48 JPEG. It then opens DynamicPublishActivity from PlusMenu, picks that photo in
 * PhotoPickActivity and hands the picker's result back by hand. Finally it checks the stored
 * post's type, title and image size, and finds the post with its picture in PersonalActivity's
 * moments list. tearDown clears the photo selection and the "buckets" entry, which outlive a
 * single test.
 */
package com.bralefen.dynamicpublish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.detail.LiveRoom;
import com.bralefen.detail.WatchesListActivityTest;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.main.MainActivity;
import com.bralefen.main.MainTabView;
import com.bralefen.main.PlusMenu;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.picturecreate.PhotoPickActivity;
import com.bralefen.picturecreate.PhotoPickActivityTest;
import com.bralefen.picturecreate.PhotoSelectManager;
import com.bralefen.picturecreate.util.FuckTransactionTooLargeExceptionUtils;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtilsLite;
import com.engine.imageloader.FrescoImageLoader;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import standin.server.StandInServer;

/** A moment from the home screen's publish menu: a photo picked from the album with a text is posted to the user's feeds with its size, and shows on My page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DynamicPublishActivityTest {

    /**
     * Created in setUp and stopped in tearDown; holds the account and the user's feeds checked
     * below.
     */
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
        // PhotoSelectManager is a shared instance, so the pick made here would otherwise carry
        // into later tests.
        PhotoSelectManager.getInstance().clear();
        FuckTransactionTooLargeExceptionUtils.remove("buckets");
        server.stop();
    }

    @Test
    public void aPhotoPickedFromTheAlbumIsPostedWithItsSizeAndShowsOnMyPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the signed-in account, as signing in stores it
        JsonObject account = new JsonObject();
        // A nickname is stored under uid 3001 so My page has a profile to load.
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Me");
        server.store().put("accounts", "+8613800003001", account);
        // Initialised before any screen is built, because the pages load their images through
        // FrescoImageLoader.
        FrescoImageLoader.getInstance().init(app, false);
        // The picker's album rows come from this provider, registered under the MediaStore
        // authority.
        Robolectric.buildContentProvider(PhotoPickActivityTest.Media.class).create(MediaStore.AUTHORITY);
        // the bytes of the album's newest photo, a.jpg (64x48 in the media store)
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64x48 JPEG; the post's stored image width and height must match these numbers.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The supplier makes a new stream on each call, so the photo's bytes can be read more than
        // once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), () -> new ByteArrayInputStream(jpeg.toByteArray()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PlusMenu.tap(main, R.id.c79);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The menu tap must start DynamicPublishActivity; the check comes before the intent is
        // used.
        assertEquals(DynamicPublishActivity.class.getName(), opened.getComponent().getClassName());
        DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class, opened).setup().get();

        // the add button opens the album; the check on its first photo picks it, the count hands it back
        PrepareLiveActivityTest.tap(publish.findViewById(R.id.dynamic_publish_add));
        // The add button starts the picker for a result, and its intent builds the
        // PhotoPickActivity below.
        ShadowActivity.IntentForResult album = shadowOf(publish).getNextStartedActivityForResult();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, album.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photo_recycler);
        // Waits until the grid has bound its first cell before tapping into it.
        LiveRoom.until(() -> grid.findViewHolderForAdapterPosition(0) != null);
        PrepareLiveActivityTest.tap(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dfj));
        PrepareLiveActivityTest.tap(picker.findViewById(R.id.count_text));
        // Robolectric does not route results between hand-built activities, so the picker's result
        // code and intent are passed to the publish screen here.
        shadowOf(publish).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ((EditText) publish.findViewById(R.id.dynamic_publish_content)).setText("Blue hour");
        PrepareLiveActivityTest.tap(publish.findViewById(R.id.dynamic_publish_send));
        // The post is done once the server holds a userFeeds entry for 3001.
        LiveRoom.until(() -> server.store().find("userFeeds", "3001") != null);
        // The new post is expected as the first entry of the user's feeds.
        JsonObject post = server.store().find("userFeeds", "3001").getAsJsonArray("feeds").get(0).getAsJsonObject();
        assertEquals(3, post.get("type").getAsInt());
        assertEquals("Blue hour", post.getAsJsonObject("feed").get("title").getAsString());
        JsonObject image = post.getAsJsonObject("feed").getAsJsonArray("images").get(0).getAsJsonObject();
        // The size sent with the post must be 64x48, the bitmap's size.
        assertEquals(64, image.get("width").getAsInt());
        assertEquals(48, image.get("height").getAsInt());

        // My page, from the Me tab: its moments list the post with its picture
        PrepareLiveActivityTest.tap(((ViewGroup) main.findViewById(R.id.bmt)).getChildAt(MainTabView.TAB_ME));
        PrepareLiveActivityTest.tap(main.findViewById(R.id.c8u));
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the page shows the R.string.bv7 entry, then taps it to reach the moments
        // list.
        LiveRoom.until(() -> WatchesListActivityTest.find(page.findViewById(R.id.auo), page.getString(R.string.bv7)) != null);
        PrepareLiveActivityTest.tap(WatchesListActivityTest.find(page.findViewById(R.id.auo), page.getString(R.string.bv7)));
        LiveRoom.until(() -> WatchesListActivityTest.find(page.findViewById(R.id.aur), "Blue hour") != null);
        // The row is the parent of the view that shows the post's title.
        ViewGroup row = (ViewGroup) WatchesListActivityTest.find(page.findViewById(R.id.aur), "Blue hour").getParent();
        // The row's last child must be shown, as the picture of the post.
        PrepareLiveActivityTest.shown(row.getChildAt(row.getChildCount() - 1));
    }
}
