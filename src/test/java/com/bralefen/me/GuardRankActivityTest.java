package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import com.bralefen.user.UserUtils;
import com.bralefen.views.TopBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuardRankActivityTest {

    @Test
    public void switchHidesAndShowsTheGuardRankAndStaysPutOffline() {
        UserUtils.setHiddenGuardRank(1);
        // opened from the settings row, as the settings screen starts it
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(com.ixvavan.kuaiya.R.id.bpz).performClick();
        GuardRankActivity activity = Robolectric.buildActivity(GuardRankActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TopBarView topBar = activity.findViewById(com.ixvavan.kuaiya.R.id.ceb);
        assertEquals("Hide my guard rank", topBar.titleText.getText().toString());
        ImageView toggle = activity.findViewById(com.ixvavan.kuaiya.R.id.dya);

        // hidden (1) -> shown (2)
        toggle.performClick();
        assertEquals(2, UserUtils.getHiddenGuardRank());
        assertEquals("Your guard rank is shown again", ShadowToast.getTextOfLatestToast());

        // shown (2) -> hidden (1)
        toggle.performClick();
        assertEquals(1, UserUtils.getHiddenGuardRank());
        assertEquals("Your guard rank is now hidden", ShadowToast.getTextOfLatestToast());

        // without a network the setting is left as it is
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        toggle.performClick();
        assertEquals(1, UserUtils.getHiddenGuardRank());
    }
}
