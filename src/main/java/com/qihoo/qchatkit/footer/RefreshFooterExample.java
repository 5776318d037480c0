/*
 * A concrete footer that inflates a layout with a tip text and a loading image and adds it as its
 * child. Hooks that enter the refreshing state show the image and start its frame animation; hooks
 * that leave it stop the animation and hide the image. Height changes go to the inflated
 * container's layout params, not this view's, and the last applied height is cached in the
 * inherited height field.
 */
package com.qihoo.qchatkit.footer;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

/**
 * 类描述：下拉刷新尾部实现类-定义尾部具体行为
 */
public class RefreshFooterExample extends AbsFooter {

	private TextView tipsText = null;
	private ImageView loadingImg = null;
	private LinearLayout container = null;

	private AnimationDrawable animationDrawable = null;

	/**
	 * Tip shown in the normal state; setFootLoadingText does not change it.
	 */
	String text_aa = "正在加载中...";
	String text_bb = "更多...";

	public RefreshFooterExample(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshFooterExample(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, so layout params are set by hand; setVisiableHeight relies on
		// them being LinearLayout.LayoutParams.
		container = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.listview_footer_refresh, null);
		container
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));

		tipsText = (TextView) container.findViewById(R.id.tv_tips);
		loadingImg = (ImageView) container.findViewById(R.id.img_loading);
		loadingImg.setBackgroundResource(R.drawable.refresh_loading_anim_im);
		// The background set just above must be an AnimationDrawable for this cast to succeed.
		animationDrawable = (AnimationDrawable) loadingImg.getBackground();

		tipsText.setText(text_aa);

		// The image starts hidden with its animation stopped, matching the initial NORMAL state.
		hiddenAnim();

		setGravity(Gravity.TOP);
		addView(container);
	}

	@Override
	public void action_nomore_to_normal() {
		tipsText.setText(text_aa);
	}

	@Override
	public void action_nomore_to_refresh() {
		tipsText.setText(getFooterLoadingText());
		showAnim();
	}

	@Override
	public void action_normal_to_nomore() {
		tipsText.setText(getFooterNoMoreTips());
	}

	@Override
	public void action_normal_to_refresh() {
		tipsText.setText(getFooterLoadingText());
		showAnim();
	}

	@Override
	public void action_refresh_to_nomore() {
		tipsText.setText(getFooterNoMoreTips());
		hiddenAnim();
	}

	@Override
	public void action_refresh_to_normal() {
		tipsText.setText(text_aa);
		hiddenAnim();
	}

	@Override
	public void setFootText(String text) {
		super.setFootText(text);
		// Only the no-more state updates the visible tip at once; in other states the new text
		// appears on the next move into no-more.
		if (isStateNoMore()) {
			tipsText.setText(getFooterNoMoreTips());
		}
	}

	@Override
	public void setVisiableHeight(int visibleHeight) {
		// Negative heights are ignored.
		if ((visibleHeight < 0) || (container == null))
			return;

		// An unchanged height returns early, so no layout pass is requested.
		if (height == visibleHeight)
			return;
		height = visibleHeight;

		// LayoutParams here means LinearLayout.LayoutParams, inherited from LinearLayout.
		LayoutParams layoutParams = (LayoutParams) container
				.getLayoutParams();
		layoutParams.height = visibleHeight;
		container.setLayoutParams(layoutParams);
	}

	@Override
	public void updateFooterHeight(int delta) {
		if (delta == 0)
			return;
		// A positive delta grows the height to at least the normal height: with normal 100,
		// current 60 and delta 20 the result is max(100, 80) = 100.
		if (delta > 0) {
			setVisiableHeight(Math.max(getFooterNormalHeight(),
					getVisiableHeight() + delta));
		} else {
			// A negative delta also adds its size but caps at twice the normal height: with normal
			// 100, current 150 and delta -80 the result is min(200, 230) = 200.
			setVisiableHeight(Math.min(getFooterNormalHeight() * 2,
					getVisiableHeight() + -delta));
		}
	}

	private void hiddenAnim() {
		if (loadingImg != null) {
			loadingImg.setVisibility(View.GONE);
			animationDrawable.stop();
		}
	}

	private void showAnim() {
		if (loadingImg != null) {
			loadingImg.setVisibility(View.VISIBLE);
			animationDrawable.start();
		}
	}

}
