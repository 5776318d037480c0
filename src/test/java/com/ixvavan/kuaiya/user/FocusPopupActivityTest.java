/*
 * Starts the follow-notice activity with a title and message as extras, takes the CustomDialogNew
 * it shows and checks its text comes from those extras. A click on the dialog's right button must
 * start the go-live notification settings activity and also finish the host activity.
 */
package com.ixvavan.kuaiya.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.me.StartLiveNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The follow notice: the given title and text in a dialog whose OK leads to the go-live notice settings; the page closes with it. */
@RunWith(RobolectricTestRunner.class)
public class FocusPopupActivityTest {

    @Test
    public void okOpensTheNoticeSettingsAndThePageCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FocusPopupActivity.class)
                .putExtra("msgTitle", "Never miss a live").putExtra("msg", "Get told when the people you follow go live");
        FocusPopupActivity screen = Robolectric.buildActivity(FocusPopupActivity.class, intent).setup().get();
        // The latest dialog Robolectric recorded is the one this screen showed during setup; the
        // cast fails if the screen showed some other dialog type.
        CustomDialogNew dialog = (CustomDialogNew) ShadowDialog.getLatestDialog();
        assertEquals("Never miss a live", dialog.titleView.getText().toString());
        assertEquals("Get told when the people you follow go live", dialog.messageView.getText().toString());

        dialog.rightButton.performClick();
        // Idling lets any work the click posted to the main looper run before the started activity
        // and the finishing state are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartLiveNotificationActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
