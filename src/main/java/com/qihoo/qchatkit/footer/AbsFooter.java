/*
 * Base class for a list footer that tracks one of three states (normal, refreshing, no more) and
 * turns each state change into a call to the matching Footer transition hook, which subclasses
 * implement. setStateNormal, setStateRefresh and setStateNoMore are the entry points. setState
 * ignores a change to the current state, so a hook runs only on a real transition. The class also
 * holds the tip texts and normal height that subclasses read, and leaves resizing to
 * setVisiableHeight and updateFooterHeight.
 */
package com.qihoo.qchatkit.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 类描述：下拉刷新尾部抽象类
 */

public abstract class AbsFooter extends LinearLayout implements Footer{
	private enum State{
		NORMAL,REFRESH,NO_MORE;
	};
	private String noMoreTip = "没有更多了";
	private String loadingTip = "正在加载中...";
	/**
	 * Stays -1 until a subclass applies a visible height and stores it here.
	 */
	protected int height = -1;
	
	/**
	 * Starts as NORMAL, so a first setStateNormal call runs no hook.
	 */
	private State mLastState = State.NORMAL;
	
	private int mNormalHeight;
	
	public AbsFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public AbsFooter(Context context) {
		super(context);
	}

	/**
	 * 具体状态由子类决定-Begin
	 * */
	public abstract void setVisiableHeight(int height);

	public abstract void updateFooterHeight(int currentHeight);
	
	/** 
	 * 具体状态由子类决定-End
	 * */

	public int getFooterNormalHeight() {
		return mNormalHeight;
	}
	
	public String getFooterNoMoreTips() {
		return noMoreTip;
	}
	
	public String getFooterLoadingText() {
		return loadingTip;
	}
	
	public boolean isStateNormal() {
		return mLastState == State.NORMAL;
	}
	
	public boolean isStateRefresh() {
		return mLastState == State.REFRESH;
	}
	
	public boolean isStateNoMore() {
		return mLastState == State.NO_MORE;
	}
	
	public void addBottomMargin(int margin) {
		int l = getPaddingLeft();
		int t = getPaddingTop();
		int r = getPaddingRight();
		int b = getPaddingBottom();
		// The margin adds to the current bottom padding, so calls accumulate: padding 10 after two
		// calls with 5 becomes 20.
		b = b + margin;
		setPadding(l, t, r, b);
	}
	
	/**
	 * 设置底部加载文本信息
	 * @param text
	 */
	public void setFootText(String text){
		// Only stores the text; the footer shows it on the next move into the no-more state unless
		// a subclass refreshes it sooner.
		noMoreTip = text;
	}
	
	/**
	 * 设置底部加载中文本信息
	 * @param text
	 */
	public void setFootLoadingText(String text){
		loadingTip = text;
	}
	
	public void setFooterNormalHeight(final int mNormalHeight) {
		this.mNormalHeight = mNormalHeight;
	}
	
	public int getVisiableHeight() {
		return height;
	}
	
	private void setState(final State state) {
		if(mLastState == state) {
			return;
		}
		if(isStateNormal()) {
			if(state == State.REFRESH) {
				action_normal_to_refresh();
			}else if(state == State.NO_MORE) {
				action_normal_to_nomore();
			}
		}else if(isStateRefresh()){
			if(state == State.NORMAL) {
				action_refresh_to_normal();
			}else if(state == State.NO_MORE) {
				action_refresh_to_nomore();
			}
		}else if(isStateNoMore()){
			if(state == State.NORMAL) {
				action_nomore_to_normal();
			}else if(state == State.REFRESH) {
				action_nomore_to_refresh();
			}
		}
		
		// Recorded after the hook runs, so isStateNormal and the like still report the previous
		// state inside a hook.
		mLastState = state;
	}
	
	public void setStateRefresh(){
		setState(State.REFRESH);
	}
	
	public void setStateNormal(){
		setState(State.NORMAL);
	}
	
	public void setStateNoMore(){
        setState(State.NO_MORE);
    }
	
}
