/*
 * Header bar with three tabs, a request entry and a badge counter. It forwards clicks to the
 * owning KMusicMainFragment. Nothing is inflated by the constructors, so init must run first;
 * selectTab and setLabelMode use views that stay null until then.
 */
package com.bralefen.kmusic.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.kmusic.fragment.KMusicMainFragment;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class MainHeadView extends RelativeLayout implements View.OnClickListener {
	private View rootView;
	private LinearLayout layoutTabOne;
	private LinearLayout layoutTabTwo;
	private LinearLayout layoutTabThree;
	private RelativeLayout layoutRequest;

	private TextView textTitle;
	private TextView textBadge;
	private int badgeCount;

	private KMusicMainFragment fragment = null;

	public MainHeadView(Context context) {
		super(context);
	}

	public MainHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainHeadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Called only from init; another call would inflate the layout a second time into this view.
	 */
	private void initViews() {
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.a8o,
				this, true);
		layoutTabOne = (LinearLayout) rootView.findViewById(R.id.c7v);
		layoutTabTwo = (LinearLayout) rootView.findViewById(R.id.c7w);
		layoutTabThree = (LinearLayout) rootView.findViewById(R.id.c7x);
		layoutRequest = (RelativeLayout) rootView.findViewById(R.id.c7u);
		textTitle = (TextView) rootView.findViewById(R.id.emf);
		textBadge = (TextView) rootView.findViewById(R.id.ehk);

		layoutTabOne.setOnClickListener(this);
		layoutTabTwo.setOnClickListener(this);
		layoutTabThree.setOnClickListener(this);
		layoutRequest.setOnClickListener(this);

		// Counts above 99 are capped in the text, so 150 shows "99+" and 42 shows "42".
		if (badgeCount > 99) {
			textBadge.setText("99+");
		} else {
			textBadge.setText(badgeCount + "");
		}
		// INVISIBLE rather than GONE keeps the badge's space in the layout when the count is zero
		// or negative.
		if (badgeCount > 0) {
			textBadge.setVisibility(View.VISIBLE);
		} else {
			textBadge.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Tab 1 selects the search title; any other value, including 0, selects the other title.
	 */
	public void selectTab(int tab) {
	    if (tab == 1) {
	    	setLabelMode(true);
	    }else {
			setLabelMode(false);
		}
	}

	public void setLabelMode(boolean isSearch) {
		if (isSearch) {
			textTitle.setText(Html.fromHtml(StringUtils.getString(R.string.bhu)));
		} else {
			textTitle.setText(Html.fromHtml(StringUtils.getString(com.bralefen.R.string.bhv)));
		}
	}

	/**
	 * Stores the fragment and badge count before initViews, because initViews reads badgeCount to
	 * fill the badge.
	 */
	public void init(KMusicMainFragment context, int num, String recommendText,
			String searchText) {
		fragment = context;
		badgeCount = num;
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.c7u:
			fragment.openKMusicPage();
			EventAgentWrapper.onEvent(getContext(), "k_singer_diange");
			// Opening the request page clears the badge for the rest of this view's life; only a
			// new init sets it again.
			badgeCount = 0;
			textBadge.setVisibility(View.INVISIBLE);
			break;
		case R.id.c7v:
			fragment.openRecommendTab();
			break;
		case R.id.c7w:
			fragment.openSearchTab();
			break;

		case R.id.c7x:
			fragment.showDialogFirstTab();
			EventAgentWrapper.onEvent(getContext(), "k_singer_yichang");
			break;
		default:
			break;
		}
	}

}
