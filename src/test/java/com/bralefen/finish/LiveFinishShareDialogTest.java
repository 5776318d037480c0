package com.bralefen.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.views.BrowserViewsPager;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LiveFinishShareDialogTest {

    @Test
    public void sharingToMomentsBeforeTheImageIsWrittenClosesTheSheetWithANotice() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveFinishShareDialog dialog = new LiveFinishShareDialog(activity);
        dialog.shareImage(activity.getCacheDir() + "/not_written.jpg");
        dialog.show();
        assertTrue(dialog.isShowing());

        View content = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        List<View> pages = ((BrowserViewsPager) content.findViewById(R.id.vz)
                .findViewById(com.bralefen.baseui.R.id.C4)).getPages();
        GridView grid = pages.get(0).findViewById(com.bralefen.baseui.R.id.Y0);
        // The first entry is the moments one.
        grid.getAdapter().getView(0, null, grid).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(activity.getString(R.string.a8e), ShadowToast.getTextOfLatestToast());
    }
}
