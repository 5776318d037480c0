/*
 * Holds totals for beans, praises, duration and watches together with chart points, rank and
 * score, and adds no parcel logic beyond BaseBean.
 */
package com.bralefen.me.bean;

import com.bralefen.finish.bean.LiveAchievChartBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

/**
 * 丰收值详情bean
 */
public class AchiveBean extends BaseBean{
	public long beans;
	public long praises;
	public long duration;
	public long watches;

	/**
	 * 折线图数据
	 */
	public List<LiveAchievChartBean> chart;

	/**
	 * 丰收值排行
	 */
	public String rank;
	/**
	 * 丰收值
	 */
	public String score;
}
