/*
 * Opens GalleryDetailActivity with a SelectPhotoBean in the "info" extra and checks what it
 * returns for each of the top bar's two buttons.
 */
package com.ixvavan.kuaiya.imagepicker.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bralefen.views.TopBarView;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The picked photo's full view: its button hands the photo back chosen, back leaves without a result. */
@RunWith(RobolectricTestRunner.class)
public class GalleryDetailActivityTest {

    /**
     * Group 2, position 5 and the path go into the intent. Only the path and position are read
     * back from the result, along with the selected flag the page sets.
     */
    private GalleryDetailActivity open() {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        SelectPhotoBean bean = new SelectPhotoBean();
        bean.setGroupIndex(2);
        bean.setPosition(5);
        bean.setPath("/sdcard/DCIM/a.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryDetailActivity.class).putExtra("info", bean);
        return Robolectric.buildActivity(GalleryDetailActivity.class, intent).setup().get();
    }

    @Test
    public void confirmReturnsThePhotoChosenAndBackReturnsNothing() {
        GalleryDetailActivity activity = open();
        ((TopBarView) activity.findViewById(R.id.aro)).rightButton.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        SelectPhotoBean result = shadow.getResultIntent().getParcelableExtra("info");
        assertEquals("/sdcard/DCIM/a.jpg", result.getPath());
        assertEquals(5, result.getPosition());
        // The bean was made without setting selected, and the one returned by the right button
        // must have it set.
        assertTrue(result.isSelected());

        // A second page is built because the first one has already finished.
        GalleryDetailActivity back = open();
        ((TopBarView) back.findViewById(R.id.aro)).leftButton.performClick();
        assertTrue(back.isFinishing());
        // RESULT_CANCELED is also an Activity's default result code, so this holds as long as the
        // left button sets no other code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
