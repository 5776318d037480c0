/*
 * Follows a selection from PhotoPickActivity through PhotoPreViewActivity and back. The picker's
 * next button starts the preview for result, and the preview's done button finishes it. The test
 * then relays the preview's result into the picker by hand. After that the picker finishes with
 * RESULT_OK and the selected PhotoItem under "pending_publish". PhotoPickActivityTest.Media serves
 * the media, and tearDown clears the shared PhotoSelectManager and the "buckets" entry.
 */
package com.bralefen.picturecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.util.FuckTransactionTooLargeExceptionUtils;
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

/** The photo picker's next button previews the chosen photos (PhotoPreViewActivity), whose done hands them back for the post. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreViewActivityTest {

    @After
    public void tearDown() {
        PhotoSelectManager.getInstance().clear();
        FuckTransactionTooLargeExceptionUtils.remove("buckets");
    }

    @Test
    public void thePreviewOfTheChosenPhotoHandsItBackThroughThePicker() throws Exception {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        Robolectric.buildContentProvider(PhotoPickActivityTest.Media.class).create(MediaStore.AUTHORITY);
        PhotoPickActivity picker = Robolectric.buildActivity(PhotoPickActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPickActivity.class)
                        .putExtra("INTENT_TYPE_SHOW", "INTENT_SHOW_PIC")).setup().get();
        RecyclerView grid = picker.findViewById(R.id.photo_recycler);
        // Polls up to 500 rounds of 10 ms, idling the main looper each time, until the grid has
        // items. It falls through silently on timeout.
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measuring and laying out makes the grid create the holder for position 0, which the
        // click below needs.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dfj).performClick();

        picker.findViewById(R.id.next_button).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PhotoPreViewActivity.class.getName(), preview.intent.getComponent().getClassName());
        PhotoPreViewActivity screen = Robolectric.buildActivity(PhotoPreViewActivity.class, preview.intent).setup().get();
        // With one photo selected, the index text must equal photo_preview_index formatted for
        // position 1 of 1.
        assertEquals(screen.getString(R.string.photo_preview_index, 1, 1),
                ((TextView) screen.findViewById(R.id.photo_preview_index)).getText().toString());

        screen.findViewById(R.id.photo_preview_done).performClick();
        assertTrue(screen.isFinishing());
        // Results do not flow between activities here by themselves, so the preview's code and
        // intent are delivered to the picker explicitly.
        shadowOf(picker).receiveResult(preview.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        ArrayList<PhotoItem> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("pending_publish");
        // a.jpg is the item at grid position 0 that was selected above.
        assertEquals("a.jpg", picked.get(0).fileName);
    }
}
