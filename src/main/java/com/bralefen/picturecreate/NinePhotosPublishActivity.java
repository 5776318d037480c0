/*
 * Runs a screen where the user picks up to nine photos, writes a caption, optionally keeps a
 * location and picks at most one share channel, then publishes. Photos arrive through intents and
 * are held both in photoItems and in the SelectedPhotoItemsManager singleton, and the
 * PickPhotoGroup view gets a copy after each change. Publishing goes through ShareProxy:
 * startShare compresses the selected items, onCompressed uploads them, and onResult gets back a
 * connectId. After that it shares to the chosen channel or posts message 10002. Each of these
 * paths ends in uploadFirstPhoto, which broadcasts the first photo once before the screen goes
 * back and finishes.
 */
package com.bralefen.picturecreate;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicpublish.PublishConstants;
import com.bralefen.dynamicpublish.utils.PictureCompressListener;
import com.bralefen.dynamicpublish.utils.PictureUtils;
import com.bralefen.effvideo.LocalVideoLowActivity;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.location.Location;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.upload.PictureUploadManager;
import com.bralefen.picturecreate.upload.UploadPhotoBean;
import com.bralefen.picturecreate.util.PhotoBucketManager;
import com.bralefen.picturecreate.view.DynamicallyDispatchTouchEventGroup;
import com.bralefen.picturecreate.view.PhotoSourceSelectionDialog;
import com.bralefen.picturecreate.view.PickPhotoGroup;
import com.bralefen.plugin.BralefenCameraPluginUtilLite;
import com.bralefen.share.ImageShareManager;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.EditTextWithFont;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.BlackBGViewLoading;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PickPhotoGroup callbacks for adding and removing photos, click handling for the top
 * bar, location and share icons, and WeakHandler.IHandler for the delayed messages 10001 and
 * 10002.
 */
