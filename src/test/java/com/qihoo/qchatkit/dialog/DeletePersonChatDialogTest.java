/*
 * Shows DeletePersonChatDialog on a plain Robolectric activity and records each listener callback
 * as one character, so a single string check covers both which callbacks fired and in what order.
 */
package com.qihoo.qchatkit.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.qihoo.qchatkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The delete menu (no first-commit file shows it; the test shows it on an activity as its caller would): each row tells its choice. */
@RunWith(RobolectricTestRunner.class)
public class DeletePersonChatDialogTest {

    @Test
    public void eachRowTellsItsChoiceAndBackTellsTheListener() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StringBuilder heard = new StringBuilder();
        DeletePersonChatDialog dialog = new DeletePersonChatDialog(host);
        dialog.setDeleteDialogDismissListener(new DeletePersonChatDialog.DeleteDialogDismissListener() {
            @Override
            public void onClickReasonOne() {
                heard.append('1');
            }

            @Override
            public void onClickReasonTwo() {
                heard.append('2');
            }

            @Override
            public void onClickReasonThree() {
                heard.append('3');
            }

            @Override
            public void onClickCancel() {
                heard.append('c');
            }

            @Override
            public void onBackPressed() {
                heard.append('b');
            }
        });
        dialog.show();
        // Reason one is never clicked, so a '1' in the result would mean a row triggered the wrong
        // callback.
        dialog.findViewById(R.id.delete_reason_two).performClick();
        dialog.findViewById(R.id.delete_reason_three).performClick();
        dialog.findViewById(R.id.delete_cancel).performClick();
        // Back is pressed on the dialog itself and must reach the listener's onBackPressed.
        dialog.onBackPressed();
        // "23cb" is reason two, reason three, cancel, then back, in the order of the calls above.
        assertEquals("23cb", heard.toString());
    }
}
