/*
 * Builds the under-18 notice, checks its title reads "Under 18", and checks that its action button
 * finishes the activity.
 */
package com.bralefen.me.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The under-18 notice: it says why and its button closes it. */
@RunWith(RobolectricTestRunner.class)
public class RealNameUnAdultActivityTest {

    @Test
    public void tellsWhyAndCloses() {
        RealNameUnAdultActivity activity = Robolectric.buildActivity(RealNameUnAdultActivity.class).setup().get();
        assertEquals("Under 18", ((TextView) activity.findViewById(R.id.realname_title_me)).getText().toString());
        // `isFinishing` becomes true once the button calls `finish`, so no looper idling is
        // needed.
        activity.findViewById(R.id.realname_action_me).performClick();
        assertTrue(activity.isFinishing());
    }
}
