package com.bralefen.detail.comment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.bralefen.detail.Comment.block.CommentAreaBlockDialog;
import com.bralefen.detail.Comment.block.CommentAreaBlockManager;
import com.bralefen.env.AppEnvLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommentAreaBlockDialogTest {

    private static CheckBox box(View view, String text) {
        if (view instanceof CheckBox && text.contentEquals(((CheckBox) view).getText())) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CheckBox found = box(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theViewerHidesGiftMessagesAndShowsThemAgain() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommentAreaBlockManager manager = CommentAreaBlockManager.getInstance();

        CommentAreaBlockDialog dialog = new CommentAreaBlockDialog(activity);
        dialog.show();
        View root = dialog.getWindow().getDecorView();
        box(root, "礼物消息").performClick();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isBlocked());
        assertTrue(manager.isBlocked(30));
        assertTrue(manager.isBlocked(258));
        assertFalse(manager.isBlocked(10));

        // reopened, the dialog shows the choice; unticking lets gifts through again
        dialog.show();
        CheckBox gifts = box(root, "礼物消息");
        assertTrue(gifts.isChecked());
        gifts.performClick();
        dialog.hide();
        assertFalse(manager.isBlocked());
    }
}
