/*
 * Checks that the ban dialog opened from the prepare screen shows the reason, expiry and button
 * text from the push bean's ext JSON, and that it closes when the button is tapped. The test
 * builds the bean and lets start() request the screen from a plain activity. It then launches that
 * exact intent in its own controller before it reads the views.
 */
package com.bralefen.live.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bean.chat.PushLiveForbiddenExtBean;
import com.bralefen.push.PushLiveForbiddenBean;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveForbiddenDialogActivityTest {

    @Test
    public void aLiveBanFromThePrepareScreenShowsItsReasonAndClosesOnTheButton() {
        // as the prepare screen opens it when the server's live data carries a ban
        Activity prepare = Robolectric.buildActivity(Activity.class).setup().get();
        // The ext is filled from JSON as the push would carry it; the JSON has no sub-reason key,
        // which is why the sub-reason view is expected to be GONE below.
        PushLiveForbiddenExtBean ext = new PushLiveForbiddenExtBean();
        ext.parseJsonStr("{\"reason\":\"Banned from going live\",\"expire\":\"until tomorrow\",\"btn_txt\":\"OK\"}");
        PushLiveForbiddenBean bean = new PushLiveForbiddenBean();
        bean.setExt(ext);
        LiveForbiddenDialogActivity.start(prepare, bean);
        // start only asks the calling activity to launch the dialog, so the intent is taken from
        // its shadow and handed to a fresh controller; the texts checked below can reach the
        // dialog only through that intent.
        Intent started = shadowOf(prepare).getNextStartedActivity();

        LiveForbiddenDialogActivity screen = Robolectric.buildActivity(LiveForbiddenDialogActivity.class, started).setup().get();
        assertEquals("Banned from going live", ((TextView) screen.findViewById(R.id.live_forbidden_reason_golive)).getText().toString());
        assertEquals("until tomorrow", ((TextView) screen.findViewById(R.id.live_forbidden_expire_golive)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.live_forbidden_reason_sub_golive).getVisibility());
        TextView button = screen.findViewById(R.id.live_forbidden_button_golive);
        assertEquals("OK", button.getText().toString());
        button.performClick();
        assertTrue(screen.isFinishing());
    }
}
