/*
 * Lets the user pick up to two topic tags for a live stream from a server list and hands the
 * choice back to the caller as an activity result. onCreate reads the caller's current tags as a
 * baseline, then requestTags fetches the list, builds tagList with matching entries pre-checked
 * and shows it in the tag container. A Tag event on the event bus makes updateSaveState re-read
 * the checked tags and enable Save only when they differ from the baseline. Save runs
 * submitLabels, which posts user-edited tag texts to the server before returning the result; the
 * shared isLoading flag stops a second request from starting while one is pending.
 */
package com.bralefen.tagging;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.disturb.DialogDisturbWatcher;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.tagging.views.UnsetTagContainerLayout;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPrepareLiveTagActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TopBarView topBar;
	private UnsetTagContainerLayout tagContainer;
	private View loadingView;
	private View errorView;
	private View emptyView;
	private View bottomView;

	private CustomDialogNew exitDialog;
	private List<Tag> tagList = new ArrayList<Tag>();
	/**
	 * Starts as the caller's tags, is replaced by the container's checked tags on every Tag event,
	 * and is what returnResult sends back under the same "topicTags" key.
	 */
	private ArrayList<Tag> topicTags=new ArrayList<Tag>();
	/**
	 * Texts of the checked tags; filled while the list loads and rebuilt from scratch in
	 * updateSaveState.
	 */
	private ArrayList<String> selectedLabels = new ArrayList<String>();

	/**
	 * Texts of checked tags whose edit flag is set; rebuilt on each save and posted as the
	 * "labels" parameter.
	 */
	private ArrayList<String> editLabels = new ArrayList<String>();
	private String liveLabel = "";

	private boolean isLoading;
	/**
	 * Baseline texts of the first two incoming tags, left unchanged afterwards so updateSaveState
	 * can compare against them; empty when fewer tags were passed in.
	 */
	private String firstTagText = "";
	private String secondTagText = "";
	private Tag firstTag = null;
	private Tag secondTag = null;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.refresh_btn) {
			showLoadingView();
			requestTags();
		} else if (id == R.id.top_bar_left_btn) {
			onBackPressed();
		} else if (id == R.id.top_bar_right_btn) {
			submitLabels();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			// Only the first two incoming tags become firstTag and secondTag, so a third one is
			// ignored. Any exception while reading the extra leaves both tags null and both texts
			// empty.
			topicTags = getIntent().getParcelableArrayListExtra("topicTags");
			if(topicTags!=null&&topicTags.size()>0){
				for(int i=0;i<topicTags.size();i++){
					if(i==0){
						firstTag=topicTags.get(i);
						firstTagText = firstTag.text;
					} else if(i==1){
						secondTag=topicTags.get(i);
						secondTagText = secondTag.text;
					}
				}
			}
		}catch (Exception e)
		{
		}

		// Registering only when not already registered avoids a duplicate-registration error from
		// the event bus.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		setContentView(com.ixvavan.kuaiya.R.layout.activity_select_prepare_live_tag);
		initView();
		requestTags();
		DisplayUtils.initActivity(this);
		// Page state 10 is set true here and reset to false in onPause. It is set again in
		// onResume.
		DialogDisturbWatcher.getInstance().setDisturbState(10, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().unregister(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		DialogDisturbWatcher.getInstance().setDisturbState(10, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DialogDisturbWatcher.getInstance().setDisturbState(10, false);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Tag etag) {
		updateSaveState();
	}

	@Override
	public void onBackPressed() {
		// The exit prompt appears only while Save is both enabled and visible, that is, when a
		// changed selection is on screen and has not been returned.
		if (topBar.rightBtn.isEnabled() && topBar.rightBtn.isShown()) {
			showExitDialog();
		} else {
			super.onBackPressed();
		}
	}

	private void initView() {
		loadingView = findViewById(R.id.loading_view);
		errorView = findViewById(R.id.error_view);
		View mRefreshBtn = findViewById(R.id.refresh_btn);
		mRefreshBtn.setOnClickListener(this);
		emptyView = findViewById(R.id.empty_view);

		topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
		topBar.titleText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.select_live_tag_title));
		topBar.leftBtn.setOnClickListener(this);
		topBar.rightBtn.setText(StringUtils.getString(R.string.save));
		topBar.rightBtn.setOnClickListener(this);
		topBar.rightBtn.setEnabled(false);
		topBar.rightBtn.setVisibility(View.VISIBLE);
		topBar.rightBtn.setTextColor(getResources().getColorStateList(com.ixvavan.kuaiya.R.color.top_bar_right_text));

		bottomView = findViewById(com.ixvavan.kuaiya.R.id.bottom_view);
		tagContainer = (UnsetTagContainerLayout) findViewById(com.ixvavan.kuaiya.R.id.tag_container);
		tagContainer.setLimits(6, 1);
		// At most two tags can be checked, matching the two baseline slots compared in
		// updateSaveState.
		tagContainer.setMaxChecked(2);
	}

	private void returnResult() {
		Intent intent = new Intent();
		intent.putExtra("livelabel",liveLabel);
		intent.putParcelableArrayListExtra("topicTags",topicTags);
		intent.putStringArrayListExtra("labels", selectedLabels);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	private void requestTags() {
		// A reload tapped while a request is still pending is dropped.
		if (isLoading) {
			return;
		}
		showLoadingView();
		isLoading = true;
		// Both lists are cleared before the reload so a retry after an error does not add the tags
		// a second time.
		selectedLabels.clear();
		tagList.clear();
		JsonRequestListener listener = new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject json) {
				if (isFinishing()) {
					return;
				}
				isLoading = false;
				if (json.has("data")) {
					JSONObject data = json.optJSONObject("data");
					if (data.has("usertag")) {
						JSONObject usertag = data.optJSONObject("usertag");
						JSONArray checked = usertag.optJSONArray("others");
						if (null!=checked && checked.length() > 0) {
							for (int i = 0; i < checked.length(); i++) {
								final String title = String.valueOf(checked.opt(i));
							}
						}
					}
					if (data.has("feedtag")) {
						JSONObject feedtag = data.optJSONObject("feedtag");
						JSONArray checked = feedtag.optJSONArray("checked");
						JSONArray others = feedtag.optJSONArray("others");
						if (null!=others && others.length() > 0) {
							for (int i = 0; i < others.length(); i++) {
								final String title = String.valueOf(others.opt(i));
								// A server tag whose text equals a non-edited incoming tag is
								// created with its fourth argument true and its text added to
								// selectedLabels, so the caller's earlier choice shows as checked.
								if (firstTag != null && !firstTag.edit && TextUtils.equals(firstTag.text, title)) {
									tagList.add(new Tag(i, title, false, true));
									selectedLabels.add(title);
								} else if (secondTag != null && !secondTag.edit && TextUtils.equals(secondTag.text, title)) {
									tagList.add(new Tag(i, title, false, true));
									selectedLabels.add(title);
								} else {
									tagList.add(new Tag(i, title, false, false));
								}
							}
							// Edited incoming tags are appended after the server tags, numbered on
							// from the list size. Example: five server tags get indices 0 to 4, an
							// edited first tag gets 5, an edited second tag 6, and the custom
							// entry 7; with no edited tags the custom entry gets 5.
							int mTagIndex = tagList.size();
							if (firstTag != null && firstTag.edit
									&& !TextUtils.isEmpty(firstTag.text)) {
								tagList.add(new Tag(mTagIndex++, firstTag.text, true, true));
								selectedLabels.add(firstTag.text);
							}
							if (secondTag != null && secondTag.edit
									&& !TextUtils.isEmpty(secondTag.text)) {
								tagList.add(new Tag(mTagIndex++, secondTag.text, true, true));
								selectedLabels.add(secondTag.text);
							}
							// The custom-tag entry is always the last item, and it is added only
							// when the server sent a non-empty "others" array.
							tagList.add(new Tag(mTagIndex, StringUtils.getString(com.ixvavan.kuaiya.R.string.custom_tag_entry), true, false, true));
						}
					}

				}
				// The empty view also appears when "data" or "feedtag" is missing or "others" is
				// empty, since tagList then stays empty.
				if (tagList.size() == 0) {
					showEmptyView();
				} else {
					showContent();
					updateTagContainer();
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
				isLoading = false;
				if (isFinishing()) {
					return;
				}
				showErrorView();
			}

		};
		JsonRequest job = new JsonRequest(HttpConstant.Tags.GET_TAGS, listener);
		job.setRetry(false);
		HttpClient.addRequest(job);
	}

	private void updateTagContainer() {
		tagContainer.setTags(tagList);
	}

	private void submitLabels() {
		editLabels.clear();
		// Only edited tags need to be sent to the server; when there are none, the result is
		// returned at once with no request.
		for (Tag tag : topicTags) {
			if (tag.edit) {
				editLabels.add(tag.text);
			}
		}
		if (editLabels.isEmpty()) {
			returnResult();
			return;
		}
		if (isLoading) {
			return;
		}
		// showSpinner shows only the loading overlay, keeping the tag list visible under it.
		showSpinner();
		isLoading = true;
		JsonRequestListener listener = new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject json) {
				LivingLog.debug("zhangsan", "onResponse");
				if (isFinishing()) {
					return;
				}
				isLoading = false;
				hideLoading();
				// Returned labels are joined with "、" and the trailing separator is then cut off.
				// Example: ["a","b"] becomes "a、b、", then "a、b".
				StringBuffer label = new StringBuffer();
				if (json.has("data")) {
					JSONObject data = json.optJSONObject("data");
					if (data != null && data.has("labels")) {
						JSONArray labeliable = data.optJSONArray("labels");
						if (labeliable != null && labeliable.length() > 0) {
							for (int k = 0; k < labeliable.length(); k++) {
								label.append(labeliable.optString(k)).append("、");
							}
						}
					}
				}
				String desc = label.toString();
				if(!TextUtils.isEmpty(desc) && desc.lastIndexOf("、")!=-1) {
					desc = desc.substring(0, desc.lastIndexOf("、"));
				}
				// Any labels returned are reported instead of closing the page
				if (TextUtils.isEmpty(desc)) {
					returnResult();
				} else {
					ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.tag_labels_toast,desc));
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String msg, JSONObject json) {
				LivingLog.debug("zhangsan", "onFailure");
				if (isFinishing()) {
					return;
				}
				isLoading = false;
				hideLoading();
				if(!TextUtils.isEmpty(msg)) {
					ToastUtils.showToast(BaseApplication.getContext(), msg);
				} else {
					// When the server gives no message, a generic network-error text is shown
					// instead.
					ToastUtils.showToastRes(BaseApplication.getContext(), com.qihoo.qchat.R.string.network_disabled);
				}
			}
		};
		JsonRequest job = new JsonRequest(1,HttpConstant.Tags.SAVE_LABELS, listener);
		// Gson serializes the edited texts as a JSON array, for example ["x","y"].
		job.addPostParameter("labels", new Gson().toJson(editLabels));
		job.setRetry(false);
		HttpClient.addRequest(job);
	}

	/**
	 * The local firstTagText and secondTagText shadow the fields, so the fields keep the baseline
	 * while the locals hold the current checked pair.
	 */
	private void updateSaveState() {
		liveLabel="";
		selectedLabels.clear();
		String firstTagText = "";
		String secondTagText = "";
		topicTags=tagContainer.getCheckedTags();
		for(int i=0;i<topicTags.size();i++){
			Tag tag = topicTags.get(i);
			selectedLabels.add(tag.text);
			if(i==0){
				firstTagText=tag.text;
			} else if(i==1){
				secondTagText=tag.text;
			}
		}
		// Save is disabled only when the checked pair equals the baseline in either order.
		// Example: baseline A,B with B,A checked is disabled; with only A checked the pair is
		// "A","" and Save is enabled.
		boolean enable = (!(TextUtils.equals(this.firstTagText, firstTagText) && TextUtils.equals(this.secondTagText, secondTagText)))
				&& (!(TextUtils.equals(this.firstTagText, secondTagText) && TextUtils.equals(this.secondTagText, firstTagText)));
		topBar.rightBtn.setEnabled(enable);
	}

	private void showExitDialog() {
		if (isFinishing()) {
			return;
		}
		// The dialog is built once and reused until its Trigger callback clears it, after which
		// the next back press builds a fresh one.
		if (exitDialog == null) {
			exitDialog = new CustomDialogNew(this);
			exitDialog.setContent(StringUtils.getString(com.ixvavan.kuaiya.R.string.exit_dialog_content));
		}
		exitDialog.setConfirmText(StringUtils.getString(R.string.comfirm));
		exitDialog.setCancelText(StringUtils.getString(com.ixvavan.kuaiya.R.string.exit_dialog_cancel));
		exitDialog.show();
		// The listener is set again on every show, after show is called; confirming finishes the
		// activity without returning a result, and cancelling leaves the page open.
		exitDialog.setDismissListener(new com.bralefen.dialog.CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {
				finish();
			}

			@Override
			public void onClickCancel() {

			}

			@Override
			public void Trigger(Object state) {
				exitDialog = null;
			}
		});
	}

	
	/**
	 * The loading, error, empty and content states each set the same group of views; Save is
	 * hidden in every state except content, and the bottom view is shown in every state except
	 * content.
	 */
	private void showErrorView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		topBar.rightBtn.setVisibility(View.GONE);
		bottomView.setVisibility(View.VISIBLE);
	}
	
	private void showEmptyView() {
		loadingView.setVisibility(View.GONE);
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		topBar.rightBtn.setVisibility(View.GONE);
		bottomView.setVisibility(View.VISIBLE);
	}
	
	private void showLoadingView() {
		errorView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		topBar.rightBtn.setVisibility(View.GONE);
		bottomView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Unlike showLoadingView, this leaves the error, empty and Save views as they are and only
	 * lays the loading view over them.
	 */
	private void showSpinner() {
		loadingView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Being public, this can also be called from outside; it does not hide the empty view, which
	 * requestTags hides earlier through showLoadingView.
	 */
	public void showContent() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		topBar.rightBtn.setVisibility(View.VISIBLE);
		bottomView.setVisibility(View.GONE);
	}
	
	

}
