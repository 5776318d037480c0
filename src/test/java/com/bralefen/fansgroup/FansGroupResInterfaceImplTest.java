/*
 * Checks the fans group icons that FansGroupResHelper returns after
 * FansGroupResInterfaceImpl.init(). Levels 1 to 6 share a badge, level 7 starts a new one, and
 * level 13 starts another that level 30 still uses. VIP avatars are the same at any level.
 */
package com.bralefen.fansgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.bralefen.livespan.spankind.communication.FansGroupResHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FansGroupResInterfaceImplTest {

    @Test
    public void badgesFollowTheLevelTierAndVipMembersGetTheTopOne() {
        FansGroupResInterfaceImpl.init();
        FansGroupResHelper helper = new FansGroupResHelper();

        assertEquals(helper.getBadgeIconRes(1, false), helper.getBadgeIconRes(6, false));
        assertNotEquals(helper.getBadgeIconRes(6, false), helper.getBadgeIconRes(7, false));
        assertNotEquals(helper.getBadgeIconRes(12, false), helper.getBadgeIconRes(13, false));
        // Level 30 giving level 13's badge shows the tier that starts at 13 reaches at least to
        // 30.
        assertEquals(helper.getBadgeIconRes(30, false), helper.getBadgeIconRes(13, false));
        assertEquals(helper.getAvatarIconRes(99, true), helper.getAvatarIconRes(1, true));
    }
}
