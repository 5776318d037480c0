/*
 * Runs a publish screen where the user gathers up to nine photos from an album picker, the camera
 * or incoming intents, types text, may keep the location and picks at most one share channel, then
 * publishes. Photos live in two parallel lists: selectedPhotos drives the view and the first-photo
 * upload, and the SelectedPhotoItemsManager singleton feeds compression and the album picker, so
 * every add or remove touches both. Publishing runs through ShareProxy in this order: compress,
 * upload, receive a related ID, then either share to the chosen channel or post MSG_OPEN_ACTIVITY.
 * After a successful upload, onBackPressed routes the exit through uploadFirstPhoto, which
 * broadcasts the first photo once and then runs releaseResources and finish.
 */
package com.ixvavan.kuaiya.picturecreate;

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
import com.bralefen.base.WeakHandler;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dynamicpublish.PublishConstants;
import com.bralefen.dynamicpublish.utils.PictureCompressListener;
import com.bralefen.dynamicpublish.utils.PictureUtils;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.effvideo.manager.ToffeePluginUtil;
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
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.ixvavan.kuaiya.effvideo.LocalVideoLowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 发图Activity
 */
@Route(path = "/localvideo/NinePhotosPublishActivity")
public class NinePhotosPublishActivity extends BaseActivity implements PickPhotoGroup.OnStateChangeListener, View.OnClickListener, WeakHandler.IHandler {
    /**
     * Created in onCreate; delivers the delayed camera-path and open-activity messages to
     * handleMessage, and onDestroy empties it.
     */
    private WeakHandler handler = null;
    /**
     * MediaStore row created when the camera option is chosen; addCapturedPhoto later reads the
     * captured photo from it.
     */
    private Uri cameraImageUri;
    /**
     * Carries the path list from a from_hj_camera intent, posted with a 700 ms delay so the
     * loading dialog shows first.
     */
    private static final int MSG_CAMERA_PIC = 10001;
    /**
     * Posted 400 ms after a successful upload that has no share step; handling it sends the first
     * photo and leaves the screen.
     */
    private static final int MSG_OPEN_ACTIVITY = 10002;
    protected TopBarView topBar;
    private PickPhotoGroup photoPickGroup;
    private BlackBGViewLoading loadingView;
    protected EditTextWithFont contentEditText = null;
    private TextView locationText;
    /**
     * Never reassigned in this class; when false the location text is blanked and the upload bean
     * records isLocationOn as false.
     */
    protected boolean locationEnabled = true;
    /**
     * Share channel flags. initShareButtons sets all five to false before the first icon refresh,
     * because updateShareIcons unboxes them and a null would throw; the toggles keep at most one
     * of them true.
     */
    protected Boolean qzoneSelected;
    protected Boolean sinaSelected;
    protected Boolean qqSelected;
    protected Boolean wxFriendSelected;
    protected Boolean wxCircleSelected;
    /**
     * Turned off while an upload is pending so the form can't be edited, and turned back on if the
     * upload returns no related ID.
     */
    private DynamicallyDispatchTouchEventGroup contentTouchGroup;
    private DynamicallyDispatchTouchEventGroup footerTouchGroup;
    protected ImageView sinaButton;
    protected ImageView qqButton;
    protected ImageView wxCircleButton;
    protected ImageView wxFriendButton;
    protected ImageView qzoneButton;
    /**
     * Handles the single-image share path; the listener set in initViews sends the user back
     * through onBackPressed after any outcome.
     */
    protected ImageShareManager imageShareManager;
    /**
     * Action for the selected channel, or null when none is selected; null makes publish skip the
     * share step entirely.
     */
    private ShareAction currentShareAction;
    /**
     * Same object as SelectedPhotoItemsManager.getInstance(); releaseResources sets it to null, so
     * nothing that touches it may run after that.
     */
    private SelectedPhotoItemsManager photoItemsManager;
    /**
     * Read from each handled intent and passed straight back to the album picker together with
     * selectedBucketPosition.
     */
    private String selectedBuckets;
    private int selectedBucketPosition;

    /**
     * Created lazily for the from_hj_camera path and dismissed by either callback of
     * loadPhotosFromPaths.
     */
    private LoadingDialog loadingDialog;

    // 第一张照片是否已发送
    private volatile boolean uploadSent = false;

    // 第一张照片是否正在复制
    private volatile boolean uploadCopying = false;

    /**
     * 分享按钮的proxy
     */
    @NonNull
    private final ShareProxy shareProxy = new ShareProxy();

