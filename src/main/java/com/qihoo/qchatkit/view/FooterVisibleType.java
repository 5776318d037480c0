package com.qihoo.qchatkit.view;

/**
 * 设置下拉列表底部的可视化
 * 
 */
public enum FooterVisibleType {
	/** 默认模式 */
	DEFAULT_NORMAL,
	
	/** 总是显示底部 */
	FORCE_SHOW,
	
	/** 总是隐藏底部 */
	FORCE_HIDDEN;
}
