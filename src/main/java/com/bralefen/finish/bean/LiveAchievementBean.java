package com.bralefen.finish.bean;

import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * What the server answers to a stopped live: the live's score and the chart of its dimensions
 * (drawn as a radar), the anchor's rank and beans earned in it, and the replay state (0 replay
 * ready and deletable, 1 and 2 still being made).
 */
public class LiveAchievementBean extends BaseBean {
    public int score;
    public List<LiveAchievChartBean> chart;
    public int state;
    public long rank;
    public long beans;
}
