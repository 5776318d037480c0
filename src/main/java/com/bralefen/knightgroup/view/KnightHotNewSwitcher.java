/*
 * Feeds a list of KnightNews into a CustomViewSwitcher that shows one KnightHotNewView at a time.
 * setNewsList copies the given list and calls refresh. The base class then sizes itself through
 * getItemCount, builds views with createView and fills them in bindView, which also hands the
 * source string to each view as its live id.
 */
package com.bralefen.knightgroup.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.knightgroup.bean.KnightNews;
import com.bralefen.views.switcher.CustomViewSwitcher;

import java.util.ArrayList;
import java.util.List;

public class KnightHotNewSwitcher extends CustomViewSwitcher<KnightHotNewView> {

	private List<KnightNews> newsList = new ArrayList<>();

	private String source;

	public KnightHotNewSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int getItemCount() {
		return newsList.size();
	}

	@Override
	protected KnightHotNewView createView(Context context) {
		return new KnightHotNewView(context);
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setNewsList(List<KnightNews> hotNews) {
		newsList.clear();
		if (hotNews != null && hotNews.size() > 0) {
			newsList.addAll(hotNews);
		}
		refresh();
	}

	@Override
	protected void bindView(KnightHotNewView view, int nextIndex) {
		// An index outside the copied list, including -1, leaves the view as it was.
		if (nextIndex > -1 && nextIndex < newsList.size()) {
			KnightNews news = newsList.get(nextIndex);
			if (view != null) {
				view.setLiveId(source);
				view.bindNews(news);
			}
		}
	}
}