@Route(path = "/localvideo/NinePhotosPublishActivity")
public class NinePhotosPublishActivity extends BaseActivity implements PickPhotoGroup.OnStateChangeListener,
		View.OnClickListener, WeakHandler.IHandler {
	/**
	 * Along with shareContainer, touch dispatch is switched off while an upload is running and
	 * switched back on only when the upload fails.
	 */
	private DynamicallyDispatchTouchEventGroup contentContainer;
	private DynamicallyDispatchTouchEventGroup shareContainer;
	/**
	 * Holds the ShareAction for the channel that is selected now, or null when none is.
	 * submitPublish reads it to choose between a plain upload and an upload followed by a share.
	 */
	private ShareAction pendingShareAction;
	private View locationCombination;
	private TextView locationText;
	private View locationCancelIcon;
	protected ImageShareManager shareManager;
	/**
	 * Filled by createImageUri when the album source is chosen, and read by addCameraPhoto when
	 * request code 57274 returns.
	 */
	private Uri cameraUri;
	private SelectedPhotoItemsManager selectedItemsManager;
	private String selectedBuckets;
	private int selectedBucketPosition;
	private LoadingDialog loadingDialog;
	protected TopBarView topBar;
	private BlackBGViewLoading loadingView;

	protected ImageView shareWechatCircleIcon;
	protected ImageView shareWechatFriendsIcon;
	protected ImageView shareSinaIcon;
	protected ImageView shareQqIcon;
	protected ImageView shareQzoneIcon;

	/**
	 * These are boxed Booleans that updateShareIcons and getShareChannel unbox, so
	 * initShareButtons must set them before any icon refresh.
	 */
	protected Boolean wechatCircleSelected;
	protected Boolean wechatFriendsSelected;
	protected Boolean sinaSelected;
	protected Boolean qqSelected;
	protected Boolean qzoneSelected;

	private WeakHandler handler = null;
	protected EditTextWithFont contentEditText = null;
	protected boolean locationEnabled = true;
	private PickPhotoGroup photoGroup;
	private ImageView locationCancelButton;
	@NonNull
	private final ShareProxy shareProxy = new ShareProxy();
	private final ArrayList<PhotoItem> photoItems = new ArrayList<>();
	/**
	 * Guards uploadFirstPhoto so the first-photo broadcast goes out at most once. It is volatile
	 * because it is written from the copy-file callback.
	 */
	private volatile boolean uploadSent = false;

	/**
	 * Asks for confirmation when leaving before an upload has finished. Confirming releases the
	 * shared selection state and finishes, and cancelling just dismisses the dialog.
	 */
	private void showExitConfirmDialog() {
		CustomDialogNew dialog = new CustomDialogNew(this);
		dialog.setContent(StringUtils.getString(com.ixvavan.kuaiya.R.string.brz));
		dialog.confirmButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.c5i));
		dialog.cancelButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ac2));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		dialog.setDismissListener(new CustomDialogNew.DismissListener() {
			@Override
			public void onCLickOk() {
				releaseShareResources();
				finish();
			}

			@Override
			public void onClickCancel() {
				dialog.dismiss();

			}

			@Override
			public void Trigger(Object object) {

			}
		});
		dialog.show();
	}

	/**
	 * Checks both the selection manager and the local list, so either one reaching 9 blocks the
	 * add. For example, 8 local items with 9 selected still shows the toast and returns true.
	 */
	private boolean isPhotoLimitReached() {
		if (selectedItemsManager.getSelectedCount() >= 9
				|| photoItems.size() >= 9) {
			showMaxPhotoToast();
			return true;
		}
		return false;
	}

	// 释放分享相关资源
	private void releaseShareResources() {
		shareManager.setShareListener(null);
		if (shareProxy != null && shareProxy.shareOperation != null) {
			shareProxy.shareOperation.setShareListener(null);
		}
		selectedItemsManager.clear();
		SelectedPhotoItemsManager.release();
		PublishConstants.setPublishFinished(true);
		selectedItemsManager = null;
	}

	/**
	 * Resolves the photo written to cameraUri and records its copy path. It then adds the photo to
	 * both the local list and the manager, and hands the view a new list so the view never holds
	 * photoItems itself.
	 */
	private void addCameraPhoto() {
		if (isPhotoLimitReached()) return;

		PhotoItem item = PhotoBucketManager.getPhotoItem(cameraUri, this);
		if (item == null || item.imageUri == null)
			return;
		item.copyPath = PictureUtils.getCopyPath(item.imageUri);
		photoItems.add(item);
		selectedItemsManager.add(item);
		photoGroup.setPhotos(new ArrayList<>(photoItems));
	}

	/**
	 * Inserts an empty row into the external images table and returns its content Uri, which
	 * ContentResolver.insert may return as null.
	 */
	public static Uri createImageUri(Context context) {
		ContentValues values = new ContentValues();
		return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				values);
	}


	/**
	 * Used by the camera-plugin path once message 10001 fires, and it dismisses the loading dialog
	 * that handleIncomingIntent showed.
	 */
	private void loadPhotosFromPaths(ArrayList<String> paths) {
		PhotoBucketManager.loadPhotos(getApplicationContext(), paths,
				new PhotoBucketManager.GetPhotoListCallBack() {

					@Override
					public void onPhotosLoaded(List<PhotoItem> list) {
						loadingDialog.dismiss();
						// Loaded photos are appended, not swapped in, so photos already on screen
						// stay.
						if (list != null) photoItems.addAll(list);
						for (PhotoItem item : list) {
							selectedItemsManager.add(item);
						}

						photoGroup.setPhotos(new ArrayList<>(photoItems));
					}

					@Override
					public void onLoadFailed() {
						loadingDialog.dismiss();
						ToastUtils.showToast(BaseApplication.getContext(), StringUtils
								.getString(com.qihoo.qchatkit.R.string.picturecreate_read_pic_fail));
						// On failure the view is emptied, but photoItems and the manager keep
						// whatever they already held.
						photoGroup.setPhotos(new ArrayList<PhotoItem>());
					}
				});

	}

	/**
	 * Called from onCreate with null, which falls back to the launch intent, and from onNewIntent
	 * and onActivityResult with the new intent.
	 */
	private void handleIncomingIntent(Intent intent) {
		if (intent == null) {
			intent = getIntent();
		}

		if (intent == null) return;

		// The bucket extras are read before the type check, so they are updated even when no
		// from_type is given. onAddClicked passes them back to the photo picker.
		selectedBuckets = intent.getStringExtra("selected_buckets");
		selectedBucketPosition = intent.getIntExtra("selected_bucket_position", 0);

		String type = intent.getStringExtra("from_type");
		if (TextUtils.isEmpty(type)) {
			return;
		}
		// Paths from the camera plugin are not loaded here. They go out as message 10001 after 700
		// ms, and handleMessage then calls loadPhotosFromPaths with the loading dialog still
		// showing.
		if (TextUtils.equals(type, "from_hj_camera")) {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
			}
			loadingDialog.setMessage(StringUtils.getString(com.qihoo.qchatkit.R.string.please_wait_with_point));
			loadingDialog.show();
			ArrayList<String> paths = intent.getStringArrayListExtra("pending_publish");
			Message msg = new Message();
			msg.what = 10001;
			msg.obj = paths;
			handler.sendMessageDelayed(msg, 700L);
		} else if (TextUtils.equals(type, "from_album")) {
			// 从图库返回，替换为传入的图片
			ArrayList<PhotoItem> pendingPublish =
					intent.getParcelableArrayListExtra("pending_publish");
			// The album result replaces the current photos, so both the local list and the manager
			// are cleared before the new items are added.
			photoItems.clear();
			selectedItemsManager.clear();
			if (pendingPublish != null) {
				photoItems.addAll(pendingPublish);
			}
			for (PhotoItem item : photoItems) {
				selectedItemsManager.add(item);
			}
			photoGroup.setPhotos(new ArrayList<>(photoItems));
		} else if (TextUtils.equals(type, "from_system_camera")) {
			// 从系统相机返回，追加传入的图片
			ArrayList<PhotoItem> pendingPublish =
					intent.getParcelableArrayListExtra("pending_publish");
			if (pendingPublish != null) {
				photoItems.addAll(pendingPublish);
			}
			// Every item in photoItems is passed to the manager here, including items that were
			// already there before this append.
			for (PhotoItem item : photoItems) {
				selectedItemsManager.add(item);
			}
			photoGroup.setPhotos(new ArrayList<>(photoItems));
		}
	}

	private void initTopBar() {
		topBar = findViewById(com.qihoo.qchatkit.R.id.top_bar);
		topBar.rightButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.byo));
		topBar.rightButton.setTextSize(14);
		topBar.rightButton.setOnClickListener(this);
		topBar.findViewById(com.qihoo.qchatkit.R.id.top_bar_left_btn).setOnClickListener(this);
		topBar.titleText.setVisibility(View.VISIBLE);
		topBar.titleText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.byq));
	}

	@SuppressLint("WrongViewCast")
	private void initViews() {
		loadingView = findViewById(com.qihoo.qchatkit.R.id.loading_view);
		loadingView.setLoadingText(StringUtils.getString(com.ixvavan.kuaiya.R.string.alu));
		photoGroup = findViewById(com.qihoo.qchatkit.R.id.picImg);
		// locationCancelButton and locationCancelIcon look up the same view id. The first one gets
		// the click listener, and ShareProxy changes the visibility of the second.
		locationCancelButton = findViewById(com.qihoo.qchatkit.R.id.img_location_cancel);
		contentContainer = findViewById(com.qihoo.qchatkit.R.id.content_container);
		shareContainer = findViewById(com.qihoo.qchatkit.R.id.share_container);
		locationCombination = findViewById(com.qihoo.qchatkit.R.id.location_combination);
		locationText = findViewById(com.qihoo.qchatkit.R.id.tv_location);
		locationCancelIcon = findViewById(com.qihoo.qchatkit.R.id.img_location_cancel);
		contentEditText = findViewById(com.ixvavan.kuaiya.R.id.af4);

		initTopBar();
		// Must run before updateLocation and before any icon refresh, because it creates the icon
		// views and sets the five channel flags to FALSE.
		initShareButtons();

		updateLocation();

		shareWechatFriendsIcon.setOnClickListener(this);
		shareWechatCircleIcon.setOnClickListener(this);
		shareSinaIcon.setOnClickListener(this);
		shareQqIcon.setOnClickListener(this);
		shareQzoneIcon.setOnClickListener(this);
		// 设置分享回调监听
		shareManager.setShareListener(shareProxy.createShareBackListener());
		locationCombination.setOnClickListener(this);
		photoGroup.setStateListener(this);
		topBar.leftButton.setOnClickListener(this);
		locationCancelButton.setOnClickListener(this);
	}

	/**
	 * Goes through onBackPressed, so the sharing guard and the finished-upload check there also
	 * apply to this call.
	 */
	private void goBack() {
		onBackPressed();
	}

	/**
	 * Fills in the bean's path and pixel size from the file's bounds, then sends it as a local
	 * broadcast for another component to upload. It marks uploadSent before calling the listener
	 * so that a nested call from the listener sees it as already sent.
	 */
	private void sendImageForUpload(UploadPhotoBean bean, final onCompleteListener listener, String path) {
		bean.imagePath = path;
		BitmapUtilsLite.BitmapWH info = BitmapUtilsLite.readBitmapBounds(path);
		bean.width = info.width;
		bean.height = info.height;
		LivingLog.logDebug("img-crop", "upload-image-send, bean:" + bean.toString());
		Intent intent = new Intent("com.bralefen.broadcast.send.image");
		intent.putExtra("send_image_bean", bean);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		uploadSent = true;
		listener.onComplete();
	}

	private void finishAndRelease() {
		releaseShareResources();
		finish();
	}

	private void setShareAction(ShareAction action) {
		pendingShareAction = action;
	}

	/**
	 * Tapped from the top bar's right button. With no photos it only shows a toast.
	 */
	protected void submitPublish() {

		if (photoGroup.getPhotoCount() <= 0) {
			ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.bs_));
			return;
		}

		// When no channel is picked, onResult posts message 10002 and sends no share.
		if (pendingShareAction == null) {
			// 无任何渠道选中，走普通上传
			shareProxy.startShare(false);
			return;
		}
		// 其他渠道，必须等待上传结果，拿到connectId才能执行分享
		shareProxy.startShare(true);
	}

	public void showMaxPhotoToast() {
		ToastUtils.showToast(BaseApplication.getContext(),
				BaseApplication.getContext().getString(com.ixvavan.kuaiya.R.string.cls));
	}

	/**
	 * Without a location name, the location is locked so that showLocation refuses to show it, and
	 * it is hidden so the upload sends no location text.
	 */
	protected void updateLocation() {
		if (locationEnabled) {
			if (!TextUtils.isEmpty(Location.getLocationName())) {
				locationText.setText(Location.getLocationName());
			} else {
				// 没有定位信息，锁定并隐藏定位
				shareProxy.lockLocation();
				shareProxy.hideLocation();
				locationText.setText("");
			}
		} else {
			locationText.setText("");
		}
	}

	protected void refreshShareIcons() {
		updateShareIcons();
	}

	/**
	 * Sets each of the five icons on its own from its flag, so these icons match whatever flags
	 * were last set.
	 */
	protected void updateShareIcons() {
		if (qqSelected) {
			shareQqIcon.setImageResource(com.qihoo.qchatkit.R.drawable.qq_chosen);
		} else {
			shareQqIcon.setImageResource(com.qihoo.qchatkit.R.drawable.ic_share_qq_unclick_new);
		}
		if (sinaSelected) {
			shareSinaIcon.setImageResource(com.qihoo.qchatkit.R.drawable.weibo_chosen);
		} else {
			shareSinaIcon.setImageResource(com.qihoo.qchatkit.R.drawable.ic_share_weibo_unclick_new);
		}
		if (wechatCircleSelected) {
			shareWechatCircleIcon.setImageResource(com.qihoo.qchatkit.R.drawable.pengyouquan_chosen);
		} else {
			shareWechatCircleIcon.setImageResource(com.qihoo.qchatkit.R.drawable.ic_share_wxgroup_unclick_new);
		}
		if (wechatFriendsSelected) {
			shareWechatFriendsIcon.setImageResource(com.qihoo.qchatkit.R.drawable.weixin_chosen);
		} else {
			shareWechatFriendsIcon.setImageResource(com.qihoo.qchatkit.R.drawable.ic_share_wx_unclick_new);
		}
		if (qzoneSelected) {
			shareQzoneIcon.setImageResource(com.qihoo.qchatkit.R.drawable.kongjian_chosen);
		} else {
			shareQzoneIcon.setImageResource(com.qihoo.qchatkit.R.drawable.ic_share_qzone_unclick_new);
		}
	}

	@Override
	public void onAddClicked() {
		// Checks only the view's count, not the manager's, before opening a source.
		if (photoGroup.getPhotoCount() >= 9) {
			showMaxPhotoToast();
			return;
		}
		// If the source dialog is not needed, the photo picker opens at once with the current
		// buckets and selection.
		if (SelectedPhotoItemsManager.shouldChooseSource()) {
			PhotoSourceSelectionDialog dialog = new PhotoSourceSelectionDialog(this);
			dialog.setSelectedListener(new PhotoSourceSelectionDialog.OnSelectedListener() {
				@Override
				public void onSourceCamera() {

					PhotoPickActivity.startPhotoPickDefault(
							NinePhotosPublishActivity.this,
							"INTENT_SHOW_PIC",
							selectedBuckets,
							selectedBucketPosition,
							false,
							selectedItemsManager.getSelectedItems());
				}

				@Override
				public void onSourceAlbum() {
					// Makes an empty MediaStore row first so that addCameraPhoto can read the
					// result from cameraUri when the result returns.
					cameraUri = createImageUri(getApplicationContext());
					LocalVideoManager.openLocalVideo(NinePhotosPublishActivity.this, true,
							"video_album", null, -1, 8, 1,
							true, true);
				}
			});
			dialog.show();
		} else {
			PhotoPickActivity.startPhotoPickDefault(this,
					"INTENT_SHOW_PIC",
					selectedBuckets,
					selectedBucketPosition,
					false,
					selectedItemsManager.getSelectedItems());
		}
	}

	@Override
	public void handleMessage(Message message) {
		// Messages are delayed, so a message that lands after the screen is closing is dropped.
		if (destroyed || isFinishing()) return;
		switch (message.what) {
			case 10001:
				loadPhotosFromPaths((ArrayList<String>) message.obj);
				break;
			// Posted by onResult after a successful upload with no channel. The upload is followed
			// by goBack, and onBackPressed then finds uploadDone and uploadSent both true and
			// finishes at once.
			case 10002:
				loadingView.setVisibility(View.GONE);
				uploadFirstPhoto(new onCompleteListener() {
					@Override
					public void onComplete() {
						goBack();
					}
				});

				break;
		}
	}

	@Override
	public void onPhotoRemoved(int position, PhotoItem item) {
		photoItems.remove(item);
		selectedItemsManager.remove(item, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for both request codes.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
			case 57274:
				addCameraPhoto();
				break;
			case 10001:
				handleIncomingIntent(data);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while sharing is true, that is, from startShare until onResult.
		if (shareProxy.isSharing()) return;
		// After a successful upload, back sends the first photo (at most once) and then finishes.
		// Before that, it asks for confirmation.
		if (shareProxy.uploadDone) {
			uploadFirstPhoto(new onCompleteListener() {
				@Override
				public void onComplete() {
					finishAndRelease();
				}
			});
		} else {
			showExitConfirmDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.qihoo.qchatkit.R.id.top_bar_left_btn:
				onBackPressed();
				break;
			case com.qihoo.qchatkit.R.id.top_bar_right_btn:
				submitPublish();
				break;
			case com.qihoo.qchatkit.R.id.location_combination:
				shareProxy.showLocation();
				break;
			case com.qihoo.qchatkit.R.id.img_location_cancel:
				shareProxy.hideLocation();
				break;
			case com.qihoo.qchatkit.R.id.img_share_wechat_circle:
				shareProxy.toggleWechatCircle();
				break;
			case com.qihoo.qchatkit.R.id.img_share_wechat_friends:
				shareProxy.toggleWechatFriends();
				break;
			case com.qihoo.qchatkit.R.id.img_share_sina:
				shareProxy.toggleSina();
				break;
			case com.qihoo.qchatkit.R.id.img_share_qq:
				shareProxy.toggleQq();
				break;
			case com.qihoo.qchatkit.R.id.img_share_qqzone:
				shareProxy.toggleQzone();
				break;
			default:
				break;
		}
		// Runs after every click, including the top bar and location ones, so the icons always
		// match the flags as they now stand.
		refreshShareIcons();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup order matters here. The singleton is set up before getInstance, shareManager is
		// built before initViews sets its listener, the saved channel is restored after
		// initShareButtons sets the flags, and selectedItemsManager is assigned before
		// handleIncomingIntent adds to it.
		BralefenCameraPluginUtilLite.stopPlugin(getApplicationContext());
		LocalVideoLowActivity.sendJumpFinishBroadcast(getApplicationContext());
		setContentView(com.qihoo.qchatkit.R.layout.nine_photos_activity);
		handler = new WeakHandler(this);
		SelectedPhotoItemsManager.init();
		shareManager = new ImageShareManager(this);
		initViews();
		shareProxy.restorePreviousChannel();
		selectedItemsManager = SelectedPhotoItemsManager.getInstance();
		handleIncomingIntent(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending 10001 and 10002 messages so that they cannot fire after the screen
		// is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIncomingIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back after a finished upload, for example from a share app, goes straight to the
		// back path, which sends the first photo and finishes.
		if (shareProxy.uploadDone) {
			onBackPressed();
		}
	}

	protected void initShareButtons() {
		LinearLayout wechatCircleLayout = (LinearLayout) findViewById(com.qihoo.qchatkit.R.id.layout_share_wechat_circle);
		LinearLayout wechatFriendLayout = (LinearLayout) findViewById(com.qihoo.qchatkit.R.id.layout_share_wechat_friend);
		LinearLayout sinaLayout = (LinearLayout) findViewById(com.qihoo.qchatkit.R.id.layout_share_sina);
		LinearLayout qqLayout = (LinearLayout) findViewById(com.qihoo.qchatkit.R.id.layout_share_qq);
		shareWechatCircleIcon = findViewById(com.qihoo.qchatkit.R.id.img_share_wechat_circle);
		shareWechatFriendsIcon = findViewById(com.qihoo.qchatkit.R.id.img_share_wechat_friends);
		shareSinaIcon = findViewById(com.qihoo.qchatkit.R.id.img_share_sina);
		shareQqIcon = findViewById(com.qihoo.qchatkit.R.id.img_share_qq);
		shareQzoneIcon = findViewById(com.qihoo.qchatkit.R.id.img_share_qqzone);
		// All five flags share the same FALSE instance, and restorePreviousChannel then sets one
		// of them to TRUE.
		Boolean unselected = Boolean.FALSE;
		qzoneSelected = unselected;
		qqSelected = unselected;
		sinaSelected = unselected;
		wechatFriendsSelected = unselected;
		wechatCircleSelected = unselected;
		refreshShareIcons();
	}

	class WXCircleAction extends ShareAction {
		@Override
		void performShare() {
			shareManager.shareToMoments();
		}
	}

	class WXFriendAction extends ShareAction {
		@Override
		void performShare() {
			shareManager.shareToWeixin();
		}
	}

	class SinaAction extends ShareAction {
		@Override
		void performShare() {
			shareManager.shareToWeibo();
		}
	}

	class QQAction extends ShareAction {
		@Override
		void performShare() {
			shareManager.shareToQQ();
		}
	}

	class QQZoneAction extends ShareAction {
		@Override
		void performShare() {
			shareManager.shareToQzone();
		}
	}

	/**
	 * Shares through shareManager when exactly one photo was uploaded, and its result comes back
	 * to the listener from createShareBackListener. Subclasses supply only the channel call.
	 */
	abstract class ShareAction {
		private void shareWithCaption(String path) {
			shareViaManager(contentEditText.getText().toString(), path);
			performShare();
		}

		/**
		 * Shares the first photo only. Its copy file is fetched first, and then the caption and
		 * image are set before the subclass's channel call.
		 */
		final void executeWithCopyFile() {
			PhotoItem photoItem = photoItems.get(0);
			if (photoItem == null) return;
			photoItem.getCopyFile(new PhotoItem.getCopyFileListener() {
				@Override
				public void onGetFile(String path) {
					shareWithCaption(path);
				}
			});
		}

		abstract void performShare();

		protected void shareViaManager(String content, String path) {
			shareManager.setShareImage(path, content, 4);
		}
	}

	/**
	 * Keeps the publish state machine. sharing covers the span from startShare to onResult,
	 * uploadDone becomes true once onResult gets a non-empty connectId, and the location flags
	 * control what location goes into the upload.
	 */
	private class ShareProxy implements PictureUploadManager.OnGetRelatedID, PictureCompressListener {
		private ShareOperation shareOperation;

		boolean uploadDone = false;
		boolean publishWithShare = false;

		private boolean locationHidden = false;

		private boolean locationLocked = false;

		private boolean sharing;

		private void disableTouchDispatch() {
			shareContainer.setDispatchEnabled(false);
			contentContainer.setDispatchEnabled(false);
		}

		private void enableTouchDispatch() {
			shareContainer.setDispatchEnabled(true);
			contentContainer.setDispatchEnabled(true);
		}

		/**
		 * Gives an empty string while the location is hidden, so the upload then carries no place
		 * name.
		 */
		private String getLocationContent() {
			if (locationHidden) return "";
			return locationText.getText().toString();
		}

		@NonNull
		private ShareInfo buildShareInfo(String id, String thumbUrl) {
			ShareInfo shareInfo = new ShareInfo();
			shareInfo.isMe = true;
			shareInfo.nickName = UserUtils.getCurrentUser().nickname;
			shareInfo.content = contentEditText.getText().toString();
			String userId = UserUtils.getCurrentUser().uid;
			String uri = ShareContentBuilder.buildShareUrl(id, userId, userId);
			shareInfo.author = userId;
			shareInfo.releateId = id;
			shareInfo.url = uri;
			shareInfo.title = "";
			shareInfo.desc = contentEditText.getText().toString();
			shareInfo.imageUrl = thumbUrl;
			shareInfo.from = 4;
			shareInfo.channel = shareProxy.getShareChannel();
			return shareInfo;
		}

		private void startShare(boolean withShare) {
			// A second publish after a successful upload does not upload again. It shows a toast
			// and takes the back path instead.
			if (uploadDone) {
				ToastUtils.showToast(BaseApplication.getContext(),
						StringUtils.getString(com.ixvavan.kuaiya.R.string.c4l));
				onBackPressed();
				return;
			}
			publishWithShare = withShare;
			// Set before compression starts so that onBackPressed is blocked until onResult clears
			// it.
			setSharing(true);

			disableTouchDispatch();
			loadingView.setVisibility(View.VISIBLE);
			// 压缩图片
			PictureUtils.compress(selectedItemsManager.getSelectedItems(), shareProxy);
		}

		/**
		 * Only clears the flags and the pending action, and the toggles set the new choice
		 * afterwards. This is what keeps at most one channel selected.
		 */
		private void resetShareSelections() {
			wechatCircleSelected = wechatFriendsSelected
					= sinaSelected
					= qqSelected
					= qzoneSelected
					= Boolean.FALSE;
			pendingShareAction = null;
		}

		public void showLocation() {
			// Locked when updateLocation found no location name, so tapping the location area then
			// only shows a toast.
			if (locationLocked) {
				ToastUtils.showToast(BaseApplication.getContext(),
						StringUtils.getString(com.ixvavan.kuaiya.R.string.bs4));
				return;
			}

			locationText.setVisibility(View.VISIBLE);
			locationCancelIcon.setVisibility(View.VISIBLE);
			locationHidden = false;
		}

		@Override
		public void onResult(String connectId, String thumbUrl) {
			// Cleared whether the upload worked or not, so back works again after either outcome.
			sharing = false;

			// An empty connectId counts as failure. The loading view is hidden and touch comes
			// back, and because uploadDone stays false the user can publish again.
			if (TextUtils.isEmpty(connectId)) {
				ToastUtils.showToast(BaseApplication.getContext(),
						StringUtils.getString(com.ixvavan.kuaiya.R.string.byr));
				loadingView.setVisibility(View.GONE);
				enableTouchDispatch();
				return;
			}

			loadingView.setLoadingText(StringUtils.getString(com.ixvavan.kuaiya.R.string.c4l));
			loadingView.stopLoading();

			uploadDone = true;

			BralefenCameraPluginUtilLite.stopPlugin(getApplicationContext());

			shareProxy.saveChannelPreference();

			// With more than one photo the share goes out as a link page through ShareOperation.
			// With exactly one photo the chosen ShareAction shares the image file itself.
			if (publishWithShare) {
				if (photoItems.size() > 1) {
					doShare(connectId, thumbUrl);
				} else {
					pendingShareAction.executeWithCopyFile();
				}
			} else {
				// Without a share, message 10002 fires after 400 ms, sends the first photo and
				// goes back.
				handler.sendEmptyMessageDelayed(10002, 400);
			}

		}

		@Override
		public void onCompressed(List<PhotoItem> items) {
			// Compression may end after the screen closes, and in that case no upload is started.
			if (isFinishing() || destroyed) return;
			PictureUploadManager.uploadPhotos(items,
					NinePhotosPublishActivity.this.contentEditText.getText().toString(),
					shareProxy.getLocationContent(), shareProxy);

		}

		/**
		 * Used for the multi-photo ShareOperation. Cancel, error and success are all handled the
		 * same way: on the UI thread the loading view is hidden, and 300 ms later the first photo
		 * is sent and the screen goes back.
		 */
		ShareListener createShareFinishListener() {
			return new ShareListener() {
				@WorkerThread
				private void finishShare() {
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isFinishing()) return;
							loadingView.setVisibility(View.GONE);

							loadingView.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (destroyed || isFinishing()) return;
									uploadFirstPhoto(new onCompleteListener() {
										@Override
										public void onComplete() {
											onBackPressed();
										}
									});

								}
							}, 300);
						}
					});
				}

				@Override
				public void onCancel() {
					finishShare();
				}

				@Override
				public void onError(String channel, String errStr) {
					finishShare();
				}

				@Override
				public void onSuccess(Object obj, ShareManager.ShareChannel channel) {
					finishShare();
				}
			};
		}

		/**
		 * Used by shareManager for single-photo shares. Any outcome goes back after 500 ms, and
		 * onBackPressed then sends the first photo and finishes.
		 */
		ShareListener createShareBackListener() {
			return new ShareListener() {
				public void finishShare() {
					// new Handler() with no arguments binds to the looper of the thread that
					// delivers this callback.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isFinishing()) return;
							onBackPressed();
						}
					}, 500);
				}

				@Override
				public void onCancel() {
					finishShare();
				}

				@Override
				public void onError(String channel, String errStr) {
					finishShare();
				}

				@Override
				public void onSuccess(Object obj, ShareManager.ShareChannel channel) {
					finishShare();
				}
			};
		}

		void lockLocation() {
			locationLocked = true;
		}

		/**
		 * Checks the flags in a fixed order and gives null when none is set. Since the toggles
		 * keep at most one flag true, the order matters only if several were set directly.
		 */
		public ShareManager.ShareChannel getShareChannel() {
			if (wechatCircleSelected) {
				return ShareManager.ShareChannel.WEIXIN_CIRCLE;
			} else if (sinaSelected) {
				return ShareManager.ShareChannel.WEIBO;
			} else if (qqSelected) {
				return ShareManager.ShareChannel.QQ;
			} else if (wechatFriendsSelected) {
				return ShareManager.ShareChannel.WEIXIN;
			} else if (qzoneSelected) {
				return ShareManager.ShareChannel.QZONE;
			}
			return null;
		}

		public void hideLocation() {
			locationText.setVisibility(View.GONE);
			locationCancelIcon.setVisibility(View.GONE);
			locationHidden = true;
		}

		/**
		 * Reads the saved channel index, where 0 to 4 each select one channel and set its action.
		 * When nothing is saved the default is 0, so WeChat Moments starts out selected. A saved
		 * -1 falls to default, which leaves every flag false and no pending action.
		 */
		void restorePreviousChannel() {
			int channel = PreferenceManagerLite.getInt(
					"previous_selected_channel", 0);

			switch (channel) {
				case 0:
					wechatCircleSelected = Boolean.TRUE;
					setShareAction(new WXCircleAction());
					break;
				case 1:
					wechatFriendsSelected = Boolean.TRUE;
					setShareAction(new WXFriendAction());
					break;
				case 2:
					sinaSelected = Boolean.TRUE;
					setShareAction(new SinaAction());
					break;
				case 3:
					qqSelected = Boolean.TRUE;
					setShareAction(new QQAction());
					break;
				case 4:
					qzoneSelected = Boolean.TRUE;
					setShareAction(new QQZoneAction());
					break;
				default:
					break;
			}
			refreshShareIcons();
		}

		boolean isLocationHidden() {
			return locationHidden;
		}

		boolean isSharing() {
			return sharing;
		}

		public void doShare(String connectId, String thumbUrl) {
			// With no channel selected, nothing is shared and the screen goes back, which sends
			// the first photo.
			if (getShareChannel() == null) {
				onBackPressed();
				return;
			}
			ShareInfo shareInfo = buildShareInfo(connectId, thumbUrl);

			shareOperation = new ShareOperation();
			shareOperation.setShareListener(shareProxy.createShareFinishListener());
			shareOperation.setShareInfo(shareInfo);
			shareOperation.doSocialShare(NinePhotosPublishActivity.this, true, false);
		}

		/**
		 * Tapping the selected channel clears the choice, and tapping any other channel switches
		 * to it. The other four toggles work the same way.
		 */
		void toggleQq() {
			if (qqSelected) {
				resetShareSelections();
				setShareAction(null);
				return;
			}
			resetShareSelections();
			qqSelected = Boolean.TRUE;
			setShareAction(new QQAction());
		}

		void toggleQzone() {
			if (qzoneSelected) {
				resetShareSelections();
				setShareAction(null);
				return;
			}
			resetShareSelections();
			qzoneSelected = Boolean.TRUE;
			setShareAction(new QQZoneAction());
		}

		void toggleSina() {
			if (sinaSelected) {
				resetShareSelections();
				setShareAction(null);
				return;
			}
			resetShareSelections();
			sinaSelected = Boolean.TRUE;
			setShareAction(new SinaAction());
		}

		void toggleWechatFriends() {
			if (wechatFriendsSelected) {
				resetShareSelections();
				setShareAction(null);
				return;
			}
			resetShareSelections();
			wechatFriendsSelected = Boolean.TRUE;
			setShareAction(new WXFriendAction());
		}

		void toggleWechatCircle() {
			if (wechatCircleSelected) {
				resetShareSelections();
				setShareAction(null);
				return;
			}
			resetShareSelections();
			wechatCircleSelected = Boolean.TRUE;
			setShareAction(new WXCircleAction());
		}

		void setSharing(boolean sharing) {
			this.sharing = sharing;
		}

		/**
		 * Mirrors restorePreviousChannel's index mapping. It saves -1 when no channel is selected,
		 * so the next visit starts with nothing selected.
		 */
		public void saveChannelPreference() {
			// 保存渠道首选项的状态
			if (wechatCircleSelected) {
				PreferenceManagerLite.setInt(
						"previous_selected_channel", 0);
			} else if (wechatFriendsSelected) {
				PreferenceManagerLite.setInt(
						"previous_selected_channel", 1);
			} else if (sinaSelected) {
				PreferenceManagerLite.setInt(
						"previous_selected_channel", 2);
			} else if (qqSelected) {
				PreferenceManagerLite.setInt(
						"previous_selected_channel", 3);
			} else if (qzoneSelected) {
				PreferenceManagerLite.setInt(
						"previous_selected_channel", 4);
			} else {
				PreferenceManagerLite.setInt(
						"previous_selected_channel",
						-1);
			}
		}
	}

	/**
	 * Callback run after the first photo's upload broadcast, or at once if that broadcast was
	 * already sent.
	 */
	interface onCompleteListener {
		void onComplete();
	}

	public void uploadFirstPhoto(final onCompleteListener listener) {
		// Runs at most once per screen: uploadSent is set only after the upload broadcast goes
		// out, so later calls from onBackPressed, the share-finish path or message 10002 do not
		// send again and call the listener directly.
		if (uploadSent) {
			listener.onComplete();
			return;
		}
		// Only the first photo in the list goes into this broadcast.
		final PhotoItem item = photoItems.get(0);
		if (item == null) return;
		final UploadPhotoBean bean = new UploadPhotoBean();
		bean.content = contentEditText.getText().toString();
		// Coordinates are attached only while the location is shown. isLocationOn below reflects
		// locationEnabled alone, whether or not the location is hidden.
		if (!shareProxy.isLocationHidden()) {
			bean.lat = Location.getLatitude();
			bean.lng = Location.getLongitude();
		}
		bean.isLocationOn = locationEnabled;
		// The copy file arrives asynchronously, and the broadcast and listener run only when
		// onGetFile is called.
		item.getCopyFile(new PhotoItem.getCopyFileListener() {
			@Override
			public void onGetFile(String path) {
				sendImageForUpload(bean, listener, path);
			}
		});
	}
}
