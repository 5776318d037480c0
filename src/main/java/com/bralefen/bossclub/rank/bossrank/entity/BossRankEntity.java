package com.bralefen.bossclub.rank.bossrank.entity;

import java.util.List;

/**
 * One page of a boss rank: the rows, the viewer's own row, the cursor of the next page and whether
 * there is one.
 */
public class BossRankEntity {
    public List<BossRankUserInfo> rankInfo;
    public BossRankUserInfo rankMine;
    public Long offset;
    public boolean more;
}
