/*
 * Declares six transition hooks, one for each ordered pair of distinct footer states among normal,
 * refreshing and no more.
 */
package com.qihoo.qchatkit.footer;

/**
 * 类描述：下拉刷新尾部接口-定义尾部行为
 */

public interface Footer {
	
	public void action_nomore_to_normal();

	public void action_nomore_to_refresh();
	
	public void action_normal_to_nomore();

	public void action_normal_to_refresh();
	
	public void action_refresh_to_nomore();
	
	public void action_refresh_to_normal();
}
