/*
 * Feeds XiangceActivity results as though its full photo view had returned. It checks that only an
 * OK result closes the picker, handing back that one photo.
 */
package com.ixvavan.kuaiya.imagepicker.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.engine.imageloader.FrescoImageLoader;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The album picker as the web page opens it: a photo chosen on its full view is handed back; a cancelled full view keeps the album open. */
@RunWith(RobolectricTestRunner.class)
public class XiangceActivityTest {

    @Test
    public void aPhotoChosenInItsFullViewIsReturnedAsTheOnePick() {
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        XiangceActivity activity = Robolectric.buildActivity(XiangceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), XiangceActivity.class)).setup().get();
        SelectPhotoBean bean = new SelectPhotoBean();
        bean.setPath("/sdcard/DCIM/b.jpg");
        // The same intent is used for both calls, so only the result code differs between them.
        Intent chosen = new Intent().putExtra("info", bean);

        // Request code 101 is the one the picker answers to here, and a cancelled result must
        // leave it open.
        activity.onActivityResult(101, Activity.RESULT_CANCELED, chosen);
        assertFalse(activity.isFinishing());

        activity.onActivityResult(101, Activity.RESULT_OK, chosen);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picks travel as a Serializable list under "pics_array" inside the "pics" bundle.
        // Here the list must hold just the chosen path, as a string.
        ArrayList<?> pics = (ArrayList<?>) shadowOf(activity).getResultIntent().getBundleExtra("pics").getSerializable("pics_array");
        assertEquals(1, pics.size());
        assertEquals("/sdcard/DCIM/b.jpg", pics.get(0));
    }
}
