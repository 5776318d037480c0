/*
 * Hosts a music search box whose text drives a MusicSearchView: each non-empty edit runs a search,
 * and an empty box resets the view. The action button's label and job follow the text. With text,
 * it records the keyword in history and searches; when empty, it asks the parent FragmentListener
 * to switch to fragment 4. A TextWatcher rejects insertions containing emoji by restoring the
 * prior text, and ignoreTextChange skips the watcher pass that this restore triggers. The
 * arguments supply the live id given to the search view as its source, plus the back index; both
 * are reloaded whenever the fragment is shown again.
 */
package com.bralefen.kmusic.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.BaseFragment;
import com.bralefen.kmusic.KMusicManager;
import com.bralefen.kmusic.view.MusicSearchView;
import com.bralefen.music.listener.FragmentListener;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.EditTextWithFont;
import com.ixvavan.kuaiya.R;

public class SearchFragment extends BaseFragment implements TextWatcher {
	public EditTextWithFont searchEdit;
	private ImageView clearButton;
	private TextView actionButton;
	public RelativeLayout rootView;
	public MusicSearchView searchView = null;
	/**
	 * Set while the emoji check writes the old text back, so that this write is not checked or
	 * snapshotted again; onTextChanged clears it on that pass.
	 */
	private boolean ignoreTextChange;
	/**
	 * Text captured before each user edit, used to undo an emoji insertion.
	 */
	private String textBeforeChange;
	private int backIndex = 0;
	private String liveId = null;

	public static SearchFragment newInstance(Bundle args) {
		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(args);
		return fragment;
	}

	private void loadArguments(){
		// Both values are read from the arguments each time, so updated arguments take effect when
		// the fragment is shown again.
		liveId = getArguments().getString("bundle_liveid");
		backIndex = this.getArguments().getInt("fragmentBackIndex");	
	}

	private void initViews(){
		searchEdit = (EditTextWithFont) rootView.findViewById(R.id.aff);
		clearButton = (ImageView) rootView.findViewById(R.id.a67);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText(null);
			}
		});
		actionButton = (TextView) rootView.findViewById(R.id.t9);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftInput(getActivity(), searchEdit.getWindowToken());
				// With an empty box, the button switches the parent to fragment 4, so the parent
				// must implement FragmentListener.
				if (searchEdit.length() == 0)
					((FragmentListener)getParentFragment()).switchFragment(4);
				else
					performSearch(searchEdit.getText().toString());
			}
		});
		// Removing first keeps a single registration if initViews runs again on the same reused
		// EditText.
		searchEdit.removeTextChangedListener(this);
		searchEdit.addTextChangedListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The inflated layout is kept and returned again when the view is recreated.
		if (rootView == null) {
			rootView = (RelativeLayout) inflater.inflate(R.layout.a0d, container, false);
		}
		return rootView;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden){
			loadArguments();
			if (searchView != null)
				searchView.setSearchSource(liveId);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
		searchView = (MusicSearchView) rootView.findViewById(R.id.ddq);
		loadArguments();
		searchView.setSearchSource(liveId);
		searchView.setFragment(this);
	}

	private void searchLocal(String keyword) {
		// Both search paths clear the view's loading flag and pass the current box text rather
		// than the keyword argument; performSearch also adds the keyword to history.
		searchView.loading = false;
		searchView.refreshSearch(searchEdit.getText().toString());
	}

	private void performSearch(String keyword) {
		searchView.addHistory(keyword);
		searchView.loading = false;
		searchView.refreshSearch(searchEdit.getText().toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		if (!ignoreTextChange) {
			searchEdit.getSelectionEnd();
			textBeforeChange = s.toString();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// 禁止输入emoji表情
		if (!ignoreTextChange) {
			// Only changes that grow the text by two or more chars are checked. For example,
			// typing one letter gives count 1 and before 0 and is skipped, while a single emoji
			// stored as a surrogate pair adds two chars.
			if (count - before >= 2) {
				String changeText = s.subSequence(start, start+count).toString();
				if (KMusicManager.containsEmoji(changeText)) {
					ignoreTextChange = true;
					// setText re-enters onTextChanged with ignoreTextChange set, which resets the
					// flag; the cursor then moves to the end of the restored text.
					searchEdit.setText(textBeforeChange);
					Editable editable = searchEdit.getText();
					if (editable instanceof Spannable) {
						Selection.setSelection(editable, editable.length());
					}
				}
			}
		} else {
			ignoreTextChange = false;
		}
		
		// This part runs for every change, including the nested call caused by a restore.
		final String key = s.toString();
		if (!TextUtils.isEmpty(key)) {
			actionButton.setText(StringUtils.getString(R.string.bi9));
			searchLocal(key);
		}
		else {
			// Empty text switches the button label to R.string.bgv and resets the search view
			// instead of searching.
			actionButton.setText(StringUtils.getString(R.string.bgv));
			searchView.resetState();
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}
	
	public int getBackIndex(){
		return backIndex;
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) searchEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}
}
