/*
 * Maps a fans group level and an anchor flag to one of four badge or color resources. The tier()
 * method turns the pair into an index, and that index selects from four tables that share one tier
 * order. init() installs a new instance as FansGroupResHelper.delegate, replacing whatever was set
 * there before.
 */
package com.bralefen.fansgroup;

import com.bralefen.livespan.spankind.communication.FansGroupResHelper;
import com.bralefen.livespan.spankind.communication.FansGroupResInterface;
import com.ixvavan.kuaiya.R;

/**
 * Fans group badge art by member level: levels 1-6, 7-12 and 13 up each have their own tier, and
 * the anchor's vip members always get the top (gold) tier.
 */
public class FansGroupResInterfaceImpl implements FansGroupResInterface {

    /**
     * Every table is indexed by tier(), which returns 0 to 3, so each table must keep exactly four
     * entries in the same order: the three level tiers lowest first, then the anchor tier.
     */
    private static final int[] BADGES = {R.drawable.fans_badge_me_1, R.drawable.fans_badge_me_2,
            R.drawable.fans_badge_me_3, R.drawable.fans_badge_me_4};
    private static final int[] FRAMES = {R.drawable.fans_frame_me_1, R.drawable.fans_frame_me_2,
            R.drawable.fans_frame_me_3, R.drawable.fans_frame_me_4};
    private static final int[] TEXT_COLORS = {R.color.fans_text_me_1, R.color.fans_text_me_2,
            R.color.fans_text_me_3, R.color.fans_text_me_4};
    private static final int[] LEVEL_COLORS = {R.color.fans_level_me_1, R.color.fans_level_me_2,
            R.color.fans_level_me_3, R.color.fans_level_me_4};

    public static void init() {
        FansGroupResHelper.delegate = new FansGroupResInterfaceImpl();
    }

    /**
     * The anchor flag wins over any level, so (1, true) gives 3. Otherwise level 6 gives 0, 7 and
     * 12 give 1, and 13 gives 2. A level of zero or below falls into tier 0.
     */
    static int tier(int level, boolean isAnchor) {
        if (isAnchor) {
            return 3;
        }
        if (level <= 6) {
            return 0;
        }
        return level <= 12 ? 1 : 2;
    }

    @Override
    public int getBadgeIconRes(int level, boolean isAnchor) {
        return BADGES[tier(level, isAnchor)];
    }

    @Override
    public int getFrameIconRes(int level, boolean isAnchor) {
        return TEXT_COLORS[tier(level, isAnchor)];
    }

    @Override
    public int getBadgeColorRes(int level, boolean isAnchor) {
        return LEVEL_COLORS[tier(level, isAnchor)];
    }

    @Override
    public int getAvatarIconRes(int level, boolean isAnchor) {
        return FRAMES[tier(level, isAnchor)];
    }
}
