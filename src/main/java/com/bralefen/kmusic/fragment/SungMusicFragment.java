/*
 * Shows a paged song list with pull-to-refresh, load-more and a multi-select delete mode; the data
 * source, texts, header and adapter all come from a SungMusicManager that SungMusicFactory picks
 * from the isCompere argument. onCreate reads the arguments, and onViewCreated then builds the
 * factory and manager, wires the selection listener, calls initViews, shows the loading state and
 * loads the first page. loadData lets only one request run at a time, and its callback switches
 * among the content, empty and error views and stores the next paging offset. initDeleteMode and
 * restoreNormalMode swap the manager mode (1 or 0), the top-bar buttons and a spacer footer, and a
 * confirmed delete returns to normal mode and reloads from the first page.
 */
package com.bralefen.kmusic.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.dialog.CustomBottomDialog;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.bean.search.BaseSongBean;
import com.bralefen.kmusic.callback.KMVonSelectListener;
import com.bralefen.kmusic.callback.SungDeleteCallBack;
import com.bralefen.kmusic.helper.SungMusicFactory;
import com.bralefen.kmusic.helper.SungMusicManager;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtilsLite;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;

/**
 * 已唱歌单
 */
public class SungMusicFragment extends BaseFragment implements RefreshAbsListView.OnRefreshListener{
	/**
	 * Inflated only once in onCreateView, so later view creations reuse the same layout.
	 */
	public FrameLayout rootView;
	private String compereId;
	//主播还是用户
	private int isCompere=0;
	private SungMusicManager musicManager = null;
	private SungMusicFactory musicFactory = null;
	private RefreshListView listView = null;
	/**
	 * Set when a request starts and cleared in both callbacks; while true, further loadData calls
	 * are dropped, not queued.
	 */
	private boolean isRequesting = false;
	private TopBarView topBarView;
	/**
	 * Paging cursor taken from the last successful response and passed on by footerRefresh; an
	 * empty string means the next load starts from the first page.
	 */
	private String offset = "";
	private View loadingView;
	private View errorView;
	/**
	 * True once the manager's header view is in the list; the empty, loading and error states then
	 * leave the list visible so the header still shows.
	 */
	private boolean hasHeader=false;
	private ViewEmpty emptyView = null;
	private TextView countText = null;
	private View deleteButton;
	private int backIndex=0;
	/**
	 * Latest response only, not all pages; the selection listener compares its song count with the
	 * selection, and a failure resets it to null.
	 */
	private BaseSongBean songBean;
	/**
	 * Last count reported by the selection listener, used as the format argument of the delete
	 * confirmation text.
	 */
	private int selectedCount = 0;
	private String liveId;
	/**
	 * Stamped when a request is issued, not when it completes; the pull tip shows the time elapsed
	 * since then.
	 */
	private long lastRefreshTime;
	private View footerView;
	private boolean isFooterAdded = false;

