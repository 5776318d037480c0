package com.bralefen.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bralefen.user.UserUtils;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** In-app banners: turning the master switch off turns both kinds of banner off. */
@RunWith(RobolectricTestRunner.class)
public class ToggleInstationSettingActivityTest {

    @Test
    public void theMasterSwitchTurnsEveryBannerOff() {
        UserUtils.setTopBannerSilence(true);
        UserUtils.setTopBannerSilenceImGift(true);
        UserUtils.setTopBannerSilenceImFollowed(true);
        ToggleInstationSettingActivity activity = Robolectric.buildActivity(ToggleInstationSettingActivity.class).setup().get();
        activity.findViewById(R.id.dxf).performClick();
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        assertFalse(UserUtils.isTopBannerSilence());
        assertFalse(UserUtils.isTopBannerSilenceImGift());
        assertFalse(UserUtils.isTopBannerSilenceImFollowed());
    }
}
