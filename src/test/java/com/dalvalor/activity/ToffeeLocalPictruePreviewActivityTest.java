/*
 * Opens the local picture preview on a 4x4 PNG written into a temporary folder and passed as
 * INTENT_IMG_PATH. One test checks that the image is decoded into the view b2. It then checks that
 * after E in the dialog the screen is not finishing and after D it is. The other test clicks p,
 * waits for the started intent and follows it through PluginDispatchActivity to
 * NinePhotosPublishActivity with one existing photo.
 */
package com.dalvalor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bralefen.picturecreate.NinePhotosPublishActivity;
import com.bralefen.plugin.PluginDispatchActivity;
import com.dalvalor.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ToffeeLocalPictruePreviewActivityTest {

    /**
     * A new folder for each test, deleted by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theImageShowsAndBackAsksBeforeDiscarding() throws Exception {
        File image = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // compress writes real PNG bytes so the screen can decode the file; the quality of 100
            // has no effect on PNG.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("INTENT_IMG_PATH", image.getPath());
        ToffeeLocalPictruePreviewActivity activity =
                Robolectric.buildActivity(ToffeeLocalPictruePreviewActivity.class, intent).setup().get();
        ImageView preview = activity.findViewById(R.id.b2);
        // The drawable must be a BitmapDrawable holding a decoded bitmap; a missing drawable fails
        // with an exception rather than an assertion.
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());

        activity.findViewById(R.id.k).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.E).performClick();
        assertFalse(activity.isFinishing());

        // The same dialog is reached through onBackPressed, and the test expects D in it to finish
        // the screen.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.D).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void publishHandsTheSavedPhotoToThePhotoPostPage() throws Exception {
        File image = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ToffeeLocalPictruePreviewActivity activity = Robolectric.buildActivity(ToffeeLocalPictruePreviewActivity.class,
                new Intent().putExtra("INTENT_IMG_PATH", image.getPath())).setup().get();
        activity.findViewById(R.id.p).performClick();
        Intent publish = null;
        // The start is polled for up to 15 s, idling the main looper each round, because it can
        // arrive after the click returns.
        for (long end = System.currentTimeMillis() + 15000; publish == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            publish = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(10);
        }
        // The package check confirms that the intent targets this app's own dispatch activity.
        assertEquals(activity.getPackageName(), publish.getComponent().getPackageName());
        assertEquals(PluginDispatchActivity.class.getName(), publish.getComponent().getClassName());

        PluginDispatchActivity dispatch = Robolectric.buildActivity(PluginDispatchActivity.class, publish).setup().get();
        // Building the dispatch activity lets it start the next screen, which is read here from
        // its recorded intents.
        Intent post = shadowOf(dispatch).getNextStartedActivity();
        assertEquals(NinePhotosPublishActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("from_hj_camera", post.getStringExtra("from_type"));
        // One path, naming a file that exists, is handed to the photo post page under
        // pending_publish.
        ArrayList<String> photos = post.getStringArrayListExtra("pending_publish");
        assertEquals(1, photos.size());
        assertTrue(new File(photos.get(0)).exists());
    }
}
