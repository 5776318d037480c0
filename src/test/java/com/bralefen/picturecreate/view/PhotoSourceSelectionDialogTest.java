/*
 * Opens PhotoSourceSelectionDialog on a bare Activity once per row id and clicks that row. Each
 * click must dismiss the dialog. A shared listener records the camera and album callbacks, and
 * across all three rows exactly one of each is expected, camera first.
 */
package com.bralefen.picturecreate.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.bralefen.album.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoSourceSelectionDialogTest {
    @Test
    public void eachRowClosesTheSheetAndNamesItsSource() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<String> picked = new ArrayList<>();
        PhotoSourceSelectionDialog.OnSelectedListener listener = new PhotoSourceSelectionDialog.OnSelectedListener() {
            @Override public void onSourceCamera() { picked.add("camera"); }
            @Override public void onSourceAlbum() { picked.add("album"); }
        };
        // A fresh dialog per id, because each click dismisses the dialog it belongs to.
        for (int id : new int[]{R.id.idFirst, R.id.idSecond, R.id.idThird}) {
            PhotoSourceSelectionDialog dialog = new PhotoSourceSelectionDialog(activity);
            dialog.setSelectedListener(listener);
            dialog.show();
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals("[camera, album]", picked.toString());
    }
}
