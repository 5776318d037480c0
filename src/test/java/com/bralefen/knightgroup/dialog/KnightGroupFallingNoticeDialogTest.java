/*
 * Builds the notice dialog activity with content, name and an empty url in its intent, and checks
 * that two text views show the content and the sender. With the empty url, a click on the jump
 * button leaves it open, and only the close button finishes it.
 */
package com.bralefen.knightgroup.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.engine.imageloader.FrescoImageLoader;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The knight group notice shows its sender and text; without a link the jump button keeps it open. */
@RunWith(RobolectricTestRunner.class)
public class KnightGroupFallingNoticeDialogTest {

    @Test
    public void showsTheNoticeAndClosesOnlyByCloseWhenThereIsNoLink() {
        // Environment and image loader are set before the activity is built, since setup() runs
        // its whole creation at once.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // The empty url is the case under test: the jump click must not close the dialog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnightGroupFallingNoticeDialog.class)
                .putExtra("content", "The knight group has landed")
                .putExtra("name", "Rider")
                .putExtra("url", "");
        KnightGroupFallingNoticeDialog dialog =
                Robolectric.buildActivity(KnightGroupFallingNoticeDialog.class, intent).setup().get();
        assertEquals("The knight group has landed", ((TextView) dialog.findViewById(R.id.e40)).getText().toString());
        assertEquals("Rider", ((TextView) dialog.findViewById(R.id.em_)).getText().toString());
        dialog.findViewById(R.id.bfu).performClick();
        // Clicks run synchronously, so a finish() on the jump path would already show here.
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.iv_close).performClick();
        // The close button finishes it even without a link.
        assertTrue(dialog.isFinishing());
    }
}
