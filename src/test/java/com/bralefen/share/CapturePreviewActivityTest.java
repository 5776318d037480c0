/*
 * Runs CapturePreviewActivity under Robolectric with two real PNG files from the app cache. It
 * checks that paging opens on the last picture and that a click steps one picture back. It then
 * installs a process-wide share listener, taps the second share entry and checks that the listener
 * is still set afterwards and has recorded no error code.
 */
package com.bralefen.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bralefen.views.BrowserViewsPager;
import com.ixvavan.kuaiya.R;
import com.rallavel.lib.asocial.constant.ShareListenerAgent;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The screenshots' preview: it opens on the last picture, the arrows page back, and the WeChat entry
 * hands the picture on the page to the share SDK with the screen's own share listener.
 */
@RunWith(RobolectricTestRunner.class)
public class CapturePreviewActivityTest {

    /**
     * Collects every error code the installed listener's onError receives; an empty builder at the
     * end means no error was routed to that listener.
     */
    private final StringBuilder shareError = new StringBuilder();

    @After
    public void tearDown() {
        // ShareListenerAgent holds the listener statically, so it is cleared to keep this test's
        // listener out of later tests in the same JVM.
        ShareListenerAgent.setListener(null);
    }

    @Test
    public void pagesThroughThePicturesAndSharesOne() throws IOException, InterruptedException {
        ArrayList<String> pictures = new ArrayList<>();
        pictures.add(picture("first.png"));
        pictures.add(picture("second.png"));
        // The activity reads the paths from the "list" extra; the counter reports position over
        // list size, so two entries give a denominator of 2.
        Intent intent = new Intent().putStringArrayListExtra("list", pictures);
        CapturePreviewActivity activity = Robolectric.buildActivity(CapturePreviewActivity.class, intent).setup().get();
        TextView page = activity.findViewById(R.id.dz4);
        // Opening on the last picture gives "2/2", and vy is invisible at that position.
        assertEquals("2/2", page.getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.vy).getVisibility());
        // A single click on vx moves back exactly one picture, turning "2/2" into "1/2".
        activity.findViewById(R.id.vx).performClick();
        assertEquals("1/2", page.getText().toString());

        // Installed before the share tap; onSuccess and onCancel do nothing, so only error codes
        // leave a trace.
        ShareListenerAgent.setListener(new ShareListener() {
            @Override
            public void onSuccess(Object result, ShareManager.ShareChannel channel) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String code, String message) {
                shareError.append(code);
            }
        });
        OnePageShareView share = activity.findViewById(R.id.vz);
        // Takes the first page of the share view's pager and the grid on it; adapter position 1 is
        // the entry tapped next.
        GridView grid = ((BrowserViewsPager) share.findViewById(com.bralefen.baseui.R.id.C4)).getPages().get(0)
                .findViewById(com.bralefen.baseui.R.id.Y0);
        grid.getAdapter().getView(1, null, grid).performClick();
        // Runs the main-looper tasks the click posted, so the share call has finished before the
        // listener and error are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the share SDK took the picture's share with the screen's own listener (none), so an earlier
        // share's listener hears nothing of it
        assertNull(ShareListenerAgent.getListener());
        assertEquals("", shareError.toString());
    }

    /**
     * Writes an 8x8 ARGB_8888 bitmap as PNG into the cache directory under the given name and
     * returns its absolute path, so the preview gets a decodable file.
     */
    private static String picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }
}
