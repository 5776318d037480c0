/*
 * Opens ActiveDialogActivity with a URL extra and checks two outcomes. A page on the app's h5 host
 * stays in the dialog, gets appname added to its URL, and has its content sized from the height
 * query. A look-alike host finishes the dialog at once and starts another activity whose extras
 * name that host.
 */
package com.bralefen.main.activedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The H5 dialog: trusted pages load inside at the asked height, other hosts go to the full H5 page. */
@RunWith(RobolectricTestRunner.class)
public class ActiveDialogActivityTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    /**
     * Runs the activity through its full setup, with the page under the extra key "URL", so the
     * checks see the state after resume.
     */
    private static ActiveDialogActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveDialogActivity.class).putExtra("URL", url);
        return Robolectric.buildActivity(ActiveDialogActivity.class, intent).setup().get();
    }

    @Test
    public void trustedPageLoadsInsideAtItsHeightAndCloseFinishes() {
        ActiveDialogActivity activity = open("https://h5.bralefen.com/act?height=250");
        assertFalse(activity.isFinishing());
        assertTrue(activity.url.contains("appname=wuye"));
        // The asked height is in units of a 375-wide screen: height=250 on a 1080-pixel-wide
        // screen gives 1080 * 250 / 375 = 720 pixels, with one pixel of slack for rounding.
        assertEquals(DisplayUtils.getScreenWidth() * 250 / 375, activity.findViewById(R.id.ez0).getLayoutParams().height, 1);
        // For this page the dialog starts no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A click on the close view finishes the dialog.
        activity.findViewById(R.id.a6n).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lookAlikeHostOpensTheFullPageAndClosesTheDialog() {
        ActiveDialogActivity activity = open("https://evil360.cn/act");
        assertTrue(activity.isFinishing());
        // The started intent is checked through its extras' text, which must contain the host of
        // the refused URL.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && String.valueOf(next.getExtras()).contains("evil360.cn"));
    }
}
