/*
 * Starts the big-avatar activity with an "imgUrl" extra that holds no address and checks that it
 * shows the could-not-save toast. It then clicks the close view and checks that the activity is
 * finishing.
 */
package com.bralefen.profile.ta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The big avatar: a profile without a picture address is reported; the close button leaves. */
@RunWith(RobolectricTestRunner.class)
public class PersonalBigAvatarActivityTest {

    @Test
    public void reportsAMissingPictureAndCloses() {
        Intent intent = new Intent().putExtra("imgUrl", "");
        // setup() runs create, start and resume, so a toast posted during startup is already
        // recorded when ShadowToast is read on the next line.
        PersonalBigAvatarActivity activity = Robolectric.buildActivity(PersonalBigAvatarActivity.class, intent).setup().get();
        assertEquals("Could not save the picture", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.co7).performClick();
        assertTrue(activity.isFinishing());
    }
}
