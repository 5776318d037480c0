/*
 * Checks how CustomDialogNew and CustomDialogConfirm report their buttons and the back key to a
 * listener. The recorder appends one word per callback to heard, so each test asserts the exact
 * sequence. After each click or back press the main looper is idled, because the dismissal and the
 * callbacks after it may be posted rather than run at once. Activities are built with setup so the
 * dialogs have a resumed activity window to show in.
 */
package com.bralefen.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogNewTest {

    /**
     * JUnit makes a new instance per test method, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();

    private final CustomDialogNew.DismissListener recorder = new CustomDialogNew.DismissListener() {
        @Override
        public void onCLickOk() {
            heard.add("ok");
        }

        @Override
        public void onClickCancel() {
            heard.add("cancel");
        }

        // Trigger arrives after every close seen here: after onCLickOk for the ok button, and on
        // its own for the back key.
        @Override
        public void Trigger(Object obj) {
            heard.add("trigger");
        }
    };

    @Test
    public void okButtonClosesTheDialogAndAnswersOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialogNew dialog = new CustomDialogNew(activity);
        dialog.setTitleText("Delete");
        dialog.setContentText("Delete this message?");
        dialog.setDismissListener(recorder);
        dialog.show();
        assertTrue(dialog.isShowing());

        // okButton is read as a field, so this test depends on it staying reachable from the
        // package.
        dialog.okButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // ok must come before trigger, and no cancel is heard.
        assertEquals(List.of("ok", "trigger"), heard);
    }

    @Test
    public void backKeyClosesOnlyWhenAllowedAndNeverAnswersOk() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialogNew dialog = new CustomDialogNew(activity);
        dialog.setDismissListener(recorder);
        // With back cancel disallowed, the first onBackPressed below leaves the dialog showing and
        // reports nothing.
        dialog.setBackCancelable(false);
        dialog.show();

        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.setBackCancelable(true);
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A back-key close reports trigger only, never ok or cancel.
        assertEquals(List.of("trigger"), heard);
    }

    @Test
    public void confirmDialogAnswersCancelThroughItsOwnListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The confirm dialog has its own two-method listener, so the recorder is not used here.
        CustomDialogConfirm dialog = new CustomDialogConfirm(activity);
        dialog.setDismissListener(new CustomDialogConfirm.DismissListener() {
            @Override
            public void onConfirm() {
                heard.add("confirm");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }
        });
        dialog.show();

        dialog.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The cancel button yields exactly one onCancel and no onConfirm.
        assertEquals(List.of("cancel"), heard);
    }
}
