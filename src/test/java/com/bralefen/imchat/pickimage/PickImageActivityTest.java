/*
 * Drives the image picker the way a user does. A private chat's photo button starts
 * PickImageActivity, which lists a fake library that the nested Photos provider serves under
 * MediaStore's authority. The static PickImageActivity.galleryItems list is shared state: the
 * picker fills it, openPicker waits on its size, and tearDown clears it. The tests then check grid
 * items, the selected count, the GIF size limit and the round trip through ImgPrevActivity.
 */
package com.bralefen.imchat.pickimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.newimchat.main.ImChatActivity;
import com.bralefen.views.TopBarView;
import com.engine.imageloader.FrescoImageLoader;
import com.qihoo.qchat.utils.AppEnv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;



@RunWith(RobolectricTestRunner.class)
public class PickImageActivityTest {

    /** The device's photo library: a small photo and a GIF over the 1 MB limit. */
    public static class Photos extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are MediaStore.Images.Media's. Every query returns the same two rows
            // whatever its uri, projection, selection or sort.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT});
            cursor.addRow(new Object[]{1L, "/sdcard/DCIM/a.jpg", "image/jpeg", 2000, 100, 80});
            // 2 * 1024 * 1024 = 2097152 bytes, twice the 1024 * 1024 limit named in the toast
            // checked below.
            cursor.addRow(new Object[]{2L, "/sdcard/DCIM/b.gif", "image/gif", 2 * 1024 * 1024, 50, 50});
            return cursor;
        }

        /**
         * Only query supplies data; the other operations return null or 0 and change nothing.
         */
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
        // galleryItems is static. Without clearing, the next test would start with two items and
        // openPicker's wait would end before its own library loaded.
        PickImageActivity.galleryItems.clear();
    }

    /**
     * The click goes to the check mark's parent view, which is the view that toggles the item
     * here.
     */
    private static void clickCheck(View cell) {
        ((View) cell.findViewById(R.id.gallery_item_check).getParent()).performClick();
    }

    /** The photo button of a private chat, opened as ImChatActivityTest opens it: the picker, once it lists the library. */
    private static PickImageActivity openPicker() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        AppEnv.setContext(RuntimeEnvironment.getApplication());
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // Registering Photos under MediaStore.AUTHORITY sends the picker's media queries to the
        // two fake rows.
        Robolectric.buildContentProvider(Photos.class).create(MediaStore.AUTHORITY);
        // ARouter is initialised, put in debug mode, destroyed and initialised again, so the last
        // init runs with debug on.
        ARouter.init(RuntimeEnvironment.getApplication());
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        ARouter.init(RuntimeEnvironment.getApplication());
        // Storage permissions are granted up front, so permission checks pass without a prompt in
        // this run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AuchorBean peer = new AuchorBean();
        peer.uid = "50002";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                .putExtra("mAuchorBean", peer).putExtra("showType", 0);
        ImChatActivity chat = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        chat.findViewById(com.ixvavan.kuaiya.R.id.eqz).performClick();
        // Robolectric starts no activity on its own. The click only records the intent, which the
        // shadow returns here.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(PickImageActivity.class.getName(), started.getComponent().getClassName());
        // The peer's uid from the chat's AuchorBean is passed on as the picker's uid extra.
        assertEquals("50002", started.getStringExtra("uid"));
        PickImageActivity activity = Robolectric.buildActivity(PickImageActivity.class, started).setup().get();
        // Waits up to 500 × 20 ms = 10 s for both rows, idling the main looper each round so the
        // loaded list can be delivered.
        for (int i = 0; i < 500 && PickImageActivity.galleryItems.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, PickImageActivity.galleryItems.size());
        return activity;
    }

    @Test
    public void listsTheLibraryAndChecksPhotosButNotAnOversizedGif() throws Exception {
        PickImageActivity activity = openPicker();
        assertEquals("Photos", ((TopBarView) activity.findViewById(R.id.a)).titleText.getText().toString());

        ListView grid = activity.findViewById(R.id.h0);
        // A grid row is a ViewGroup of cells: child 0 is the 2000-byte JPEG and child 1 the GIF.
        ViewGroup line = (ViewGroup) grid.getAdapter().getView(0, null, grid);
        TextView count = activity.findViewById(R.id.r1);

        clickCheck(line.getChildAt(0));
        assertEquals("1", count.getText().toString());

        // The oversized GIF is refused. The count stays 1, the item stays unchecked, and a toast
        // names the 1024 * 1024 limit.
        clickCheck(line.getChildAt(1));
        assertEquals("1", count.getText().toString());
        assertFalse(PickImageActivity.galleryItems.get(1).checked);
        assertEquals(activity.getString(R.string.gif_too_large, 1024 * 1024), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePreviewShowsTheCheckedPhotoAndUncheckingItThereCountsBackInThePicker() throws Exception {
        PickImageActivity activity = openPicker();
        ListView grid = activity.findViewById(R.id.h0);
        clickCheck(((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0));
        TextView count = activity.findViewById(R.id.r1);

        // h opens the preview for a result, with the checked photo.
        activity.findViewById(R.id.h).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImgPrevActivity.class.getName(), preview.intent.getComponent().getClassName());
        // The preview is built from the recorded intent, because no activity is started
        // automatically.
        ImgPrevActivity screen = Robolectric.buildActivity(ImgPrevActivity.class, preview.intent).setup().get();
        TextView previewCount = screen.findViewById(R.id.img_prev_count);
        assertEquals("1", previewCount.getText().toString());
        // Unchecking the photo in the preview drops the preview's own count to 0.
        screen.findViewById(R.id.img_prev_check).performClick();
        assertEquals("0", previewCount.getText().toString());

        screen.findViewById(R.id.img_prev_back).performClick();
        assertTrue(screen.isFinishing());
        // The preview's result code and intent are delivered back by hand. The picker applies
        // them, so its count also falls to 0.
        shadowOf(activity).receiveResult(preview.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertEquals("0", count.getText().toString());
    }
}
