package com.bralefen.detail.backpack;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bralefen.base.BaseApplication;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The round web dialog of the backpack, as JumpUtils.H5RoundDialog opens it (the result and
 * verification screens are opened through the room's backpack in RoomBackpackTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class WebViewDialogActivityTest {

    @Test
    public void theWebDialogShowsItsPageAndClosesAndAMissingPageClosesAtOnce() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewDialogActivity.class)
                .putExtra("URL", "https://h.app.example/backpack/box").putExtra("width", 300).putExtra("height", 360);
        WebViewDialogActivity activity = Robolectric.buildActivity(WebViewDialogActivity.class, intent).setup().get();
        ViewGroup container = activity.findViewById(R.id.webview_container);
        WebView page = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof WebView) {
                page = (WebView) container.getChildAt(i);
            }
        }
        assertNotNull(page);
        // the backpack closes the screen it opened last
        BackpackActivityCloseManager.closeActivity();
        assertTrue(activity.isFinishing());

        WebViewDialogActivity empty = Robolectric.buildActivity(WebViewDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebViewDialogActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }
}
