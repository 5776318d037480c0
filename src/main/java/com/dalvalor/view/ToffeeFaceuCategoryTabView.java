/*
 * Shows face-sticker categories as a horizontal tab strip above a ViewPager that holds one
 * ToffeeLocalVideoChooseFaceLayout page per category, plus a seek bar with a label that follows
 * the thumb. loadData asks ToffeeFaceuCategoryManagerV2 for categories, and either callback puts
 * the "my" tab first and calls rebuildPages, which builds the pages and hands them to the pager
 * adapter. Each page reports back through the listener interfaces this view implements: an empty
 * result swaps in a welcome or error placeholder, and a selection or download change is passed on
 * to the other pages. Tab clicks and page swipes both go through selectTab, which keeps the strip
 * and the pager in step.
 */
package com.dalvalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.LogUtils;
import com.qihoo.utils.NetworkUtils;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeFaceItemBean;
import com.dalvalor.info.ToffeeTabCategory;
import com.dalvalor.listener.IToffeeDataChangedListener;
import com.dalvalor.listener.IToffeeDataEmptyCallBack;
import com.dalvalor.listener.ToffeeReTryCallBack;
import com.dalvalor.manager.ToffeeCategoryType;
import com.dalvalor.manager.ToffeeFaceuCategoryManagerV2;
import com.dalvalor.manager.ToffeeFaceuListManager;
import com.dalvalor.manager.ToffeeMaterialManager;
import com.dalvalor.utils.ToffeeFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToffeeFaceuCategoryTabView extends RelativeLayout implements
		ToffeeReTryCallBack, ToffeeLocalVideoChooseFaceLayout.IDataStatusChangedListener,
		IToffeeDataEmptyCallBack, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

	private static final String TAG = ToffeeFaceuCategoryTabView.class.getSimpleName();
	private View rootView;
    protected ViewPager viewPager;
    LinearLayoutManager layoutManager;
    private ToffeeCustomRecycleView categoryRecyclerView;
    private TabTitleAdapter tabTitleAdapter;
    private Context context;
    private List<ToffeeTabCategory> categories;
    private ToffeeBasePagerAdapter pagerAdapter;
    protected List<View> pageViews;

    /**
     * Both values are set by measureSeekBar. A width of zero or less means the bar has not been
     * measured yet, so updateProgressText tries again on each call until layout has given the
     * drawable real bounds.
     */
    int seekBarWidth = 0;
    int seekBarScreenX = 0;
    private IToffeeDataChangedListener dataChangedListener;
    private ImageView actionImageView;
    private ToffeeCategoryType categoryType;
    private OnFaceuBeautyChangeListener beautyChangeListener;
 	private ToffeeNetWorkUnableReachableWidget networkWidget;
	private View hiddenView;
	private SeekBar seekBar;
	private TextView progressText;
	/**
	 * rebuildPages reads these two fields and re-applies the item to each new page only when the
	 * item is non-null and the flag is true.
	 */
	private ToffeeFaceItemBean selectedFaceItem = null;
	private boolean hasSelectedFace = false;
	private ToffeeTopToastDialog toastDialog;
 	/**
 	 * Each placeholder is one shared instance. onDataEmpty checks contains() before inserting one,
 	 * so each can occupy at most one slot in pageViews at a time.
 	 */
 	private View welView, errorView;
 	private TextView welTextView;
 	private boolean dataLoaded;


    /**
     * Records the bar's screen X and the width of its progress drawable minus the R.dimen.c size;
     * that width is the track the label moves along. Before layout the drawable bounds can be
     * zero, so the width stays at zero or below and the next call measures again.
     */
    public void measureSeekBar(){


        if(seekBarWidth<=0){
            int[] location = {0,0};
            seekBar.getLocationOnScreen(location);
            seekBarScreenX = location[0];
             seekBarWidth = seekBar.getProgressDrawable().getBounds().width() - getResources().getDimensionPixelSize(R.dimen.c);
        }
    }

    public ToffeeFaceuCategoryTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout is inflated with this view as its root, so initViews can find the children
        // directly on rootView. init must finish before loadData, which uses networkWidget.
        rootView = LayoutInflater.from(context).inflate(R.layout.T, this);
        init();
    }

	/**
	 * Asks every face page whether it has the item selected and returns true if any page does. The
	 * loop does not stop at the first match. Before the first load pageViews is null and the
	 * result is false.
	 */
	private boolean hasFaceItem(ToffeeFaceItemBean faceItemBean) {
		boolean hasItem = false;
		if (pageViews != null) {
			for (View pageView : pageViews) {
				if (pageView instanceof ToffeeLocalVideoChooseFaceLayout) {
					ToffeeLocalVideoChooseFaceLayout layout = (ToffeeLocalVideoChooseFaceLayout) pageView;
					if (layout.isFaceSelected(faceItemBean)) {
						hasItem = true;
					}
				}
			}
		}
		return hasItem;
	}

    public boolean applyFaceItem(ToffeeFaceItemBean faceItemBean) {
		// The selection state is read before the download starts, because the download's refresh
		// (updateLayoutStates) pushes a null selection to every page. The returned flag therefore
		// reflects the state before that refresh.
		boolean hasItem = hasFaceItem(faceItemBean);
		downloadFaceItem(faceItemBean);

		return hasItem;
	}

	private void downloadFaceItem(ToffeeFaceItemBean faceItemBean) {
		// The cache key is the faceu directory joined with the item's id_ct. For example, a
		// directory "/d/faceu" and an id "42" give "/d/faceu/42". The id alone is passed as the
		// folder name.
		String key = ToffeeFileUtils.getFaceuDir() + File.separator + faceItemBean.getId_ct();
		startDownload(key, faceItemBean.getId_ct());
	}

	public void startDownload(String url, String folder) {
		downloadFile(url, folder);
	}

	public void setDataChangedListener(IToffeeDataChangedListener dataChangedListener) {
		this.dataChangedListener = dataChangedListener;
	}

	@Override
	public void onFaceDownloaded(ToffeeFaceItemBean facesItem) {
		// The downloaded item goes to the first page, the "my" tab. If the welcome placeholder
		// holds that slot, a new face layout replaces it first.
		if (pageViews != null) {
			if (pageViews.contains(welView)) {
				pageViews.remove(welView);

				ToffeeLocalVideoChooseFaceLayout layout;
				int currentItem;
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				layout = createFaceLayout(layoutParams, 0);
				pageViews.add(0, layout);
				currentItem = viewPager.getCurrentItem();
				// The adapter is set again so the pager picks up the changed list.
				// ViewPager.setAdapter moves back to the first page, so the saved position is
				// restored afterwards.
				pagerAdapter.setViews(pageViews);
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(currentItem);

				// The item is inserted only after the new layout is in the pager.
				layout.insertLocalFace(facesItem);
			} else {
				((ToffeeLocalVideoChooseFaceLayout) pageViews.get(0)).insertLocalFace(facesItem);
			}
		}
	}

	@Override
	public void onDataEmpty(ToffeeCategoryType type, ToffeeTabCategory category, boolean isEmpty) {
		LogUtils.log("jusng", "type=" + type + ";getCid==" + category.getCid() + ";isEmpty==" + isEmpty);
        // "-1" is the cid of the "my" tab
        if (category.getCid().equals("-1")) {
            if (isEmpty) {
				if (!pageViews.contains(welView)) {
                    LogUtils.log("jusng", "onEmpty:type===" + type);
                    // The text comes from getEmptyTextResId, so a subclass can change it.
                    welTextView.setText(getEmptyTextResId());

					// Slot 0 always belongs to the "my" tab, because loadData puts that category
					// first.
					pageViews.remove(0);
					pageViews.add(0, welView);
					int currentItem = viewPager.getCurrentItem();
                    if(pagerAdapter !=null){
						pagerAdapter.setViews(pageViews);
					}
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(currentItem);
				}
            } else {
				if (pageViews.contains(welView)) {
					LogUtils.log("jusng", "mWelView============cid=" + category.getCid());
					pageViews.remove(welView);
					ToffeeLocalVideoChooseFaceLayout faceLayout;
					int currentItem;
					ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					faceLayout = createFaceLayout(layoutParams, 0);
					pageViews.add(0, faceLayout);
					currentItem = viewPager.getCurrentItem();
					if(pagerAdapter !=null){
						pagerAdapter.setViews(pageViews);
					}

					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(currentItem);
				} else {
					ToffeeLocalVideoChooseFaceLayout faceLayout = (ToffeeLocalVideoChooseFaceLayout) pageViews.get(0);
				}
			}
			return;
		}

		if (isEmpty) {
			if (!pageViews.contains(errorView)) {
				int layoutIndex = 0;
				if (categories != null) {
					layoutIndex = categories.indexOf(category);
				}

				// A category that is not in the current list is ignored; no page is swapped.
				if (layoutIndex < 0) {
					return;
				}
				int currentItem = viewPager.getCurrentItem();
				// The error page stands in for this category's page. Tapping it calls onRetry
				// through the listener set in initStatusViews.
				pageViews.set(layoutIndex, errorView);
				if (pagerAdapter != null) {
					pagerAdapter.setViews(pageViews);
				}

				LogUtils.log("jusng", "mErrorView============index=" + layoutIndex + ";selectIndex=" + currentItem);
				viewPager.setAdapter(pagerAdapter);
				viewPager.setCurrentItem(currentItem);
			}
		} else {
			if (pageViews.contains(errorView)) {
				ToffeeLocalVideoChooseFaceLayout faceLayout;
				int currentItem;
				if (categories != null && pageViews != null) {
					int index = categories.indexOf(category);
					// A page is restored only when the error view sits at this category's own
					// index. For example, with errorView at index 3, a category at index 3 that
					// now has data gets a new face layout at slot 3. A category at index 5 changes
					// nothing. This branch uses replaceViews and does not call setAdapter again.
					if (index == pageViews.indexOf(errorView) && index >= 0) {
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						faceLayout = createFaceLayout(layoutParams, index);
						pageViews.set(index, faceLayout);
						currentItem = viewPager.getCurrentItem();
						if (pagerAdapter != null) {
							pagerAdapter.replaceViews(pageViews);
						}
						viewPager.setCurrentItem(currentItem);
					}
				}
			}
		}
	}

	@Override
	public void onRetry() {
		// The network check uses the application context from AppEnvLite, not this view's context.
		Context context = AppEnvLite.getContext();

		if (!NetworkUtils.isNetworkConnected(context)) {
			showNetworkToast();
			return;
		}

		LogUtils.log("jusng", "reTryUpdate:");
		// Passing true makes rebuildPages open page 2 instead of page 1.
		loadData(true, categoryType);
	}

	@Override
	public void onFaceSelected(View view, ToffeeFaceItemBean facesItem) {
		if (pageViews == null) {
			return;
		}
		for (View pageView : pageViews) {
			if (pageView instanceof ToffeeLocalVideoChooseFaceLayout && view != pageView) {
				ToffeeLocalVideoChooseFaceLayout faceLayout = (ToffeeLocalVideoChooseFaceLayout) pageView;
				faceLayout.updateSelection(facesItem);
			}
		}
	}

	@Override
	public void onFaceStatusChanged(View view, ToffeeFaceItemBean facesItem) {
		if (pageViews == null) {
			return;
		}
		for (View pageView : pageViews) {
			if (pageView instanceof ToffeeLocalVideoChooseFaceLayout && view != pageView) {
				ToffeeLocalVideoChooseFaceLayout faceLayout = (ToffeeLocalVideoChooseFaceLayout) pageView;
				faceLayout.updateDownloadState(facesItem);
			}
		}
	}

	/**
	 * Detaches both adapters, clears the category list and dismisses the toast. It also empties
	 * the list that ToffeeFaceuListManager returns for the current categoryType. The fields set to
	 * null here are not recreated, so the view should not be reused afterwards.
	 */
	public void release() {
        categoryRecyclerView.setAdapter(null);
        pagerAdapter = null;
        tabTitleAdapter = null;
        viewPager.setAdapter(null);
        context = null;
        if (categories != null) {
			categories.clear();
            categories = null;
        }
		if(toastDialog != null)
		{
			toastDialog.dismiss();
		}
		ToffeeFaceuListManager manager = ToffeeFaceuListManager.getInstance();
		List<ToffeeFaceItemBean> list = manager.getList(categoryType);
		list.clear();
	}

	@Override
    public void onClick(View v) {
        int id = v.getId();
        // The action image clears the selection on all face pages.
        if(id==R.id.t3){
            refreshLayouts();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// Every progress change notifies the listener and moves the label. onStopTrackingTouch
    	// sends one more notification when the drag ends.
    	notifyBeautyChange(progress);
        updateProgressText(String.valueOf(progress));
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		notifyBeautyChange(seekBar.getProgress());
	}

	/**
	 * The listener receives no value. It is only told that a change happened, and the progress
	 * argument stays here.
	 */
	private void notifyBeautyChange(int progress) {
		if (beautyChangeListener != null) {
			beautyChangeListener.onBeautyChanged();
		}
	}

	private void onProgressReset() {

	}

	public interface OnFaceuBeautyChangeListener {
		void onBeautyChanged();
	}

    /**
     * Each tab row holds the title twice, plus an indicator. Binding sets the visibility of the
     * indicator and the unselected text from the category's selected flag.
     */
    private class TabTitleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleText;
        private View selectedIndicator;
        private View holderView;
		public TextView unselectedTitleText;

        public TabTitleViewHolder(View itemView) {
            super(itemView);
            this.holderView = itemView;
			titleText = (TextView) this.holderView.findViewById(R.id.j1);
			unselectedTitleText = (TextView) this.holderView.findViewById(R.id.i1);

            selectedIndicator = this.holderView.findViewById(R.id.T);
        }
    }

    /**
     * The adapter keeps its own reference to the category list. rebuildPages hands it each new
     * list through setCategories. selectTab changes the selected flags on the category objects and
     * then calls notifyDataSetChanged.
     */
    private class TabTitleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ToffeeTabCategory> categories;

        public TabTitleAdapter(List<ToffeeTabCategory> categories) {
            this.categories = categories;
        }

        @Override
        public int getItemCount() {
            return categories == null ? 0 : categories.size();
        }

        public void setCategories(List<ToffeeTabCategory> categories) {
            this.categories = categories;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TabTitleViewHolder myViewHolder = (TabTitleViewHolder) holder;
            ToffeeTabCategory category = categories.get(position);
            myViewHolder.titleText.setText(category.getTitle());
            myViewHolder.selectedIndicator.setVisibility(category.isSelected() ? VISIBLE : GONE);
			myViewHolder.unselectedTitleText.setText(category.getTitle());
			myViewHolder.unselectedTitleText.setVisibility(category.isSelected()?GONE:VISIBLE);
            // A new listener is created on each bind and holds the position it was bound at.
            myViewHolder.itemView.setOnClickListener(new OnItemClickListener(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.S, parent, false);
            return new TabTitleViewHolder(itemView);
        }
    }

    private class OnItemClickListener implements OnClickListener {

        private int position;

        public OnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The flags are updated before the pager moves. When the page actually changes,
            // ContentOnPageChangeListener calls selectTab again for the same position.
            selectTab(position);
            viewPager.setCurrentItem(position);
        }

    }

    /**
     * Subclasses override this to change the text shown on the "my" tab's welcome page.
     */
    protected int getEmptyTextResId() {
        return R.string.D;
    }

    public void loadCategory(ToffeeCategoryType type){
        loadData(false,type);
    }


    public void loadData(final boolean isReTry, ToffeeCategoryType type) {
        // categoryType is stored first because createFaceLayout passes it to every page it builds.
        // Both callbacks hide the loading state that is shown here.
        categoryType = type;
 		networkWidget.showLoading();
        LogUtils.log("jusng", "initData--------------------------");
        ToffeeFaceuCategoryManagerV2.getInstance().loadCategories(new  ToffeeMaterialManager.GetCategoryCallBack<ToffeeTabCategory>(){

            @Override
            public void onDataLoaded(List<ToffeeTabCategory> categories,boolean dataChanged) {
                LogUtils.log(TAG,"asyncUpdateFacuCategory:success" + categories+";dataChanged="+dataChanged);
                networkWidget.hideLoading();
 				// When the manager reports no change, the existing pages stay as they are and
 				// nothing is rebuilt.
 				if (!dataChanged) {
 					return;
				}
				dataChangedListener.onItemLongClick(ToffeeFaceuCategoryTabView.this, 1);
				if (categories != null) {
					ToffeeFaceuCategoryTabView.this.categories = categories;
					// The "my" tab is inserted into the list the manager passed in. For example, a
					// result of [A, B] becomes [my, A, B], which gives three pages, and the first
					// load opens A at index 1.
					ToffeeFaceuCategoryTabView.this.categories.add(0, ToffeeTabCategory.getMyTabCategory());
                }

				// A null result keeps any list stored by an earlier load. The default my/hot/new
				// set is built only when no list has been stored yet.
				if (ToffeeFaceuCategoryTabView.this.categories == null) {
					ToffeeFaceuCategoryTabView.this.categories = new ArrayList<>();
					ToffeeFaceuCategoryTabView.this.categories.add(0, ToffeeTabCategory.getMyTabCategory());
					ToffeeFaceuCategoryTabView.this.categories.add(ToffeeTabCategory.getHotTabCategory());
					ToffeeFaceuCategoryTabView.this.categories.add(ToffeeTabCategory.getNewTabCategory());
                }

				rebuildPages(isReTry);
				dataLoaded = true;
            }

            @Override
            public void onCacheLoaded(List<ToffeeTabCategory> categories) {
                networkWidget.hideLoading();
				if (categories != null) {
					ToffeeFaceuCategoryTabView.this.categories = categories;
					if (ToffeeFaceuCategoryTabView.this.categories != null) {
						ToffeeFaceuCategoryTabView.this.categories.add(0, ToffeeTabCategory.getMyTabCategory());
					}
                }
				if (ToffeeFaceuCategoryTabView.this.categories == null) {
					ToffeeFaceuCategoryTabView.this.categories = new ArrayList<>();
					ToffeeFaceuCategoryTabView.this.categories.add(0, ToffeeTabCategory.getMyTabCategory());
					ToffeeFaceuCategoryTabView.this.categories.add(ToffeeTabCategory.getHotTabCategory());
					ToffeeFaceuCategoryTabView.this.categories.add(ToffeeTabCategory.getNewTabCategory());
                }
                rebuildPages(isReTry);
				dataLoaded = true;
            }
        });
    }

    private void refreshLayouts() {
        if (pageViews != null) {
            for (View pageView : pageViews) {
                if (pageView instanceof ToffeeLocalVideoChooseFaceLayout) {
                    ToffeeLocalVideoChooseFaceLayout layout = (ToffeeLocalVideoChooseFaceLayout) pageView;
					layout.clearSelection();
                }
            }
        }
    }

	/**
	 * Puts the bar at 50 and sets the label to match. This runs from initViews before layout, so
	 * the label stays hidden until a later update can measure the bar.
	 */
	private void resetSeekBar() {
		int progress = 50;
 		seekBar.setProgress(progress);
		updateProgressText(String.valueOf(progress));
		onProgressReset();
	}

	/**
	 * The label is hidden until measuring succeeds. Once seekBarWidth is positive, it is shown and
	 * shifted so its centre follows the thumb. The value must parse as an integer; both callers
	 * pass String.valueOf of an int.
	 */
	private void updateProgressText(String value) {
		progressText.setText(value);
		if (seekBarWidth <= 0) {
			measureSeekBar();
			progressText.setVisibility(GONE);
		}

		if (seekBarWidth > 0) {
			progressText.setVisibility(VISIBLE);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) progressText.getLayoutParams();
			int width1 = (int) progressText.getPaint().measureText(value);
			progressText.setText(value);
			float ratio = Integer.parseInt(value)/100.0f;
			// For example, with a width of 400, the value "50", a text width of 20, c = 20 and d =
			// 10, the offset is 400*0.5 - 10 + 10 - 5 = 195. That offset is then added to the
			// bar's screen X.
			int leftMargin1 = Math.round(seekBarWidth * ratio
					- width1/2.0f + getResources().getDimensionPixelSize(R.dimen.c) / 2.0f
					- getResources().getDimensionPixelSize(R.dimen.d) / 2.0f);
			params.leftMargin = seekBarScreenX + leftMargin1;
		}
	}

    private void downloadFile(String url, final String name) {
		// The cache is checked under the faceu category type. After that, every page is refreshed.
		ToffeeFaceuListManager.getInstance().checkResourceCache(ToffeeCategoryType.faceu, url,name);
        updateLayoutStates(true);
    }

    private void updateLayoutStates(boolean changed) {
		// A null view means no page is skipped, so every page receives the null selection before
		// its adapter is refreshed.
		onFaceSelected(null, null);
		if (pageViews == null || viewPager == null) {
			return;
		}
		int pageSize = pageViews.size();
		for (int index = 0; index < pageSize; index++) {
			View pView = pageViews.get(index);
			if (pView instanceof ToffeeLocalVideoChooseFaceLayout) {
				ToffeeLocalVideoChooseFaceLayout
						layout = (ToffeeLocalVideoChooseFaceLayout) pView;
				layout.refreshAdapter(changed);
			}
		}
    }

    /**
     * Registers this view as the page's data-status, retry and empty callback, so page events come
     * back to onFaceSelected, onRetry and onDataEmpty. The tab category is set only when the index
     * is within categories. reload runs before setViewPager and setPagePosition. An exception is
     * printed, and the layout is still returned with whatever setup was done.
     */
    private ToffeeLocalVideoChooseFaceLayout createFaceLayout(ViewGroup.LayoutParams layoutParams, int index) {
		ToffeeLocalVideoChooseFaceLayout layout = new ToffeeLocalVideoChooseFaceLayout(getContext());
        try {
			layout.setLayoutParams(layoutParams);

 			layout.setDataStatusListener(this);
			layout.setDataChangedListener(dataChangedListener);
			layout.setRetryCallBack(this);
			if (categories != null && index < categories.size()) {
				layout.setTabCategory(categories.get(index));
            }
			layout.setEmptyCallBack(this);
			layout.setCategoryType(categoryType);
			layout.reload();
			layout.setViewPager(viewPager);
			layout.setPagePosition(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
		return layout;
    }

    private void selectTab(int position) {
        // Exactly one category is marked selected. A position outside the list leaves every
        // category unselected.
        for (int i = 0; i < categories.size(); i++) {
            if (i == position) {
                categories.get(i).setSelected(true);
                String cid=categories.get(i).getCid();
            } else {
                categories.get(i).setSelected(false);
            }
        }

        if (tabTitleAdapter != null) {
            tabTitleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The adapters start empty, because categories is still null and the pager adapter gets null
     * views. This lets the strip and the pager exist before any data arrives. The loading state is
     * shown here before any request is made.
     */
    private void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.H2);
        categoryRecyclerView = (ToffeeCustomRecycleView) rootView.findViewById(R.id.J2);
        actionImageView = (ImageView) rootView.findViewById(R.id.t3);
        actionImageView.setOnClickListener(this);
		networkWidget = (ToffeeNetWorkUnableReachableWidget) rootView.findViewById(R.id.W1);
		networkWidget.showLoading();
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager);

        tabTitleAdapter = new TabTitleAdapter(categories);
        categoryRecyclerView.setAdapter(tabTitleAdapter);

        pagerAdapter = new ToffeeBasePagerAdapter(null);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ContentOnPageChangeListener());
		hiddenView = rootView.findViewById(R.id.t2);
		hiddenView.setVisibility(GONE);
		seekBar = (SeekBar) rootView.findViewById(R.id.u2);
		seekBar.setOnSeekBarChangeListener(this);
		progressText = (TextView) rootView.findViewById(R.id.g2);
		resetSeekBar();

		initStatusViews();
    }

	private void init() {
        initViews();
    }

	private void initStatusViews() {
		// Both placeholders are inflated with no parent, so onDataEmpty can put them into the
		// pager as pages.
		welView = View.inflate(getContext(), R.layout.Q, null);
		errorView = View.inflate(getContext(), R.layout.R, null);
		welTextView = (TextView) welView.findViewById(R.id.I2);
		errorView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRetry();
			}
		});
	}

	@Override
	protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);

	}


    /**
     * 为每个分类重新创建页面并重置 ViewPager
     */
	private void rebuildPages(boolean isReTry) {
		// The same list object is cleared and refilled, so the pager adapter and the placeholder
		// swaps keep working with one shared list.
		if (pageViews == null) {
			pageViews = new ArrayList<>();
        } else {
			pageViews.clear();
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// One page per category, in category order. onDataEmpty and onFaceDownloaded depend on
		// this matching of indexes.
		for (int index = 0; index < categories.size(); index++) {
			ToffeeLocalVideoChooseFaceLayout layout = createFaceLayout(layoutParams, index);
			ToffeeFaceItemBean infoBean = selectedFaceItem;
            if (infoBean != null && hasSelectedFace) {
				layout.updateSelection(infoBean);
            }
			pageViews.add(layout);
        }
		// With no pager adapter, the method stops here and the strip is not given the new list.
		if (pagerAdapter == null) {
			return;
        }
        if (pagerAdapter != null && viewPager != null) {
			pagerAdapter.setViews(pageViews);
            viewPager.setAdapter(pagerAdapter);
            // A first load opens page 1, the first category after "my"; a retry opens page 2.
            // setAdapter has just reset the pager to page 0.
            if(!isReTry){
                viewPager.setCurrentItem(1);
            }else{
                viewPager.setCurrentItem(2);
            }
			LogUtils.log(TAG,"isReTry=="+isReTry+";getCurrentItem=="+viewPager.getCurrentItem());
        }
		// The strip receives the new list only after the pager has been repositioned.
		tabTitleAdapter.setCategories(categories);
    }

    private class ContentOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.log(TAG, "onPageSelected:position=" + position);
            try {
                // Tabs past index 1 are centred in the strip; the first two are scrolled to. If
                // centring throws, the code falls back to scrolling.
                if (position > 1) {
                    categoryRecyclerView.centerItem(position);
                } else {
                    categoryRecyclerView.smoothScrollToPosition(position);
                }
            } catch (Exception e) {
                e.printStackTrace();
                categoryRecyclerView.smoothScrollToPosition(position);
            }
            // Swipes update the tab flags here, the same way tab clicks do.
            selectTab(position);

			if (pageViews != null && position < pageViews.size()) {
				View pageView = pageViews.get(position);
				if (pageView instanceof ToffeeLocalVideoChooseFaceLayout) {
					ToffeeLocalVideoChooseFaceLayout layout = (ToffeeLocalVideoChooseFaceLayout) pageView;
					// Only the page just selected is refreshed; the other pages are left as they
					// are.
					layout.refreshIfNeeded();
					layout.refreshAdapter(true);
				}
			}

		}

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


	private void showNetworkToast() {

		// The dialog is created once, reused on later calls and dismissed in release. Its
		// background colour comes from the application context's resources and its text colour
		// from this view's resources.
		if (toastDialog == null) {
			toastDialog = new ToffeeTopToastDialog(getContext());
			toastDialog.setBackgroundColor(AppEnvLite.getContext().getResources().getColor(R.color.n));
			toastDialog.setTextColor(getResources().getColor(R.color.f));
		}
		if (toastDialog != null) {
			int messageTextResId = R.string.x;
			NetworkUtils.isNetworkConnected(getContext());
			toastDialog.showMessage(messageTextResId);
		}
	}

}
