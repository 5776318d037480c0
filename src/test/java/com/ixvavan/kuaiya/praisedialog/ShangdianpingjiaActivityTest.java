/*
 * Drives the prompt activity under Robolectric: a pending text is stored, the activity starts with
 * the same text as an extra, and the test checks the shown text, that the stored pending text is
 * cleared, and that the refuse button finishes the activity.
 */
package com.ixvavan.kuaiya.praisedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The "rate us in the store" prompt: it shows the waiting prompt's text once, and refusing closes it. */
@RunWith(RobolectricTestRunner.class)
public class ShangdianpingjiaActivityTest {

    @Test
    public void showsThePromptOnceAndClosesWhenRefused() {
        PreferenceManager.setStorePraiseText("Five stars?");
        Activity prompt = Robolectric.buildActivity(ShangdianpingjiaActivity.class,
                new Intent().putExtra("text", "Five stars?")).setup().get();
        assertEquals("Five stars?", ((TextView) prompt.findViewById(R.id.dem)).getText().toString());
        // Reading the key with a null default and getting an empty string shows the key was
        // overwritten with "", not removed, once the prompt took its text.
        assertEquals("", PreferenceManagerLite.getString("store_praise_text", null));

        prompt.findViewById(R.id.dfd).performClick();
        assertTrue(prompt.isFinishing());
    }
}
