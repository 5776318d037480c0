/*
 * Checks H5PreloadDialogActivity opened with a URL and the tag "act". A page on the expected host
 * stays in the dialog: web_container holds two children and is sized from the height query, and a
 * click on the root layout finishes the dialog. A look-alike host finishes at once and starts
 * another activity whose extras carry that host.
 */
package com.bralefen.main.activedialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preloaded H5 dialog: a trusted page goes in at its asked height, other hosts go to the full H5 page. */
@RunWith(RobolectricTestRunner.class)
public class H5PreloadDialogActivityTest {

    @Before
    public void setUp() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    /**
     * Both extras are set before the activity's full setup, so the outcome is known when this
     * returns.
     */
    private static H5PreloadDialogActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5PreloadDialogActivity.class)
                .putExtra("URL", url).putExtra("tag", "act");
        return Robolectric.buildActivity(H5PreloadDialogActivity.class, intent).setup().get();
    }

    @Test
    public void trustedPageSitsInTheDialogAndATapOutsideCloses() {
        H5PreloadDialogActivity activity = open("https://h5.app.example/act?height=250");
        assertFalse(activity.isFinishing());
        ViewGroup container = activity.findViewById(R.id.web_container);
        assertEquals(2, container.getChildCount());
        // Same 375-wide scale as the other dialog: height=250 on a 750-pixel-wide screen gives 750
        // * 250 / 375 = 500 pixels, within one.
        assertEquals(DisplayUtils.getScreenWidth() * 250 / 375, container.getLayoutParams().height, 1);

        // root_layout is taken from the chat kit library's resources, and clicking it stands for
        // the tap outside the page.
        activity.findViewById(com.qihoo.qchatkit.R.id.root_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void untrustedHostOpensTheFullPageAndClosesTheDialog() {
        H5PreloadDialogActivity activity = open("https://evil360.cn/act");
        assertTrue(activity.isFinishing());
        // The failure message prints the intent, so a null or wrong target shows up in the report.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(next), next != null && String.valueOf(next.getExtras()).contains("evil360.cn"));
    }
}
