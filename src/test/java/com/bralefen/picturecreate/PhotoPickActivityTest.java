/*
 * Drives PhotoPickActivity under Robolectric against the Media provider registered under the
 * MediaStore authority. Media's fixed rows give three images in two buckets and one video row. The
 * first test selects a photo, opens PhotoBucketSelectionActivity from the picker, feeds that
 * activity's result back by hand and then publishes the selection. The second test starts from
 * DynamicPublishActivity and feeds the picker's result back to it. Both tests share the
 * PhotoSelectManager singleton and a stored "buckets" entry, which tearDown empties so a selection
 * cannot carry into the next test. Grid contents appear only after main-looper work runs, so each
 * test polls before asserting.
 */
package com.bralefen.picturecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.dynamicpublish.DynamicPublishActivity;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.util.FuckTransactionTooLargeExceptionUtils;
import com.bralefen.views.TopBarView;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The photo picker over the device's media store, and its album list. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPickActivityTest {

    /** The device's media: two photos and an 8 s video in "Camera" (newest), one photo in "Screenshots"; each photo with its size. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // For URIs containing "images" the columns are fixed whatever projection is asked for,
            // so the image rows below always line up with them. Any other URI uses the caller's
            // projection. MatrixCursor.addRow needs exactly one value per column, so the
            // five-value video row fits only a five-column projection.
            MatrixCursor cursor = new MatrixCursor(!uri.toString().contains("images") ? projection
                    : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT});
            if (uri.toString().contains("images")) {
                // DATE_MODIFIED runs 300, 200, 100 across the three images and the video sits at
                // 250. Width and height give a landscape (64x48), a portrait (48x64) and a square
                // (32x32) image.
                cursor.addRow(new Object[]{1L, "a.jpg", "Camera", 300L, 64, 48});
                cursor.addRow(new Object[]{2L, "b.jpg", "Camera", 200L, 48, 64});
                cursor.addRow(new Object[]{3L, "c.png", "Screenshots", 100L, 32, 32});
            } else if (uri.toString().contains("video")) {
                // A URI containing both "images" and "video" takes the images branch, because that
                // test comes first. A URI containing neither gets an empty cursor.
                cursor.addRow(new Object[]{4L, "clip.mp4", "Camera", 250L, 8000L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        // Without this, a photo selected in one test would still be counted in the next, since the
        // manager is a process-wide singleton.
        PhotoSelectManager.getInstance().clear();
        FuckTransactionTooLargeExceptionUtils.remove("buckets");
    }

    /**
     * Polls up to 500 rounds with a 10 ms sleep each, roughly 5 s. Each round runs pending
     * main-looper tasks so posted results get delivered. On timeout it returns silently and leaves
     * the next assertion to fail.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void picksAPhotoSwitchesAlbumsAndHandsTheSelectionBack() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // Must run before the picker is built so that the picker's first media query already
        // resolves to Media.
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // setup() takes the activity through create, start and resume before the test touches its
        // views.
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPickActivity.class)
                        .putExtra("INTENT_TYPE_SHOW", "INTENT_SHOW_PIC")).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photo_recycler);
        idleUntil(() -> grid.getAdapter().getItemCount() > 0);
        TextView title = ((TopBarView) picker.findViewById(R.id.top_bar)).centerTitle;
        assertEquals("Camera", title.getText().toString());
        assertEquals(3, grid.getAdapter().getItemCount());

        // select the first photo: the counter shows 1
        grid.measure(0, 0);
        // RecyclerView only creates view holders once measured and laid out. Without this,
        // findViewHolderForAdapterPosition would return null.
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dfj).performClick();
        TextView count = picker.findViewById(R.id.count_text);
        assertEquals("1", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        // the album list opens with both albums; choosing "Screenshots" shows its one photo
        picker.findViewById(R.id.center_tv_indicator).performClick();
        // Robolectric only records the started intent. The test builds the album activity itself
        // from that same intent.
        Intent albums = shadowOf(picker).getNextStartedActivity();
        assertEquals(PhotoBucketSelectionActivity.class.getName(), albums.getComponent().getClassName());
        PhotoBucketSelectionActivity list = Robolectric.buildActivity(PhotoBucketSelectionActivity.class, albums).setup().get();
        RecyclerView rows = list.findViewById(R.id.c3v);
        // Waits for laid-out child rows, not just adapter items, because the checks below read the
        // child views.
        idleUntil(() -> rows.getChildCount() == 2);
        assertEquals(2, rows.getChildCount());
        View second = rows.getChildAt(1);
        // isShown together with a positive height confirms the second row is visible and has been
        // sized, not merely attached.
        assertTrue(second.isShown() && second.getHeight() > 0);
        assertEquals("1 photos", ((TextView) second.findViewById(R.id.pq)).getText().toString());
        second.performClick();
        assertTrue(list.isFinishing());
        Intent chosen = shadowOf(list).getResultIntent();
        assertEquals("Screenshots", chosen.getStringExtra("selected_buckets"));
        // Hands the list's result to the picker's onActivityResult as RESULT_OK, which Robolectric
        // does not do on its own.
        shadowOf(picker).receiveResult(albums, Activity.RESULT_OK, chosen);
        assertEquals("Screenshots", title.getText().toString());
        assertEquals(1, grid.getAdapter().getItemCount());

        // the count text publishes the selection back to the caller
        count.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<PhotoItem> picked = result.getParcelableArrayListExtra("pending_publish");
        assertEquals(1, picked.size());
        // The selection survives the album switch: a.jpg from Camera is still the published item
        // even though Screenshots is on screen.
        assertEquals("a.jpg", picked.get(0).fileName);
        // Publishing leaves the shared manager with no selected items.
        assertFalse(PhotoSelectManager.getInstance().getSelectedCount() > 0);
    }

    @Test
    public void aPhotoIsPickedByTheCheckOnItInTheGridAndReachesThePublishScreen() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        // Both storage permissions are granted before the publish screen is built and tapped.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        DynamicPublishActivity publish = Robolectric.buildActivity(DynamicPublishActivity.class).setup().get();
        PrepareLiveActivityTest.tap(publish.findViewById(R.id.dynamic_publish_add));
        // The picker is then built from this exact intent, so it sees whatever extras the publish
        // screen put on it.
        ShadowActivity.IntentForResult album = shadowOf(publish).getNextStartedActivityForResult();
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class, album.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photo_recycler);
        idleUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        View cell = grid.findViewHolderForAdapterPosition(0).itemView;

        // the photo's middle opens its preview; the check on its corner picks it
        PrepareLiveActivityTest.tap(cell.findViewById(R.id.image));
        // Tapping the image starts the preview without selecting anything; the counter only reads
        // 1 after the next tap.
        assertEquals(PhotoPreViewActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        PrepareLiveActivityTest.tap(cell.findViewById(R.id.dfj));
        TextView count = picker.findViewById(R.id.count_text);
        assertEquals("1", count.getText().toString());

        PrepareLiveActivityTest.tap(count);
        // Relays the picker's own result code and intent to the publish screen, closing the
        // for-result launch made above.
        shadowOf(publish).receiveResult(album.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(2, ((ViewGroup) publish.findViewById(R.id.dynamic_publish_photos)).getChildCount());
    }
}
