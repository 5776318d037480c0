/*
 * Pairs a noble id with left and right text background drawables. All three are set once in the
 * constructor and only read afterwards, since no setters exist. toString prints each drawable
 * through its own toString.
 */
package com.qihoo.qchatkit.bean;

import android.graphics.drawable.Drawable;

public class NobleInfo {

	private String mNobleId;
	private Drawable leftTextBg;
	private Drawable rightTextBg;

	public NobleInfo(String nobleId, Drawable leftDrawable, Drawable rightDrawable) {
		mNobleId = nobleId;
		leftTextBg = leftDrawable;
		rightTextBg = rightDrawable;
	}

	/**
	 * @return the leftTextBg
	 */
	public Drawable getLeftTextBg() {
		return leftTextBg;
	}

	/**
	 * @return the nobleId
	 */
	public String getNobleId() {
		return mNobleId;
	}

	/**
	 * @return the rightTextBg
	 */
	public Drawable getRightTextBg() {
		return rightTextBg;
	}

	@Override
	public String toString() {
		return "nobleId:" + mNobleId + ", leftTextBg:" + leftTextBg + ", rightTextBg:" + rightTextBg;
	}

}
