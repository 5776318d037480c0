/*
 * Shows a searchable, letter-indexed list of schools. `onCreate` sets up the list and search bar
 * and registers for event-bus updates. It then queries the "hot_schools_config" control entry and
 * starts a background thread that parses the school XML resource and sorts it with the pinyin
 * comparator. The thread posts message 101, and `handleMessage` hands the list to the adapter,
 * sets `dataLoaded` and re-runs any search typed in the meantime. Hot-school config may arrive
 * before or after loading; early arrivals wait in `pendingHotSchools`. Each text edit re-filters
 * the adapter's data, and side-bar touches scroll to a letter's first row.
 */
package com.bralefen.school.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.cloudcontrol.CallbackOnlyProcessor;
import com.bralefen.cloudcontrol.ControlManager;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.manager.EventBusManager;
import com.bralefen.school.adapter.SchoolsAdapter;
import com.bralefen.school.bean.SchoolBean;
import com.bralefen.school.parser.AllSchoolsParser;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.EditTextWithFont;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SchoolsActivity extends BaseActivity implements WeakHandler.IHandler,View.OnClickListener,TextWatcher {
	private static final String TAG = SchoolsActivity.class.getSimpleName();

	private View hintView;
	private View loadingView;
	private View emptyView;

	private WeakHandler handler = new WeakHandler(this);
	private TextView searchButton;
	private ImageView clearButton;
	private EditTextWithFont searchEditText;
	private SideBar sideBar;

	/**
	 * Written by the loader thread and read on the main thread in `handleMessage`, which then
	 * clears it so the adapter holds the only reference.
	 */
	private List<SchoolBean> allSchools;
	/**
	 * Hot-school names parsed before the school list was ready; `handleMessage` adds them to the
	 * adapter and clears this field.
	 */
	private List<String> pendingHotSchools;

	private ListView listView;
	private SchoolsAdapter adapter;
	private SchoolsAdapter.PinyinComparator pinyinComparator;

	/**
	 * Length of the untrimmed search text, so whitespace alone counts; it decides whether the
	 * search button searches or closes the screen.
	 */
	private int keywordLength;

	/**
	 * False while loading, so filtering and hot-school insertion are skipped until the adapter has
	 * data.
	 */
	private boolean dataLoaded = false;

	private ImageView emptyImageView;

	private void initSearchBar() {
		searchButton = (TextView) findViewById(R.id.t9);
		searchButton.setOnClickListener(this);
		clearButton = (ImageView) findViewById(R.id.a67);
		clearButton.setOnClickListener(this);

		searchEditText = (EditTextWithFont) findViewById(R.id.aff);
		searchEditText.addTextChangedListener(this);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
				// An empty query returns true to consume the search action after the toast;
				// otherwise the click runs `onClick`, and false leaves the default IME handling in
				// place.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
						ToastUtils.showToast(getApplicationContext(), getString(R.string.c7w));
						return true;
					}
					searchButton.performClick();
				}
				return false;
			}
		});

		View searchTopBar = findViewById(com.qihoo.qchatkit.R.id.search_top_bar_container);
		searchTopBar.setBackgroundColor(getResources().getColor(com.qihoo.qchatkit.R.color.white));
		searchButton.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
		searchEditText.setBackgroundResource(R.drawable.o3);
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bhx, 0, 0, 0);
		clearButton.setImageResource(R.drawable.bhv);
		View leftSearchLayout = findViewById(R.id.dzz);
		leftSearchLayout.setVisibility(View.VISIBLE);

		showKeyboard();
	}

	private void initListViews() {
		sideBar = (SideBar) findViewById(R.id.dar);
		sideBar.setOnTouchingLetterChangedListener(
				new SideBar.OnTouchingLetterChangedListener() {
					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = adapter.getPositionForLetter(s);
						// The adapter returns -1 when no row belongs to the touched letter, and
						// the list then stays where it is.
						if (position != -1) {
							listView.setSelection(position);
						}
					}
				});
		sideBar.setOverlayTextView((TextView)findViewById(R.id.das));
		loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
		emptyView = findViewById(R.id.bn7);
		listView = (ListView) findViewById(R.id.daq);
		adapter = new SchoolsAdapter(this);
		listView.setAdapter(adapter);

		// The same comparator sorts both the full list on the loader thread and each filtered
		// result, so `loadSchools` must run after this line.
		pinyinComparator = SchoolsAdapter.getPinyinComparator();
	}

	private void loadSchools() {
		showLoading();
		// Cleared on every reload so that input typed during loading is ignored until message 101
		// arrives.
		dataLoaded = false;
		Thread thread = new ShadowThread(new Runnable() {
			@Override
			public void run() {
				// Skips the parse entirely when the screen has already been destroyed.
				if (destroyed) {
					return;
				}
				allSchools = AllSchoolsParser.parseSchools(SchoolsActivity.this, R.xml.a);
				if (allSchools != null && allSchools.size() > 0) {
					// 根据a-z进行排序源数据
					Collections.sort(allSchools, pinyinComparator);
				}
				// `onDestroy` nulls the handler, so both checks keep a late finish from posting to
				// a dead screen.
				if (!destroyed && handler != null) {
					Message msg = new Message();
					msg.what = 101;
					handler.sendMessage(msg);
				}
			}
		}, "SchoolsActivity-loadAll", "\u200bcom.bralefen.school.ui.SchoolsActivity");
		ShadowThread.setThreadName(thread, "\u200bcom.bralefen.school.ui.SchoolsActivity");
		thread.start();
	}

	/**
	 * Turns raw hot-school names into beans that all share one fixed first-char label. A null list
	 * yields an empty list, and empty names are dropped.
	 */
	private List<SchoolBean> buildSchoolBeans(List<String> list) {
		List<SchoolBean> data = new ArrayList<SchoolBean>();
		if (list == null) {
			return data;
		}
		for (int i = 0; i < list.size(); i++) {
			String item = list.get(i);
			if (!TextUtils.isEmpty(item)) {
				SchoolBean bean = new SchoolBean();
				bean.setName(item);
				bean.setFirstchar(StringUtils.getString(R.string.c6d));
				data.add(bean);
			}
		}
		return data;
	}

	/**
	 * Matches a name that contains the text, or whose pinyin starts with it. For example, "大"
	 * matches any name containing that character, and "bei" matches pinyin "beijing..." but not
	 * "xibei...". Empty text restores the full list with search mode off.
	 */
	private void filterSchools(String text) {
		if (!dataLoaded) {
			return;
		}

		List<SchoolBean> filterDateList = new ArrayList<SchoolBean>();
		if (TextUtils.isEmpty(text)) {
			showList();
			adapter.setSearchMode(false);
			listView.setSelection(0);
		} else {
			List<SchoolBean> origin = adapter.getData();
			filterDateList.clear();
			for (SchoolBean school: origin){
				String name = school.getName();
				if (name.indexOf(text.toString()) != -1 || school.getPinYin().startsWith(text.toString())) {
					// Only a name equal to the one added just before it is skipped, so duplicates
					// are dropped only when they are adjacent.
					if (filterDateList.size() > 0 && name.compareTo(filterDateList.get(filterDateList.size() - 1).getName()) == 0) {
						continue;
					}
					// Works on copies so that clearing the pinyin display and first char does not
					// change the beans in the adapter's full list.
					SchoolBean copy = new SchoolBean(school);
					copy.setShowPinYin(false);
					copy.setFirstchar(null);
					filterDateList.add(copy);
				}
			}
			if (filterDateList.size() == 0) {
				showEmpty();
			} else {
				showList();
				//根据a-z进行排序
				Collections.sort(filterDateList, pinyinComparator);
				adapter.setFilteredData(filterDateList, text);
				listView.setSelection(0);
			}
		}
	}

	/**
	 * `showList`, `showLoading` and `showEmpty` each make one state visible and hide the rest; the
	 * null checks let them run before views are bound.
	 */
	private void showList(){
		if (listView != null) {
			listView.setVisibility(View.VISIBLE);
		}
		if (sideBar != null) {
			sideBar.setVisibility(View.VISIBLE);
		}
		if (hintView != null) {
			hintView.setVisibility(View.GONE);
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		if (sideBar != null) {
			sideBar.setVisibility(View.GONE);
		}
		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
		if (hintView != null) {
			hintView.setVisibility(View.GONE);
		}
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void showEmpty() {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
		if (sideBar != null) {
			sideBar.setVisibility(View.GONE);
		}
		if (hintView != null) {
			hintView.setVisibility(View.GONE);
		}
	}

	private void showKeyboard(){
		// Showing the soft input is queued on the view with a 200 ms delay rather than done at
		// once.
		searchEditText.postDelayed(new Runnable() {
			@Override
			public void run() {
				Utils.showSoftInput(SchoolsActivity.this, searchEditText);
			}
		}, 200);
	}

	@Override
	public void afterTextChanged(Editable text) {
		// Every edit re-filters with trimmed text, so leading or trailing spaces never affect
		// matching.
		filterSchools(text.toString().trim());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void handleMessage(Message msg) {
		if (destroyed) {
			return;
		}
		switch(msg.what){
			case 101:
				showList();
				// After this the adapter owns the list; clearing `allSchools` drops the activity's
				// extra reference.
				adapter.setData(allSchools);
				allSchools = null;
				dataLoaded = true;
				if (pendingHotSchools != null) {
					adapter.addHotSchools(buildSchoolBeans(pendingHotSchools));
					pendingHotSchools = null;
				}
				// Filters typed while loading returned early, so the current text is applied once
				// now.
				String text = searchEditText.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					filterSchools(text);
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.t9:
				// With no text the button acts as cancel, hiding the keyboard and closing the
				// screen. Whitespace-only text instead shows the empty-query toast.
				if (keywordLength > 0) {
					String text = searchEditText.getText().toString().trim();
					if (TextUtils.isEmpty(text)) {
						ToastUtils.showToast(getApplicationContext(), getString(R.string.c7w));
						Utils.showSoftInput(this, searchEditText);
					} else {
						Utils.hideSoftInput(this, searchEditText.getWindowToken());
						filterSchools(text);
					}
				} else {
					Utils.hideSoftInput(this, searchEditText.getWindowToken());
					finish();
				}
				break;
			case R.id.a67:
				// Clearing the text fires `afterTextChanged` with an empty string, which restores
				// the full list.
				searchEditText.setText("");
				showKeyboard();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eq);

		if(!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		emptyImageView = (ImageView) findViewById(com.qihoo.qchatkit.R.id.empty_iv);
		initListViews();
		initSearchBar();

		searchButton.setTextColor(getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing));
		searchEditText.setBackgroundResource(R.drawable.o3);
		searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bhx, 0, 0, 0);
		clearButton.setImageResource(R.drawable.bhv);
		View leftSearchLayout = findViewById(R.id.dzz);
		leftSearchLayout.setVisibility(View.VISIBLE);

		emptyImageView.setImageResource(R.drawable.cho);

		// The query callback goes through the same handler as event-bus deliveries.
		ControlManager.getInstance().query("hot_schools_config", new CallbackOnlyProcessor() {
			@Override
			public void onControlChanged(ControlDBInfo data) {

				onEventMainThread(data);
			}
		});
		loadSchools();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes every queued message, so a pending 101 is never handled after destruction.
		handler.removeCallbacksAndMessages(null);
		handler = null;

		if(EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ControlDBInfo data) {
		if (destroyed) {
			return;
		}
		if (data.key.equals("hot_schools_config")) {
			if (data != null && !TextUtils.isEmpty(data.key) && !TextUtils.isEmpty(data.value)) {
				// An empty parsed list is still kept here and reaches the adapter as an empty bean
				// list once loading ends.
				pendingHotSchools = AllSchoolsParser.parseHotSchools(data.value);
				if (pendingHotSchools != null && pendingHotSchools.size() > 0) {
					// Applied at once only when data is loaded; otherwise `handleMessage` applies
					// it later.
					if (dataLoaded) {
						adapter.addHotSchools(buildSchoolBeans(pendingHotSchools));
						pendingHotSchools = null;
					}
				}
			}
		}
		LivingLog.logInfo(TAG,"onEventMainThread data.key=" + data.key);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (s != null) {
			// The button reads "search" while any character is present and "cancel" when the field
			// is empty, matching `onClick`'s two branches.
			keywordLength = s.length();
		} else {
			keywordLength =0;
		}
		if (keywordLength > 0) {
			if (searchButton != null) {
				searchButton.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.search));
			}
		} else {
			if (searchButton != null) {
				searchButton.setText(StringUtils.getString(com.qihoo.qchatkit.R.string.cancel));
			}
		}
	}
}
