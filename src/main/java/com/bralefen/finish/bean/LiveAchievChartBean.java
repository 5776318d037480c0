package com.bralefen.finish.bean;

/**
 * One axis of the host's achievement radar chart: its name (diligence, income, fans...), the
 * host's score on it out of max, and the raw figure (dbg) the score was worked out from.
 */
public class LiveAchievChartBean {

    public String name;
    public float value;
    public float max;
    public double dbg;
}
