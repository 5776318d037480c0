/*
 * Builds and runs a photo action menu dialog with report, share, save, delete and cancel entries
 * for one feed. showMenu creates the views on its first call, and bindFeed then shows delete or
 * report depending on whether the current user wrote the feed. bindFeed and setBarVisible use
 * those views, so showMenu must run first. A delete goes through a confirmation dialog, closes the
 * host and sends the delete request 300 ms later. On success, the deletion is posted to the event
 * bus and sent to Flutter.
 */
package com.bralefen.main.feed.photobrowse.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralefen.bean.DeleteFocusInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ReportDialog;
import com.bralefen.env.AppEnvLite;
import com.bralefen.flutter.manager.FlutterPluginManager;
import com.bralefen.main.feed.photobrowse.view.PhotoBrowseView;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.share.ContentShareMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.List;

public class PhotosMenu implements View.OnClickListener{

	/**
	 * Built on the first showMenu and reused by every later call.
	 */
	private Dialog dialog;
	/**
	 * Taken from the context given to showMenu, which must be an Activity because of the cast.
	 */
	private Activity activity;
	private ReportDialog reportDialog;

	private TextView deleteButton;
	private View anchorView;
	private TextView reportView;
	private View authorOnlyView;
	private TextView shareButton;
	private TextView saveButton;
	private View rootView;
	private View reportRow;

	/**
	 * Copied from the bound feed and used for the delete request, the report dialog and the
	 * Flutter event.
	 */
	private String relateId;
	private PhotoBrowseView.PhotoHostCallback hostCallback;
	private ContentShareMenu shareMenu;

	/**
	 * Picked from picUrls by picIndex in bindFeed; it keeps its old value when the list is empty.
	 */
	private String picUrl;
	private List<String> picUrls;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.di8:
				dialog.dismiss();
				break;
			case R.id.dif:
				dialog.dismiss();
				// The menu is already closed, and with no bound feed there is nothing to delete.
				if (feed == null) {
					return;
				}