    /**
     * 初始化topbar组件
     */
    private void initTopBar() {
        // Both clickable views here route to this activity's onClick, where the view id picks the
        // action.
        topBar = findViewById(R.id.d5m);
        topBar.rightTextView.setText(StringUtils.getString(R.string.bps));
        topBar.rightTextView.setTextSize(14);
        topBar.rightTextView.setOnClickListener(this);
        topBar.findViewById(R.id.d5t).setOnClickListener(this);
        topBar.titleTextView.setVisibility(View.VISIBLE);
        topBar.titleTextView.setText(StringUtils.getString(R.string.bpu));
    }

    /**
     * 已选照片
     */
    private final ArrayList<PhotoItem> selectedPhotos = new ArrayList<>();

    /**
     * 添加通过拍摄获取的照片到照片列表
     */
    private void addCapturedPhoto() {
        // Checked first, so a tenth photo is refused with a toast before the URI is even read.
        if (checkPhotoLimit()) return;

        // A null item or one without a URI means the capture couldn't be resolved; it is then
        // dropped without a message.
        PhotoItem item = PhotoBucketManager.getPhotoItem(cameraImageUri, this);
        if (item != null && item.imageUri != null) {
            item.copyPath = PictureUtils.getCopyPath(item.imageUri);
            selectedPhotos.add(item);
            photoItemsManager.addItem(item);
            // The view gets a copy of the list, so later changes to selectedPhotos reach it only
            // through another setPhotoItems call.
            photoPickGroup.setPhotoItems(new ArrayList<>(selectedPhotos));
        }
    }

    /**
     * 释放资源
     */
    private void releaseResources() {
        // Detaches the listeners of both share paths before the activity goes away.
        imageShareManager.setShareListener((ShareListener) null);
        if (shareProxy != null && shareProxy.shareOperation != null) {
            shareProxy.shareOperation.setShareListener(null);
        }
        // Clears and releases the shared selection and marks publishing finished; both callers
        // call finish() right after, since photoItemsManager is null from here on.
        photoItemsManager.clear();
        SelectedPhotoItemsManager.release();
        PublishConstants.setFinished(true);
        photoItemsManager = null;
    }

    /**
     * 初始化视图
     */
    @SuppressLint("WrongViewCast")
    private void initViews() {
        // Views are found before initShareButtons and updateLocationText use them;
        // updateLocationText may hide the overlay, so hideableView must be set before it runs.
        loadingView = findViewById(R.id.bjl);
        loadingView.setLoadingText(StringUtils.getString(R.string.afn));
        photoPickGroup = findViewById(R.id.c3m);
        collapseButton = findViewById(R.id.ayw);
        footerTouchGroup = findViewById(R.id.a2t);
        contentTouchGroup = findViewById(R.id.cqr);
        expandView = findViewById(R.id.bjx);
        locationText = findViewById(R.id.dc7);
        // Same id as collapseButton: the collapse control is itself part of what hideOverlay
        // hides.
        hideableView = findViewById(R.id.ayw);
        contentEditText = findViewById(R.id.a8d);
        initTopBar();
        initShareButtons();
        updateLocationText();
        wxFriendButton.setOnClickListener(this);
        wxCircleButton.setOnClickListener(this);
        sinaButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        // imageShareManager must already exist here, which is why onCreate creates it before
        // calling initViews.
        imageShareManager.setShareListener(shareProxy.createBackListener());
        expandView.setOnClickListener(this);
        photoPickGroup.setOnStateChangeListener(this);
        topBar.actionButton.setOnClickListener(this);
        collapseButton.setOnClickListener(this);
    }

    /**
     * 检查照片数量是否超限
     *
     * @return true:超出限制
     */
    private boolean checkPhotoLimit() {
        // Either list can reach nine, so both are checked; with nine items in the manager a
        // capture is refused even if selectedPhotos holds fewer.
        if (photoItemsManager.getCount() >= 9 || selectedPhotos.size() >= 9) {
            showPhotoLimitToast();
            return true;
        }
        return false;
    }

