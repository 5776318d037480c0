/*
 * Checks that the ban screen builds its message from the intent's extras. The errmsg extra "spam#7
 * days" is split at the '#' into the reason "spam" and the ban time "7 days", and remain is shown
 * as the time left, one field per line.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannedActivityTest {

    @Test
    public void showsReasonAndDurationFromTheServerMessage() {
        Intent intent = new Intent().putExtra("errmsg", "spam#7 days").putExtra("remain", "3 days");
        BannedActivity activity = Robolectric.buildActivity(BannedActivity.class, intent).setup().get();
        String text = ((TextView) activity.findViewById(R.id.realname_message_me)).getText().toString();
        assertEquals("Reason: spam\nBan time: 7 days\nTime left: 3 days", text);
    }
}
