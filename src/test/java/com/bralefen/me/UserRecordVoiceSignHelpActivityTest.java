/*
 * Checks that UserRecordVoiceSignHelpActivity.launch, called with a plain host Activity, starts
 * the help page. The page built from that intent must show "语音签名和声音鉴定" as its TopBarView title.
 */
package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.bralefen.views.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The voice signature help page, opened by its launch call. */
@RunWith(RobolectricTestRunner.class)
public class UserRecordVoiceSignHelpActivityTest {

    @Test
    public void showsItsTitle() {
        // A plain built Activity is enough as host, since its shadow records the intent that
        // launch starts.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserRecordVoiceSignHelpActivity.launch(host);
        UserRecordVoiceSignHelpActivity activity = Robolectric.buildActivity(UserRecordVoiceSignHelpActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The bar's id comes from the com.qihoo.qchatkit R class, not the app's own R.
        TopBarView bar = activity.findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        assertEquals("语音签名和声音鉴定", bar.titleView.getText().toString());
    }
}
