/*
 * Horizontally scrolling title strip in which a vertical container wraps a horizontal
 * tabContainer, with screen width and resource dimensions read once during construction.
 * onScrollChanged shows or hides the left and right arrow views from the scroll offset.
 */
package com.bralefen.main.star.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.bralefen.im.R;

public class ViewPagerTitleIndicator extends HorizontalScrollView{

	private Context context = null;
	private LinearLayout container = null;
	private LinearLayout tabContainer = null;
	private View leftArrow = null;
	private View rightArrow = null;
	
	private int topMargin;
	private int contentWidth = 0;
	private int screenWidth = 0;
	private int titleWidth = 0;
	
	public ViewPagerTitleIndicator(Context context, AttributeSet attrs){
		super(context,attrs);
		initViews(context);
	}

	public ViewPagerTitleIndicator(Context context, AttributeSet attrs,int defStyle){
		super(context,attrs,defStyle);
		initViews(context);
	}
	
	/**
	 * Both constructors call this after super, so resources are available; the container gets
	 * WRAP_CONTENT width so it can grow wider than this view and be scrolled.
	 */
	private void initViews(Context context){
		this.context = context;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		topMargin = getResources().getDimensionPixelSize(R.dimen.title_indicator_top_margin);
		ColorStateList textColor = getResources().getColorStateList(android.R.color.black);
		container = new LinearLayout(this.context);
		tabContainer = new LinearLayout(this.context);
		container.setOrientation(LinearLayout.VERTICAL);
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);

		FrameLayout.LayoutParams layoutparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(container,layoutparams);
		
		// Zero height with weight 1 makes tabContainer fill the container's height below
		// topMargin.
		LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0,1.0f);
		linearLayoutparams.topMargin = topMargin;
		container.addView(tabContainer,linearLayoutparams);
		
		int mBottomLineHeight = getResources().getDimensionPixelSize(R.dimen.title_indicator_bottom_line_height);
		
		// The title width dimension is used only while titleWidth is still zero.
		if(titleWidth == 0)
			titleWidth = getResources().getDimensionPixelSize(R.dimen.title_indicator_title_width);
		
	}
	
	
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View left = leftArrow;
		View right = rightArrow;
		// show each arrow only while there is more content on that side
		if(left != null && right != null){
			// With screenWidth 1080 and contentWidth 1500, offset 0 hides the left arrow and shows
			// the right since 1080 is below 1500, while offset 420 shows the left and hides the
			// right since 1500 is not below 1500.
			int contentXPos = l;
			if(contentXPos > 0)
				left.setVisibility(View.VISIBLE);
			else
				left.setVisibility(View.GONE);
			if(contentXPos + screenWidth < contentWidth)
				right.setVisibility(View.VISIBLE);
			else
				right.setVisibility(View.GONE);
		}
	}
}
