/*
 * A collapsible strip made of a clickable header with count and label texts, and a horizontal list
 * of user heads below it. setData attaches a new adapter over the caller's list, and
 * notifyDataChanged or scrollToTop refresh it after that list changes. Tapping the header slides
 * the list out to the left or back in. Tapping a head passes its bean to the registered listener
 * when the uid passes a length check.
 */
package com.bralefen.views.userview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.listview.HorizontalListView;
import com.ixvavan.kuaiya.R;

import java.util.List;

public class UserHorizonlListLayout extends LinearLayout {

	private HorizontalListView listView;
	private LinearLayout headerLayout;
	private TextView countView;
	private ListAdapterUserHorizontalListView adapter;
	private TextView labelView;
	
	private Context context;
	private ListAdapterUserHorizontalListView.onItemHeadClickListener itemHeadClickListener;
	private ViewPager viewPager ;


	public UserHorizonlListLayout(Context context, AttributeSet attr) {
		super(context, attr);
		this.context = context;
		initView();
	}

	/**
	 * Created on first use and then reused for every later toggle.
	 */
	TranslateAnimation slideOutAnimation;
	TranslateAnimation slideInAnimation;
	/**
	 * Slides the list out to the left when it is shown and back in when it is hidden. Nothing
	 * happens while the adapter is empty. A tap before setData also does nothing, because
	 * there is no adapter yet.
	 */
	private void toggleListAnimation() {
		if(adapter == null || adapter.getCount() == 0){
			return;
		}
		// isShown is also false when an ancestor is hidden, so in that case the slide-in branch
		// runs.
		if (listView.isShown() && adapter.getCount() > 0) {
			// 需要隐藏

			if (slideOutAnimation == null) {
				// Moves the list from its own position to one full width to the left over 400 ms.
				// Since fillAfter is false, the view would jump back at the end, so the end
				// listener makes it INVISIBLE.
				slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				slideOutAnimation.setInterpolator(new AccelerateInterpolator());
				slideOutAnimation.setDuration(400);
				slideOutAnimation.setFillAfter(false);
				slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						listView.setVisibility(INVISIBLE);
					}
				});
			}
			// Clearing first cancels any running slide. A second tap during the slide-out restarts
			// it, because the view still counts as shown.
			listView.clearAnimation();
			listView.startAnimation(slideOutAnimation);

			
		} else if( !listView.isShown()) {

			if (slideInAnimation == null) {
				slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f,
						Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
						0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				slideInAnimation.setInterpolator(new AccelerateInterpolator());
				slideInAnimation.setDuration(400);
				slideInAnimation.setFillAfter(false);
			}

			listView.clearAnimation();
			// The view must be visible before the slide-in starts, or the animation would run
			// unseen.
			listView.setVisibility(VISIBLE);			
			listView.startAnimation(slideInAnimation);
			
			
		}
	}
	
	private void initView() {
		// Inflating with this layout as the root attaches the layout's children here and returns
		// this same view, so the cast to LinearLayout holds.
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.als, this);
		headerLayout = (LinearLayout) linearLayout.findViewById(R.id.emc);
		countView = (TextView) linearLayout.findViewById(R.id.emd);
		labelView = (TextView) linearLayout.findViewById(R.id.emj);
		// These placeholder texts stand until setCountText and setLabelText replace them.
		countView.setText(String.format(getResources().getString(R.string.bmq), "0"));
		labelView.setText(String.format(getResources().getString(R.string.ckl), "1"));
		listView = (HorizontalListView) linearLayout.findViewById(R.id.d1j);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
                // The tag is the ViewHolder set by the adapter's getView, and it carries the bean
                // last bound to this row.
                ListAdapterUserHorizontalListView.ViewHolder view = (ListAdapterUserHorizontalListView.ViewHolder) itemView.getTag();
				AuchorBean bean = view.bean;
				if (bean == null) return;
				if (itemHeadClickListener != null) {
					// Only a non-empty uid shorter than 20 characters is passed on, and anything
					// else shows a toast. With no listener set, a tap does nothing, not even the
					// toast.
					if (!TextUtils.isEmpty(bean.uid) && bean.uid.length() < 20) {
						itemHeadClickListener.onItemHeadClick(bean);
					} else {
						ToastUtils.showToast(context, StringUtils.getString(R.string.cvn));
					}
				}
			}
		});
		
		headerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleListAnimation();
			}
		});
	}

	public void setOnItemHeadClickListener(ListAdapterUserHorizontalListView.onItemHeadClickListener listener) {
		this.itemHeadClickListener = listener;
	}

	/**
	 * Refreshes the data first. It then jumps to item 0 only when the first visible child's left
	 * edge is at or right of the list's left edge.
	 */
	public void scrollToTop() {
        notifyDataChanged();
		View child = listView.getChildAt(0);
		if (child != null) {
			int left = child.getLeft();
			if (left >= 0) {
				listView.setSelection(0);
			}
		}
	}

	/**
	 * Hides at once with no animation, and the next header tap slides the list back in.
	 */
	public void hideListView() {
		if (listView != null) {// 直接隐藏
			listView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * Each call replaces the adapter. The list is kept by reference, so later changes to it show
	 * only after notifyDataChanged.
	 */
	public void setData(Context context, List<AuchorBean> beans) {
		adapter = new ListAdapterUserHorizontalListView(context, beans);
		listView.setAdapter(adapter);
	}

	public void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

    public void setLabelText(String strTxt) {
        labelView.setText(strTxt);
    }

    public void setCountText(String strTxt) {
        countView.setText(strTxt);
    }
	
	/**
	 * While viewPager is set, a down or move asks it not to intercept, and an up or cancel allows
	 * it again. The event itself is left to the default handling.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (viewPager != null){
			switch (ev.getAction()){
			case MotionEvent.ACTION_DOWN:
				viewPager.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				viewPager.requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_UP:
				viewPager.requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_CANCEL:
				viewPager.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
