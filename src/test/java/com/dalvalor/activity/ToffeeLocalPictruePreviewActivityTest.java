package com.dalvalor.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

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

@RunWith(RobolectricTestRunner.class)
public class ToffeeLocalPictruePreviewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theImageShowsAndBackAsksBeforeDiscarding() throws Exception {
        File image = folder.newFile("shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("INTENT_IMG_PATH", image.getPath());
        ToffeeLocalPictruePreviewActivity activity =
                Robolectric.buildActivity(ToffeeLocalPictruePreviewActivity.class, intent).setup().get();
        ImageView preview = activity.findViewById(R.id.b2);
        assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());

        activity.findViewById(R.id.k).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.E).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.D).performClick();
        assertTrue(activity.isFinishing());
    }
}