				confirmDelete();
				break;
			case R.id.dj_:
				// A new report dialog is created on each tap.
				reportDialog = new ReportDialog(getActivity(), "");
				reportDialog.setRelateId(relateId);
				reportDialog.show();
				dialog.dismiss();
				break;
			case R.id.djb:
				LivingLog.d("PhotosMenu", "保存图片:picUrl:", picUrl);
				FileUtils.savePicture(v.getContext(), picUrl);
				dialog.dismiss();
				break;
			case R.id.djc:
				// Sharing is anchored to the view set by setAnchorView, or to the menu root if
				// none was set.
				shareFeed(feed, anchorView == null? rootView : anchorView);
				dialog.dismiss();
				break;
		}
	}

	private void deleteFeed() {
		ModelRequestListener deleteFeedListener = new ModelRequestListener<BaseBean>() {

			@Override
			public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
				ToastUtils.showToast(getActivity(), StringUtils.getString(com.qihoo.qchatkit.R.string.toast_delete_failure));
			}

			@Override
			public void onResponse(BaseBean response) {
				// A nonzero errno goes to onFailure with code 1099 and a null error, so both
				// failure paths show the same toast.
				if (response.errno == 0) {
					DeleteFocusInfo info = new DeleteFocusInfo(feed);
					// Other screens learn of the deletion through the event bus and the Flutter
					// event carrying relateId.
					EventBusManager.getInstance().getBus().post(info);
					FlutterPluginManager.getInstance().sendEvent("delete_feed",relateId);
				} else {
					onFailure(null, 1099, StringUtils.getString(com.qihoo.qchatkit.R.string.toast_delete_failure), response);
				}
			}

			@Override
			public void onAsyncResponse(BaseBean response) {
			}
		};

		HttpRequest request = new ModelRequest<>(HttpConstant.FEED.DELETE_FEED, deleteFeedListener);
		request.addGetParameter("relateid", relateId);
		HttpClient.addRequest(request);
	}

	private Activity getActivity() {
		return activity;
	}

	public void showMenu(Context context) {
		// The dialog and its views are created only once.
		if (dialog == null) {
			initDialog(context);
		}

		Window dialogWindow = dialog.getWindow();
		if (dialogWindow == null) {
			return;
		}

		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// The window sits at the left edge, offset by the full screen height, and spans the screen
		// width.
		lp.x = 0;
		lp.y = DisplayUtils.getScreenHeight();
		lp.width = DisplayUtils.getScreenWidth();

		dialogWindow.setAttributes(lp);

		dialog.show();
	}



	@SuppressLint("InflateParams")
	private void initDialog(Context context) {
		// The cast fails for any context that is not an Activity.
		activity = (Activity) context;

		View root = LayoutInflater.from(context).inflate(R.layout.a65, null);
		rootView = root;
		dialog = new Dialog(context, com.qihoo.qchatkit.R.style.UserMiniDialog);
		dialog.setContentView(root, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.setCanceledOnTouchOutside(true);

		reportRow = root.findViewById(R.id.ch_);

		reportView = (TextView) root.findViewById(R.id.dj_);
		reportView.setOnClickListener(this);

		shareButton = (TextView) root.findViewById(R.id.djc);
		shareButton.setOnClickListener(this);

		saveButton = (TextView) root.findViewById(R.id.djb);
		saveButton.setOnClickListener(this);

		deleteButton = (TextView) root.findViewById(R.id.dif);
		deleteButton.setOnClickListener(this);

		root.findViewById(R.id.ckh);
		authorOnlyView = root.findViewById(R.id.a5i);

		TextView cancelView = (TextView) root.findViewById(R.id.di8);
		cancelView.setOnClickListener(this);
	}

	private BaseFocusFeed feed;
	public void bindFeed(BaseFocusFeed feed, int picIndex, List<String> picUrls) {
		this.feed = feed;
		this.picUrls = picUrls;
		// picIndex must be a valid index into a non-empty list.
		if(Utils.isNotEmpty(picUrls)){
			this.picUrl = picUrls.get(picIndex);
		}
		if (this.feed == null) {
			return;
		}

		this.relateId = feed.relateid;

		// The user is the author when the author's uid equals the current user id.
		boolean isAuthor = feed.author != null
				&& TextUtils.equals(feed.author.getUid(),
				UserUtilsLite.getUserId());

		// Authors see the author-only row and delete; others see report. The save background
		// switches between the bottom-item and middle-item selectors to match.
		authorOnlyView.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(isAuthor ? View.VISIBLE : View.GONE);
		reportView.setVisibility(isAuthor ? View.GONE : View.VISIBLE);
		reportRow.setVisibility(isAuthor ? View.GONE : View.VISIBLE);
		if(!isAuthor){
			saveButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.btn_selector_bottom);
		}else {
			saveButton.setBackgroundResource(com.qihoo.qchatkit.R.drawable.btn_selector_middle);
		}
	}

	public void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	private void shareFeed(BaseFocusFeed feed, View anchor) {
		if (feed == null) {
			return;
		}

		EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "image_detail_share");

		// Sharing uses the real feed's type and author, but isForwardMultiImage comes from the
		// bound feed; nothing is shown if the real feed or its author is null.
		BaseFocusFeed feedRelay = feed.getRealFeed();

		if (feedRelay != null && feedRelay.author != null) {

			// Created once and reused for later shares.
			if (shareMenu == null) {
				shareMenu = new ContentShareMenu(getActivity(),
						"image_detail_share");
			}
			shareMenu.prepareShareWithFlag(feedRelay.type, feedRelay,
					feedRelay.author.getUid(),
					feedRelay.author.getVerifiedName(),
					feedRelay.author, feed.isForwardMultiImage());
			shareMenu.showAt(anchor);

		}
	}

	private void confirmDelete() {
		CustomDialogNew dialog = new CustomDialogNew(getActivity());
		String content;
		// Vote feeds get text a2r; other feeds get a2s with more than one picture URL, e.g. three,
		// and a2q otherwise.
		if (feed.getRealFeed() instanceof VoteFeed) {
			content = StringUtils.getString(R.string.a2r);
		} else {
			if(Utils.size(picUrls)>1)
				content = StringUtils.getString(R.string.a2s);
			else
				content = StringUtils.getString(R.string.a2q);
		}

		dialog.setContent(content);
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {

			@Override
			public void onCLickOk() {
				// The host closes first, and the request is posted to the main thread 300 ms
				// later.
				if (hostCallback != null) {
					hostCallback.close();
				}

				// delay the request until the host has closed
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						deleteFeed();
					}
				}, 300);
			}

			@Override
			public void onClickCancel() {

			}

			@Override
			public void Trigger(Object obj) {
			}
		});
		dialog.show();
	}

	public void setHostCallback(
			PhotoBrowseView.PhotoHostCallback hostCallback) {
		this.hostCallback = hostCallback;
	}

	public void setBarVisible(boolean isVisible) {
		// A null share button means the dialog has not been built yet.
		if (shareButton == null) {
			return;
		}

		if (isVisible) {
			// When shown, report takes the middle-item background; when hidden, it takes the
			// top-item background, and the report row and share are hidden.
			reportView.setBackgroundResource(com.qihoo.qchatkit.R.drawable.btn_selector_middle);
			shareButton.setVisibility(View.VISIBLE);
		} else {
			reportView.setBackgroundResource(com.qihoo.qchatkit.R.drawable.btn_selector_top);
			reportRow.setVisibility(View.GONE);
			shareButton.setVisibility(View.GONE);
		}
	}
}
