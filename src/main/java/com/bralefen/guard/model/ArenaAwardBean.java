/*
 * Holds one arena reward summary: the day and section rewards to show, the viewer's rank, a
 * countdown and the challenge counts each reward needs.
 */
package com.bralefen.guard.model;

import com.lidroid.xutils.BaseBean;

public class ArenaAwardBean extends BaseBean {

    public ArenaRewardToShowBean rewardToShow;
    public String title;
    public String rankSection;
    public long countDownTime;
    public long endPoint;
    public int canReceiveRewardRank;
    public int isInActiveArenaPeriod;
    public int isInLastSectionDay;
    public int rank;// 当前个人排名
    public boolean isMyInfo;// 0不是自己 1是自己
    public int dayAwardNeedChallengeTime;//每日奖励需要完成挑战次数
    public int sectionAwardNeedChallengeTime;//前50奖励需要完成挑战次数
}
