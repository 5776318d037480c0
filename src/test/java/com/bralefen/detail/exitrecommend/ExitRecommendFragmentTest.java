/*
 * Shows ExitRecommendFragment as a dialog on a bare FragmentActivity and checks both of its
 * buttons. The positive button only dismisses the dialog, and the negative button calls the
 * listener's onExit. The main looper is idled after every show and click because the fragment
 * transaction and the dismissal run as posted work.
 */
package com.bralefen.detail.exitrecommend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitRecommendFragmentTest {

    @Test
    public void leavingViewerSeesTheRecommendationAndCanLeaveOrStay() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A one-element array lets both anonymous listeners change a counter, since a captured
        // local must be effectively final.
        final int[] exits = {0};
        ExitRecommendFragment fragment = ExitRecommendFragment.newInstance("live1", "3 friends are watching");
        fragment.setListener(new ExitRecommendFragment.Listener() {
            @Override
            public void onExit() {
                exits[0]++;
            }
        });
        fragment.show(activity.getSupportFragmentManager(), "ExitRecommendFragment");
        shadowOf(Looper.getMainLooper()).idle();

        // getDialog returns the shown dialog only after the idle above has run the show
        // transaction.
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The text passed to newInstance is what appears in the alert's standard message view.
        assertEquals("3 friends are watching", message.getText().toString());

        // staying closes the dialog without leaving
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, exits[0]);
        assertFalse(dialog.isShowing());

        // A second fragment gets its own tag, so it does not clash with the first one in the
        // fragment manager.
        ExitRecommendFragment again = ExitRecommendFragment.newInstance("live1", "");
        again.setListener(new ExitRecommendFragment.Listener() {
            @Override
            public void onExit() {
                exits[0]++;
            }
        });
        again.show(activity.getSupportFragmentManager(), "ExitRecommendFragment2");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) again.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A count of exactly 1 shows that the negative click called onExit once and that the
        // earlier positive click added nothing.
        assertEquals(1, exits[0]);
    }
}
