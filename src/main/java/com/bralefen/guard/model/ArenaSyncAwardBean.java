/*
 * Carries a reward result: its type, a description, the rank, and the list of reward items.
 */
package com.bralefen.guard.model;

import com.lidroid.xutils.BaseBean;

import java.util.List;

public class ArenaSyncAwardBean extends BaseBean {

    public int rewardType;
    public String rewardDesc;
    public int rank;//没有登上排行榜为-1
    public List<ArenaAwardItemBean> arenaRewardDetails;

}