    /**
     * Adds a blank 45 dp footer in delete mode. The view is created once and reused, and
     * isFooterAdded stops a second add.
     */
    private void addFooter() {
        if (isFooterAdded) {
            return;
        }
        if (footerView == null) {
            footerView = new View(getActivity());
            footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(45)));
        }
        listView.addFooterView(footerView);
        isFooterAdded = true;
    }

    /**
     * dp 转换成px
     */
    private int dpToPx(int dp) {
        // For example, at a display density of 2.0, 45 dp gives 90 px; the int cast drops any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, BaseApplication.getContext().getResources().getDisplayMetrics());
    }
	/**
	 * Needs musicManager to exist already, because it reads the title, adapter, header and texts
	 * from it; onViewCreated creates the manager first.
	 */
	private void initViews() {
        listView = (RefreshListView) rootView.findViewById(R.id.d1d);
		topBarView = (TopBarView) rootView.findViewById(R.id.dmy);
		errorView = rootView.findViewById(com.qihoo.qchatkit.R.id.error_view);
	    emptyView = (ViewEmpty)rootView.findViewById(com.qihoo.qchatkit.R.id.empty_view);
		loadingView = rootView.findViewById(com.qihoo.qchatkit.R.id.loading_view);

    	topBarView.titleView.setText(musicManager.getTitle());

		errorView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View view) {
				reloadData();

			}
		});

		// The manager decides whether pull-to-refresh is on; load-more starts on and is later
		// toggled by each response's more flag.
		listView.setHeaderRefreshEnable(musicManager.isPullRefreshEnabled());
		listView.setFooterRefreshEnable(true);	//加载更多功能

		listView.setAdapter(musicManager.getAdapter());
		View headView = musicManager.getHeaderView();
		// The hasHeader check keeps the header from being added twice.
		if(headView != null && !hasHeader) {
			hasHeader = true;
			listView.addHeaderView(headView);
		}

		countText = (TextView) rootView.findViewById(R.id.ej5);
		deleteButton = rootView.findViewById(R.id.ej8);
		// Must come after countText and deleteButton are looked up, since restoreNormalMode writes
		// to both.
		restoreNormalMode();

		emptyView.setEmptyText(musicManager.getEmptyText());
		// The empty view gets a button only when the manager supplies non-empty text for it.
		if(!TextUtils.isEmpty(musicManager.getEmptyButtonText())) {
			emptyView.showButton();
			emptyView.setButtonText(musicManager.getEmptyButtonText());
			emptyView.button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					musicManager.onEmptyButtonClick();
				}
			});
		}

		// When a pull starts, the tip shows the interval since lastRefreshTime.
		listView.setFirstPullCallBackInterface(new RefreshAbsListView.FirstPullCallBackInterface() {
			@Override
			public void action() {
				long current = System.currentTimeMillis();
				String inteval = TimeUtilsLite.getTimeInterval(lastRefreshTime, current);
				listView.getTipsContentTv().setText(inteval);
			}
		});
		listView.setOnRefreshListener(this);
	}

	/**
	 * A null, empty or "0" offset means the first page. Both refresh indicators are finished on
	 * every outcome.
	 */
	private void loadData(final String offsetA) {
		if(isRequesting) {
			return;
		}
		isRequesting = true;
		musicManager.requestData(offsetA, new SungMusicManager.RequestDataCallBack() {

			@Override
			public void onSuccess(BaseSongBean bean) {
				isRequesting = false;
				listView.setHeaderRefreshFinish(true);
				listView.setFooterRefreshFinish();
				// The empty state is used only for a first page with no songs. An empty later page
				// goes through the content branch and just updates the footer, and a null later
				// page changes nothing but the indicators.
				if((bean == null || bean.songs == null || bean.songs.size() == 0) &&
						(TextUtils.isEmpty(offsetA) || offsetA.equals("0"))){
					showEmpty();
				}else if (bean != null) {
					songBean = bean;
					// If more is true, load-more stays on; otherwise load-more is turned off and
					// the no-more footer is shown.
					if(bean.more){
						listView.setFooterRefreshEnable(true);
						listView.setFooterRefreshNoMore(false);
					}else{
						listView.setFooterRefreshEnable(false);
						listView.setFooterRefreshNoMore(true);
					}
					showContent();
					// Stored after the views update; the next footerRefresh requests from this
					// offset.
					offset = bean.offset;
				}

			}

			@Override
			public void onFailure(int code) {
				isRequesting = false;
				songBean = null;
				listView.setHeaderRefreshFinish(true);
				listView.setFooterRefreshFinish();
				showError();
			}
			
		});
		// Runs right after the request is issued, before either callback fires.
		lastRefreshTime = System.currentTimeMillis();
	}
	
	/**
	 * Arguments read in onCreate: bundle_compereid, bundle_is_compere, fragmentBackIndex and
	 * bundle_liveid.
	 */
	public static SungMusicFragment newInstance(Bundle bundle) {
		SungMusicFragment fragment  = new SungMusicFragment();
		fragment.setArguments(bundle);
		return fragment;
	}


	/**
	 * Resets the cursor and pushes the current liveId to the factory, then loads the first page
	 * (null counts as first page in loadData).
	 */
	private void reloadData() {
    	offset = "";
    	musicFactory.setLiveId(liveId);
    	loadData(null);
    }
	
	private void removeFooter() {
        if(isFooterAdded){
            if(footerView != null){
                listView.removeFooterView(footerView);
                isFooterAdded = false;
            }
        }
    }
	
	/**
	 * Only the content state makes the top-bar right button visible and clickable, so edit mode
	 * can only be entered once data has shown.
	 */
	private void showContent() {
		topBarView.rightButton.setClickable(true);
		topBarView.rightButton.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
	}
	
	private void showLoading() {
		topBarView.rightButton.setClickable(false);
		topBarView.rightButton.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.GONE);
		// Without a header the list is hidden; with one it stays visible so the header remains on
		// screen.
		if(!hasHeader) {
			listView.setVisibility(View.GONE);
		}
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		
	}
	
	private void showEmpty() {
		topBarView.rightButton.setClickable(false);
		topBarView.rightButton.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		if(!hasHeader) {
			listView.setVisibility(View.GONE);
		}
		errorView.setVisibility(View.GONE);
	}
	
	private void showError() {
		topBarView.rightButton.setClickable(false);
		topBarView.rightButton.setVisibility(View.INVISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		
		if(!hasHeader) {
			listView.setVisibility(View.GONE);
		}
		errorView.setVisibility(View.VISIBLE);
	}
	
	
	public int getBackIndex() {
		return backIndex;
	}

	/**
	 * Adds the spacer footer, ends any footer refresh and turns off pull-to-refresh, then shows
	 * the delete button. It then sets manager mode 1 and turns the right button into cancel and
	 * the left button into select-all text.
	 */
	public void initDeleteMode() {
		addFooter();
		listView.setFooterRefreshFinish();
		listView.setHeaderRefreshEnable(false);
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final CustomBottomDialog dialog = new CustomBottomDialog(getActivity());
				// The message is formatted with selectedCount.
				dialog.setMessage(getResources().getString(R.string.apz, selectedCount));
				dialog.setCancelText(StringUtils.getString(R.string.bgv));
				dialog.setConfirmText(StringUtils.getString(R.string.bh9));
				dialog.show();
				dialog.setDismissListener(new CustomBottomDialog.DismissListener() {

					@Override
					public void onDismiss(Object arg0) {

					}

					@Override
					public void onConfirm() {
                        // Whatever the result, the fragment returns to normal mode and reloads the
                        // first page. On failure the right button is hidden first, and a later
                        // successful load's showContent shows it again.
                        musicManager.deleteSelected(new SungDeleteCallBack() {
                            @Override
                            public void onDeleteResult(boolean success) {
                                if (!success){
                                    topBarView.rightButton.setVisibility(View.INVISIBLE);
                                }
                                restoreNormalMode();
                                reloadData();
                            }
                        });
					}

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
			}
		});
		// Mode 1 is the selection mode; restoreNormalMode sets it back to 0.
		musicManager.setMode(1);
		topBarView.rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				restoreNormalMode();
			}
		});
		topBarView.rightButton.setText(StringUtils.getString(R.string.bgv));
		topBarView.leftButton.setTextSize(16);
		topBarView.leftButton.setPadding(KMusicManager.dpToPx(10),0,0,0);
		topBarView.leftButton.setText(StringUtils.getString(R.string.c_3));
		// Removes the icon so the left button shows only text.
		topBarView.leftButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		topBarView.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				musicManager.selectAll();
			}
		});

	}

	/**
	 * Reverses delete mode: removes the footer and restores pull-to-refresh. It resets the count
	 * text to "0" and hides the delete button, sets mode 0, and rewires both top-bar buttons. It
	 * is called from initViews, from cancel and after a delete.
	 */
	public void restoreNormalMode() {
		removeFooter();
		listView.setHeaderRefreshEnable(musicManager.isPullRefreshEnabled());
		countText.setText(getResources().getString(R.string.bhx, "0"));
		deleteButton.setVisibility(View.INVISIBLE);
		musicManager.setMode(0);
		topBarView.rightButton.setText(musicManager.getEditText());
		topBarView.rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Delete mode is entered only while getRefreshState() returns a value below 5.
				if (listView.getRefreshState() < 5){
					initDeleteMode();
				}
			}
		});

		topBarView.leftButton.setText("");
		topBarView.leftButton.setPadding(KMusicManager.dpToPx(10),0,0,0);
		topBarView.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ai_, 0, 0, 0);
		topBarView.leftButton.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
		// The parent fragment must implement FragmentListener, or the cast throws
		// ClassCastException.
		topBarView.leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((FragmentListener)getParentFragment()).switchPage(6);
			}
		});
	}

	@Override
	public void footerRefresh() {
		// Continues from the stored cursor; loadData drops the call if a request is already
		// running.
		loadData(offset);
	}

	@Override
	public void headerRefresh() {
		reloadData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null, so the fragment needs a bundle such as the one from
		// newInstance; missing string keys yield null and missing int keys yield 0.
		compereId = getArguments().getString("bundle_compereid");
		isCompere = getArguments().getInt("bundle_is_compere");
		backIndex = getArguments().getInt("fragmentBackIndex");
		liveId = getArguments().getString("bundle_liveid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		if(rootView == null) {
			rootView = (FrameLayout) inflater.inflate(R.layout.a0f, container, false);
		}
		return rootView;
	}


	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		// On becoming visible again it re-reads all arguments and reloads. Only liveId reaches the
		// factory, through reloadData; the manager built in onViewCreated is kept.
		if(!hidden){
			compereId = getArguments().getString("bundle_compereid");
			isCompere = getArguments().getInt("bundle_is_compere");
			liveId = getArguments().getString("bundle_liveid");
			backIndex = getArguments().getInt("fragmentBackIndex");
			reloadData();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A new factory and manager are built on each view creation; createManager uses isCompere
		// to choose the implementation.
		musicFactory = new SungMusicFactory(this);
		musicFactory.setLiveId(liveId);
		musicFactory.setCompereId(compereId);
		musicManager = musicFactory.createManager(isCompere);
		musicManager.setOnSelectListener(new KMVonSelectListener() {
			@Override
			public void onSelectChanged(int countA) {
				selectedCount = countA;
				// With 10 songs in songBean, a count of 10 turns the left button into
				// unselect-all, while 9 keeps it as select-all. The count text updates only while
				// songBean holds songs.
				if(songBean != null && songBean.songs != null){
					if(songBean.songs.size() == countA){
						topBarView.leftButton.setText(StringUtils.getString(R.string.bgw));
						topBarView.leftButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								musicManager.unselectAll();
							}
						});
					}else{
						topBarView.leftButton.setText(StringUtils.getString(R.string.c_3));
						topBarView.leftButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								musicManager.selectAll();
							}
						});
					}
					countText.setText(getResources().getString(R.string.bhx, countA+""));
				}
			}
		});
		// Order matters: initViews needs the manager, and showLoading runs before reloadData so
		// the loading view shows until the first callback.
		initViews();
		showLoading();
		reloadData();
	}
}
