/*
 * Builds a paged grid of share targets inside a horizontally paged container. The constructor
 * inflates the layout, hides the pager indicator and binds adapters. `setShareTypes` cuts the type
 * list into pages of up to ten, gives each page its own grid adapter and replaces the pager's
 * pages. The listener sits in one field and is pushed into every page adapter both when pages are
 * built and whenever `setListener` runs, so the two calls work in either order. Clicks on share
 * buttons are left to that listener.
 */
package com.bralefen.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.baseui.R;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.BrowserViewsPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享列表控件,默认时只进行列表构建工作，
 * 分享按钮的点击事件由外界进行处理
 */
public class ShareView extends LinearLayout implements
		View.OnClickListener {
	/**
	 * Shared with every page adapter; null until `setListener` is called, and adapters built
	 * before then receive null.
	 */
	protected ShareViewListener listener;
	private BrowserViewsPager pager;

	public ShareView(Context context, AttributeSet attrs) {
		// Delegates with defStyleAttr 0 so that `initViews` runs exactly once, from the
		// three-argument constructor.
		this(context, attrs, 0);
	}

	/**
	 * 引入布局
	 * @param context
	 */
	protected void initViews(Context context) {
		// The layout is attached to this view, so the pager lookup below only works after this
		// call.
		LinearLayout.inflate(context, R.layout.w0, this);

		pager = (BrowserViewsPager) findViewById(R.id.C4);
		pager.setIndicatorVisible(false);
		// Hands the current listener to any adapters the pager already holds; during construction
		// that listener is still null.
		bindAdapterListeners();
	}

	protected void bindAdapterListeners() {
		List<View> pages = pager.getPages();
		// A null or empty page list does nothing; pages whose grid adapter is not a
		// `ShareGridAdapter` are skipped.
		if (pages != null && pages.size() > 0) {
			for (int i = 0; i < pages.size(); i++) {
				GridView gridView = (GridView) pages.get(i).findViewById(R.id.Y0);
				if (gridView.getAdapter() != null
						&& gridView.getAdapter() instanceof ShareGridAdapter) {
					((ShareGridAdapter) gridView.getAdapter())
							.setListener(listener);
				}

			}
		}
	}

	/**
	 * 根据分享类型生成分享界面的列表型布局，
	 * 可展示的类型见{@link com.bralefen.share.bean.ShareViewType}
	 * @param list 需要显示的分享类型列表
	 */
	public void setShareTypes(List<ShareViewType> list) {
		// A null or empty list leaves the current pages untouched.
		if (list != null && list.size() > 0) {
			int item_count = 10;//最多每页10个item

			List<View> pages = new ArrayList<>();

			List<ShareViewType> context_list = new ArrayList<>();
			context_list.addAll(list);

			int num;
			// Ceiling division for the page count: 23 types give 23/10 = 2 with remainder 3, so 3
			// pages; 20 types give exactly 2 pages.
			if ((context_list.size() % item_count) == 0) {
				num = context_list.size() / item_count;
			} else {
				num = (context_list.size() / item_count) + 1;
			}
			for (int k = 0; k < num; k++) {
				List<ShareViewType> sublist = new ArrayList<>();
				// Page k covers indices k*10 up to min((k+1)*10, size); with 23 types the third
				// page gets indices 20 to 22.
				int last = (k + 1) * item_count;
				if (last >= context_list.size()) {
					last = context_list.size();
				}

				for (int i = k * item_count; i < last; i++) {
					sublist.add(context_list.get(i));
				}

				View child = inflate(getContext(), R.layout.x0, null);
				GridView grid = (GridView) child.findViewById(R.id.Y0);

				// A single page drops its top padding and centres the grid. With several pages,
				// each grid is aligned to the top with 5dp padding so the pages line up. The cast
				// assumes the grid sits in a `RelativeLayout`.
				if (num == 1) {
					child.setPadding(child.getPaddingLeft(), DisplayUtils.dpToPx(0.0F), child.getPaddingRight(), child.getPaddingBottom());
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) grid.getLayoutParams();
					if (lp != null) {
						lp.addRule(RelativeLayout.CENTER_IN_PARENT);
						grid.setLayoutParams(lp);
					}
				} else {
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) grid.getLayoutParams();
					if (lp != null) {
						lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						grid.setLayoutParams(lp);
					}
					child.setPadding(child.getPaddingLeft(), DisplayUtils.dpToPx(5.0F), child.getPaddingRight(), child.getPaddingBottom());
				}

				// Each page gets its own adapter built with the listener current at this moment; a
				// later `setListener` reaches it through `bindAdapterListeners`.
				ShareGridAdapter adapter = new ShareGridAdapter(getContext());
				adapter.setListener(listener);
				adapter.setData(sublist);
				grid.setAdapter(adapter);
				pages.add(child);
			}

			// Replaces whatever pages the pager held before.
			pager.setPages(pages);
		}
	}

	/**
	 *
	 * @param listener 设置分享列表的回调监听器
	 */
	public void setListener(ShareViewListener listener) {
		this.listener = listener;
		// Re-binds so that adapters built earlier pick up the new listener.
		bindAdapterListeners();
	}

	public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		initViews(context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
