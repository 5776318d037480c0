package com.bralefen.user.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindDialogManagerTest {

    private final List<String> answers = new ArrayList<>();
    private final BindDialogManager.ButtonClickListener listener = new BindDialogManager.ButtonClickListener() {
        @Override
        public void onConfirmClick() {
            answers.add("confirm");
        }

        @Override
        public void onCancelClick() {
            answers.add("cancel");
        }
    };

    @Test
    public void eachButtonClosesTheDialogAndAnswersItsOwnWay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BindDialogManager manager = new BindDialogManager(activity);

        manager.showDialog(BindDialogManager.BindType.RegisterFail, "", "already registered", listener);
        assertTrue(manager.dialog.isShowing());
        assertEquals(View.VISIBLE, manager.dialog.rightButton.getVisibility());
        manager.dialog.rightButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.dialog.isShowing());

        manager.showDialog(BindDialogManager.BindType.Logout, "", "log out?", listener);
        manager.dialog.leftButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.dialog.isShowing());
        assertEquals(List.of("confirm", "cancel"), answers);

        // A failed bind only tells: one button, no second choice.
        manager.showDialog(BindDialogManager.BindType.BindFail, "", "bind failed", listener);
        assertEquals(View.GONE, manager.dialog.rightButton.getVisibility());
        assertEquals(View.VISIBLE, manager.dialog.leftButton.getVisibility());
    }
}