    /**
     * 显示退出确认弹窗
     */
    private void showExitDialog() {
        // Shown only when back is pressed before any upload succeeded; confirming drops the
        // selection and closes, cancelling just dismisses.
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent(StringUtils.getString(R.string.bjf));
        dialog.positiveText.setText(StringUtils.getString(R.string.bwe));
        dialog.negativeText.setText(StringUtils.getString(R.string.a9c));
        // Outside touches don't close it, so the user has to pick one of the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog1) {

            }
        });
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object obj) {

            }

            @Override
            public void onCLickOk() {
                releaseResources();
                finish();
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /* ───────────────────── Handler ───────────────────── */

    @Override
    public void handleMessage(Message msg) {
        // Delayed messages can arrive after the activity started finishing; they are dropped then.
        if (destroyed || isFinishing()) return;

        switch (msg.what) {
            case MSG_CAMERA_PIC:
                // The path list set by handleIntent's from_hj_camera branch;
                // getStringArrayListExtra gives null if the intent lacked the extra.
                ArrayList<String> paths =(ArrayList<String>) msg.obj;
                loadPhotosFromPaths(paths);
                break;

            case MSG_OPEN_ACTIVITY:
                // Trace: uploadFirstPhoto broadcasts the first photo and calls onBackPressed;
                // uploadStarted is true by now, so onBackPressed calls uploadFirstPhoto again,
                // which sees uploadSent and runs releaseResources and finish.
                loadingView.setVisibility(View.GONE);
                uploadFirstPhoto(this::onBackPressed);
                break;
        }
    }

    /**
     * 更新分享按钮图标
     */
    protected void updateShareIcons() {
        // Each button shows one of two drawables according to its flag; onClick calls this after
        // every click so a toggle is visible at once.
        if (qqSelected) {
            qqButton.setImageResource(R.drawable.bup);
        } else {
            qqButton.setImageResource(R.drawable.b2r);
        }

        if (sinaSelected) {
            sinaButton.setImageResource(R.drawable.c57);
        } else {
            sinaButton.setImageResource(R.drawable.b30);
        }

        if (wxCircleSelected) {
            wxCircleButton.setImageResource(R.drawable.bmy);
        } else {
            wxCircleButton.setImageResource(R.drawable.b3b);
        }

        if (wxFriendSelected) {
            wxFriendButton.setImageResource(R.drawable.c59);
        } else {
            wxFriendButton.setImageResource(R.drawable.b37);
        }

        if (qzoneSelected) {
            qzoneButton.setImageResource(R.drawable.b7c);
        } else {
            qzoneButton.setImageResource(R.drawable.b2w);
        }
    }

    public void showPhotoLimitToast() {
        ToastUtils.showToast(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.c_g));
    }

    /* ───────────────────── Activity 生命周期 ───────────────────── */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored for both request codes.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 10001:
                // data may be null here; handleIntent then falls back to the activity's own
                // intent.
                handleIntent(data);
                break;

            case 0xDFBA:
                // The captured image is stored at cameraImageUri, so the result intent isn't read.
                addCapturedPhoto();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While compressing or uploading, back does nothing, so the upload can't be abandoned
        // midway.
        if (shareProxy.isUploadPending()) return;

        if (shareProxy.uploadStarted) {
            // After a successful upload the exit always sends the first photo first; if its copy
            // is still in progress the call returns without running this listener.
            uploadFirstPhoto(() -> {
                releaseResources();
                finish();
            });
            return;
        }

        // Nothing uploaded yet, so ask before discarding the selection.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bjx:
                shareProxy.showOverlay();
                break;
            case R.id.ayw:
                shareProxy.hideOverlay();
                break;
            case R.id.d5w:
                onPublishClicked();
                break;
            case R.id.b0a:
                shareProxy.toggleSina();
                break;
            case R.id.b09:
                shareProxy.toggleQq();
                break;
            case R.id.b0b:
                shareProxy.toggleWxCircle();
                break;
            case R.id.b0c:
                shareProxy.toggleWxFriend();
                break;
            case R.id.b0_:
                shareProxy.toggleQzone();
                break;
            case R.id.d5t:
                onBackPressed();
                break;
        }
        // Runs for every click, including ones that don't touch a share flag, so the icons always
        // match the flags.
        refreshShareViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BralefenCameraPluginUtilLite.loadPlugin(getApplicationContext());
        LocalVideoLowActivity.sendFinishBroadcast(getApplicationContext());
        ToffeePluginUtil.loadPlugin(getApplicationContext());
        setContentView(R.layout.a4_);
        handler = new WeakHandler(this);
        // Order matters here: init before getInstance, imageShareManager before initViews sets its
        // listener, initViews before restorePreviousChannel refreshes the buttons, and
        // photoItemsManager before handleIntent, whose album branch clears it.
        SelectedPhotoItemsManager.init();
        imageShareManager = new ImageShareManager(this);
        initViews();
        shareProxy.restorePreviousChannel();
        photoItemsManager = SelectedPhotoItemsManager.getInstance();
        handleIntent(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending camera and open-activity messages so none reach handleMessage after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent adds to or replaces the current selection depending on its from_type.
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a successful upload the user may leave for a share app; coming back resumes the
        // exit through onBackPressed.
        if (shareProxy.uploadStarted) {
            onBackPressed();
        }
    }

    protected void refreshShareViews() {
        updateShareIcons();
    }
    /**
     * 更新位置文本显示和处理
     */
    protected void updateLocationText() {
        // With no location name the overlay is locked as well as hidden, so showOverlay later
        // refuses with a toast and the upload carries neither coordinates nor location text.
        if (locationEnabled) {
            if (!TextUtils.isEmpty(Location.getLocationName())) {
                locationText.setText(Location.getLocationName());
            } else {
                // 没有位置时锁定并隐藏位置视图
                shareProxy.lockOverlay();
                shareProxy.hideOverlay();
                locationText.setText("");
            }
        } else {
            // Disabled location only blanks the text and leaves the overlay state unchanged.
            locationText.setText("");
        }
    }

    /**
     * 发布按钮点击处理
     */
    protected void onPublishClicked() {
        // Counts what the pick group shows, not selectedPhotos.
        if (photoPickGroup.getPhotoCount() <= 0) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.bjp));
            return;
        }

        // No channel chosen: upload only and then leave; otherwise share once the upload returns.
        if (currentShareAction == null) {
            shareProxy.startUpload(false);
            return;
        }
        shareProxy.startUpload(true);
    }


    @Override
    public void onAddPhotoClicked() {
        // This limit uses the pick group's count, while checkPhotoLimit checks the two lists.
        if (photoPickGroup.getPhotoCount() >= 9) {
            showPhotoLimitToast();
            return;
        }
        if (SelectedPhotoItemsManager.isCameraEnabled()) {
            PhotoSourceSelectionDialog dialog = new PhotoSourceSelectionDialog(this);
            dialog.setOnSelectedListener(new PhotoSourceSelectionDialog.OnSelectedListener() {
                @Override
                public void onAlbumSelected() {
                    // Passes the remembered bucket, its position and the current items on to the
                    // picker.
                    XuanzexiangpianActivity.launch(NinePhotosPublishActivity.this,
                            "INTENT_SHOW_PIC",
                            selectedBuckets, selectedBucketPosition, false, photoItemsManager.getItems());
                }

                @Override
                public void onCameraSelected() {
                    // The MediaStore row is created before the camera opens, so addCapturedPhoto
                    // can read the result from it on return.
                    cameraImageUri = createImageUri(getApplicationContext());
                    LocalVideoManager.openAlbum(NinePhotosPublishActivity.this, true, "video_album", null, -1, 8,
                            1,
                            true, true);
                }
            });
            dialog.show();
        } else {
            XuanzexiangpianActivity.launch(NinePhotosPublishActivity.this, "INTENT_SHOW_PIC", selectedBuckets, selectedBucketPosition, false, photoItemsManager.getItems());
        }
    }
    // 收缩视图
    private ImageView collapseButton;
    // 展开视图
    private View expandView;
    // 隐藏视图
    private View hideableView;
    protected void initShareButtons() {
        LinearLayout wxCircleContainer = findViewById(R.id.b_i);
        LinearLayout wxFriendContainer = findViewById(R.id.b_j);
        LinearLayout qqShareContainer = findViewById(R.id.b_h);
        LinearLayout qzoneShareContainer = findViewById(R.id.b_g);
        wxCircleButton = findViewById(R.id.b0b);
        wxFriendButton = findViewById(R.id.b0c);
        sinaButton = findViewById(R.id.b0a);
        qqButton = findViewById(R.id.b09);
        qzoneButton = findViewById(R.id.b0_);
        // All flags start false; restorePreviousChannel sets at most one afterwards.
        qzoneSelected = false;
        qqSelected = false;
        sinaSelected = false;
        wxFriendSelected = false;
        wxCircleSelected = false;
        refreshShareViews();
    }

    /**
     * 从路径加载照片
     *
     * @param paths 照片路径列表
     */
    private void loadPhotosFromPaths(ArrayList<String> paths) {
        // Loads items for the paths asynchronously; both callbacks dismiss the loading dialog
        // opened by handleIntent.
        PhotoBucketManager.loadPhotoItems(getApplicationContext(), paths, new PhotoBucketManager.GetPhotoListCallBack() {
            @Override
            public void onPhotosLoaded(List<PhotoItem> photos) {
                loadingDialog.dismiss();
                // A null result still refreshes the view with the current selection.
                if (photos != null) {
                    selectedPhotos.addAll(photos);
                    for (PhotoItem photoItem : photos) {
                        photoItemsManager.addItem(photoItem);
                    }
                }
                photoPickGroup.setPhotoItems(new ArrayList<>(selectedPhotos));
            }

            @Override
            public void onLoadFailed() {
                loadingDialog.dismiss();
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bjv));
                // On failure the view is emptied, but selectedPhotos and the manager keep their
                // items.
                photoPickGroup.setPhotoItems(new ArrayList<>());
            }
        });
    }

    private void handleIntent(Intent intent) {
        // A null argument means read the launch intent, as onCreate does and as a result without
        // data does.
        if (intent == null) {
            intent = getIntent();
        }
        if (intent == null) {
            return;
        }
        // Read before from_type is checked, so they update even for intents that carry no photos.
        selectedBuckets = intent.getStringExtra("selected_buckets");
        selectedBucketPosition = intent.getIntExtra("selected_bucket_position", 0);
        String type = intent.getStringExtra("from_type");
        // No from_type means nothing to load.
        if (TextUtils.isEmpty(type)) {
            return;
        } else if (TextUtils.equals(type, "from_hj_camera")) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
            }
            loadingDialog.setMessage(StringUtils.getString(R.string.bl1));
            loadingDialog.show();
            ArrayList<String> paths = intent.getStringArrayListExtra("pending_publish");
            Message msg = new Message();
            msg.what = MSG_CAMERA_PIC;
            msg.obj = paths;
            handler.sendMessageDelayed(msg, 700);
        } else if (TextUtils.equals(type, "from_album")) {
            ArrayList<PhotoItem> photos = intent.getParcelableArrayListExtra("pending_publish");
            selectedPhotos.clear();
            photoItemsManager.clear();
            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            for (PhotoItem photoItem : selectedPhotos) {
                photoItemsManager.addItem(photoItem);
            }
            photoPickGroup.setPhotoItems(new ArrayList<>(selectedPhotos));
        } else if (TextUtils.equals(type, "from_system_camera")) {
            ArrayList<PhotoItem> photos = intent.getParcelableArrayListExtra("pending_publish");
            if (photos != null) {
                selectedPhotos.addAll(photos);
            }
            for (PhotoItem photoItem : selectedPhotos) {
                photoItemsManager.addItem(photoItem);
            }
            photoPickGroup.setPhotoItems(new ArrayList<>(selectedPhotos));
        }
    }

    private void setCurrentShareAction(ShareAction action) {
        currentShareAction = action;
    }

    /**
     * Each channel action differs only in which imageShareManager call it makes after copyAndShare
     * has set the image info.
     */
    class SinaAction extends ShareAction {
        @Override
        void performShare() {
            imageShareManager.shareToWeibo();
        }
    }

    class QQAction extends ShareAction {
        @Override
        void performShare() {
            imageShareManager.shareToQQ();
        }
    }

    class WXFriendAction extends ShareAction {
        @Override
        void performShare() {
            imageShareManager.shareToWeixin();
        }
    }

    class QQZoneAction extends ShareAction {
        @Override
        void performShare() {
            imageShareManager.shareToQZone();
        }
    }

    /**
     * 分享操作抽象类
     */
    abstract class ShareAction {
        /**
         * 复制并分享
         */
        final void copyAndShare() {
            // Reached from onGetRelatedID when at most one photo is selected, so the first photo
            // is the whole post.
            PhotoItem photoItem = selectedPhotos.get(0);
            if (photoItem == null) return;
            // The copy path arrives through a callback; the share info is set first, then the
            // channel share is started.
            photoItem.getCopyFile(path -> {
                sendShare(contentEditText.getText().toString(), path);
                performShare();
            });
        }

        /**
         * 发送分享
         *
         * @param content 分享内容
         * @param path    图片路径
         */
        protected void sendShare(String content, String path) {
            // 4 is the same from value that buildShareInfo sets for link shares.
            imageShareManager.setImageShareInfo(path, content, 4);
        }

        abstract void performShare();
    }

    /**
     * 删除照片监听器
     */
    @Override
    public void onPhotoRemoved(int position, PhotoItem photoItem) {
        // Keeps both lists in step with the pick group; ArrayList.remove matches by equals, so the
        // same item must be present.
        selectedPhotos.remove(photoItem);
        photoItemsManager.removeItem(photoItem, null);
    }

    /**
     * 上传第一张照片
     */
    public void uploadFirstPhoto(onCompleteListener listener) {
        // Already sent: only run the listener, unless the activity is finishing.
        if (uploadSent) {
            if (!isFinishing()) listener.onComplete();
            return;
        }
        // A copy in progress: this call is dropped together with its listener, and only the
        // listener of the first call runs when the copy arrives.
        if (uploadCopying) return;
        // Only the first photo is sent, whatever the selection size.
        PhotoItem photoItem = selectedPhotos.get(0);
        if (photoItem == null) return;
        final UploadPhotoBean bean = new UploadPhotoBean();
        bean.content = contentEditText.getText().toString();

        // 位置信息
        if (!shareProxy.isOverlayHidden()) {
            // Coordinates are sent only while the location overlay is visible, while isLocationOn
            // reports the setting regardless.
            bean.lat = Location.getLatitude();
            bean.lng = Location.getLongitude();
        }
        bean.isLocationOn = locationEnabled;

        // The copy is fetched asynchronously. uploadSent is set inside the callback, and
        // uploadCopying blocks calls made before it fires.
        uploadCopying = true;
        photoItem.getCopyFile(path -> {
            bean.imagePath = path;
            // Width and height are read from the copied file, so the bean carries the size of the
            // image actually sent.
            BitmapUtilsLite.BitmapWH wh = BitmapUtilsLite.getBitmapWH(bean.imagePath);
            bean.width = wh.width;
            bean.height = wh.height;
            LivingLog.debug("wzt-crop", "upload-image-send, bean:" + bean.toString());
            Intent intent = new Intent("com.bralefen.broadcast.send.image");
            intent.putExtra("send_image_bean", bean);
            // LocalBroadcastManager delivers this only to receivers registered in the same app
            // process.
            LocalBroadcastManager.getInstance(NinePhotosPublishActivity.this).sendBroadcast(intent);
            // Set before the listener runs, so a re-entrant call from the listener through
            // onBackPressed takes the already-sent branch.
            uploadSent = true;
            listener.onComplete();
        });
    }

    public static Uri createImageUri(Context context) {
        // Inserts an empty row into the external image collection and returns its Uri;
        // ContentResolver.insert returns null if the insert fails.
        ContentValues values = new ContentValues();
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Run by uploadFirstPhoto after the broadcast, or at once if the photo was already sent.
     */
    interface onCompleteListener {
        void onComplete();
    }

    /* ───────────────────── 分享代理类 ───────────────────── */

    private class ShareProxy implements PictureUploadManager.OnGetRelatedID,
            PictureCompressListener {
        /**
         * Set once the upload returns a related ID; from then on back, resume and publish all lead
         * to the exit.
         */
        boolean uploadStarted = false;
        /**
         * Chosen by onPublishClicked: true when a channel action was selected at publish time.
         */
        boolean shareAfterUpload = false;
        /**
         * True while the location text and hideable view are gone; uploads then omit the location
         * text and coordinates.
         */
        private boolean overlayHidden = false;
        /**
         * Set when no location name exists and never cleared here, so showOverlay stays blocked
         * for the rest of the screen's life.
         */
        private boolean overlayLocked = false;
        /**
         * True from startUpload until onGetRelatedID, and blocks back meanwhile.
         */
        private boolean uploadPending;
        /**
         * Kept so releaseResources can detach its listener.
         */
        private ShareOperation shareOperation;

        void toggleQzone() {
            // Tapping the selected channel clears it; tapping another clears every flag and
            // selects that one, so at most one flag is true. The other four toggles work the same
            // way.
            if (qzoneSelected) {
                clearShareSelections();
                setCurrentShareAction(null);
                return;
            }

            clearShareSelections();
            qzoneSelected = true;
            setCurrentShareAction(new QQZoneAction());
        }

        boolean isUploadPending() {
            return uploadPending;
        }

        void toggleQq() {
            if (qqSelected) {
                clearShareSelections();
                setCurrentShareAction(null);
                return;
            }

            clearShareSelections();
            qqSelected = true;
            setCurrentShareAction(new QQAction());
        }

        public ShareManager.ShareChannel currentChannel() {
            // Returns the channel of the set flag, or null when none is set, which sends
            // shareToChannel to the exit path.
            if (wxCircleSelected) {
                return ShareManager.ShareChannel.WEIXIN_CIRCLE;
            }
            if (sinaSelected) {
                return ShareManager.ShareChannel.WEIBO;
            }
            if (qqSelected) {
                return ShareManager.ShareChannel.QQ;
            }
            if (wxFriendSelected) {
                return ShareManager.ShareChannel.WEIXIN;
            }
            if (qzoneSelected) {
                return ShareManager.ShareChannel.QZONE;
            }
            return null;
        }

        public void hideOverlay() {
            // The overlayHidden flag is what makes later uploads and the first-photo bean drop
            // location.
            locationText.setVisibility(View.GONE);
            hideableView.setVisibility(View.GONE);
            overlayHidden = true;
        }

        void toggleSina() {
            if (sinaSelected) {
                clearShareSelections();
                setCurrentShareAction(null);
                return;
            }

            clearShareSelections();
            sinaSelected = true;
            setCurrentShareAction(new SinaAction());
        }

        void toggleWxFriend() {
            if (wxFriendSelected) {
                clearShareSelections();
                setCurrentShareAction(null);
                return;
            }

            clearShareSelections();
            wxFriendSelected = true;
            setCurrentShareAction(new WXFriendAction());
        }

        /**
         * 恢复之前选择的分享渠道
         */
        void restorePreviousChannel() {
            // The default 0 makes a first run start with WXCircleAction selected; -1, written when
            // the last publish had no channel, matches no case and leaves all flags false.
            int previousChannel = PreferenceManagerLite.getInt("previous_selected_channel", 0);
            switch (previousChannel) {
                case 0:
                    wxCircleSelected = true;
                    setCurrentShareAction(new WXCircleAction());
                    break;
                case 1:
                    wxFriendSelected = true;
                    setCurrentShareAction(new WXFriendAction());
                    break;
                case 2:
                    sinaSelected = true;
                    setCurrentShareAction(new SinaAction());
                    break;
                case 3:
                    qqSelected = true;
                    setCurrentShareAction(new QQAction());
                    break;
                case 4:
                    qzoneSelected = true;
                    setCurrentShareAction(new QQZoneAction());
                    break;
            }
            refreshShareViews();
        }

        void toggleWxCircle() {
            if (wxCircleSelected) {
                clearShareSelections();
                setCurrentShareAction(null);
                return;
            }

            clearShareSelections();
            wxCircleSelected = true;
            setCurrentShareAction(new WXCircleAction());
        }

        public void shareToChannel(String releateId, String path) {
            // With no channel, fall back to the exit path; otherwise start a link share whose
            // outcome returns through createShareFinishListener.
            if (currentChannel() == null) {
                onBackPressed();
                return;
            }
            ShareInfo shareInfo = buildShareInfo(releateId, path);

            // A new ShareOperation per share; the field is kept only so releaseResources can reach
            // it.
            shareOperation = new ShareOperation();
            shareOperation.setShareListener(shareProxy.createShareFinishListener());
            shareOperation.setShareInfo(shareInfo);
            shareOperation.doSocialShare(NinePhotosPublishActivity.this, true, false);
        }

        /**
         * 构建分享信息
         */
        @NonNull
        private ShareInfo buildShareInfo(String releateId, String path) {
            // The uid is passed twice to buildShareUrl with the related ID; title stays empty and
            // both content and desc carry the typed text.
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.isMe = true;
            shareInfo.nickName = UserUtils.getUserBean().nickname;
            shareInfo.content = contentEditText.getText().toString();
            String uid = UserUtils.getUserBean().uid;
            String url = ShareContentBuilder.buildShareUrl(releateId, uid, uid);

            shareInfo.author = uid;
            shareInfo.releateId = releateId;
            shareInfo.url = url;
            shareInfo.title = "";
            shareInfo.desc = contentEditText.getText().toString();
            shareInfo.imageUrl = path;
            shareInfo.from = 4;
            shareInfo.channel = shareProxy.currentChannel();
            return shareInfo;
        }

        boolean isOverlayHidden() {
            return overlayHidden;
        }

        public void showOverlay() {
            // Locked after updateLocationText found no location name; the overlay then stays
            // hidden and a toast explains why.
            if (overlayLocked) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bjj));
                return;
            }
            locationText.setVisibility(View.VISIBLE);
            hideableView.setVisibility(View.VISIBLE);
            overlayHidden = false;
        }

        /**
         * 保存当前选择的分享渠道
         */
        public void savePreviousChannel() {
            // Numbers match restorePreviousChannel's cases, e.g. a QQAction selection stores 3 and
            // the next screen restores it; -1 means no channel, so the next run starts with none.
            if (wxCircleSelected) {
                PreferenceManagerLite.putInt("previous_selected_channel", 0);
            } else if (wxFriendSelected) {
                PreferenceManagerLite.putInt("previous_selected_channel", 1);
            } else if (sinaSelected) {
                PreferenceManagerLite.putInt("previous_selected_channel", 2);
            } else if (qqSelected) {
                PreferenceManagerLite.putInt("previous_selected_channel", 3);
            } else if (qzoneSelected) {
                PreferenceManagerLite.putInt("previous_selected_channel", 4);
            } else {
                PreferenceManagerLite.putInt("previous_selected_channel", -1);
            }
        }

        /**
         * 创建分享完成监听器
         */
        ShareListener createShareFinishListener() {
            // Success, error and cancel end the same way: hide the loader on the main thread, then
            // after 300 ms send the first photo and leave through onBackPressed.
            return new ShareListener() {

                @WorkerThread
                private void finishShare() {
                    // The callbacks may come off the main thread, so view work is posted to it.
                    ThreadUtils.postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            loadingView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-checked because the activity may have finished during the
                                    // 300 ms delay.
                                    if (destroyed || isFinishing()) return;
                                    uploadFirstPhoto(() -> onBackPressed());
                                }
                            }, 300);
                        }
                    });
                }


                @Override
                public void onSuccess(Object o, ShareManager.ShareChannel shareChannel) {
                    finishShare();
                }

                @Override
                public void onError(String s, String s2) {
                    finishShare();
                }

                @Override
                public void onCancel() {
                    finishShare();
                }
            };
        }

        /**
         * 获取位置文本
         */
        private String getLocationText() {
            return overlayHidden ? "" : locationText.getText().toString();
        }

        @Override
        public void onGetRelatedID(String relateId, String path) {
            // Cleared first so back works again whatever the outcome.
            uploadPending = false;
            // No related ID means the upload failed: restore the form so the user can retry;
            // uploadStarted stays false, so startUpload runs again on the next publish.
            if (TextUtils.isEmpty(relateId)) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bpv));
                loadingView.setVisibility(View.GONE);
                enableTouchGroups();
                return;
            }
            loadingView.setLoadingText(StringUtils.getString(R.string.bvi));
            loadingView.startLoading();
            uploadStarted = true;
            BralefenCameraPluginUtilLite.loadPlugin(getApplicationContext());

            // 存储分享渠道
            shareProxy.savePreviousChannel();
            if (shareAfterUpload) {
                // Several photos are shared as a link to the post, a single photo as the image
                // itself; e.g. 3 photos go to shareToChannel, 1 photo goes to copyAndShare.
                if (selectedPhotos.size() > 1) {
                    shareToChannel(relateId, path);
                } else {
                    currentShareAction.copyAndShare();
                }
            } else {
                // No share: after 400 ms MSG_OPEN_ACTIVITY sends the first photo and exits.
                handler.sendEmptyMessageDelayed(MSG_OPEN_ACTIVITY, 400);
            }
        }

        /**
         * 创建返回监听器（分享后）
         */
        ShareListener createBackListener() {
            // Used for single-image shares; every outcome waits 500 ms and then runs
            // onBackPressed, which sends the first photo and finishes, because copyAndShare never
            // sets uploadSent.
            return new ShareListener() {
                public void backAfterShare() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            onBackPressed();
                        }
                    }, 500L);
                }

                @Override
                public void onSuccess(Object o, ShareManager.ShareChannel shareChannel) {
                    backAfterShare();
                }

                @Override
                public void onError(String s, String s2) {
                    backAfterShare();
                }

                @Override
                public void onCancel() {
                    backAfterShare();
                }
            };
        }

        private void startUpload(boolean shouldShare) {
            // A second publish after success doesn't upload again; it toasts and takes the exit
            // path.
            if (uploadStarted) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bvi));
                onBackPressed();
                return;
            }
            shareAfterUpload = shouldShare;
            // Pending blocks back, and the touch groups are disabled so the form can't change
            // during compression and upload.
            setUploadPending(true);
            disableTouchGroups();
            loadingView.setVisibility(View.VISIBLE);
            // Compresses the manager's items rather than selectedPhotos; onCompressed continues
            // the chain.
            PictureUtils.compressPictures(photoItemsManager.getItems(), shareProxy);
        }


        void lockOverlay() {
            overlayLocked = true;
        }

        void setUploadPending(boolean pending) {
            uploadPending = pending;
        }

        @Override
        public void onCompressed(List<PhotoItem> results) {
            // Compression may finish after the user left; the upload is skipped then.
            if (isFinishing() || destroyed) return;
            // The upload reports back through onGetRelatedID on this same proxy.
            PictureUploadManager.upload(results, contentEditText.getText().toString(),
                    getLocationText(), this);
        }

        /**
         * 禁用触摸组
         */
        private void disableTouchGroups() {
            contentTouchGroup.setDispatchTouchEvent(false);
            footerTouchGroup.setDispatchTouchEvent(false);
        }

        /**
         * 启用触摸组
         */
        private void enableTouchGroups() {
            contentTouchGroup.setDispatchTouchEvent(true);
            footerTouchGroup.setDispatchTouchEvent(true);
        }

        /**
         * 清除分享选择
         */
        private void clearShareSelections() {
            // Also nulls currentShareAction; when a toggle selects a channel it sets the new
            // action right after this.
            qzoneSelected = false;
            sinaSelected = false;
            qqSelected = false;
            wxFriendSelected = false;
            wxCircleSelected = false;
            currentShareAction = null;
        }
    }

    /**
     * 微信朋友圈分享
     */
    class WXCircleAction extends ShareAction {
        /**
         * restorePreviousChannel selects this action by default on a first run.
         */
        @Override
        void performShare() {
            imageShareManager.shareToWeixinCircle();
        }
    }
}
