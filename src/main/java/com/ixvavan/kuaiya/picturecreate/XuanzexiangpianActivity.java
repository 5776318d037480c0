/*
 * Lets the user pick photos from a device album, or one video, and pass them on to publishing,
 * preview or video editing. onCreate calls initData, which reads the launch extras, builds the top
 * bar, buttons and grid, and asks PhotoBucketManager to load albums. The PhotoBucketStateNotifier
 * inner class receives the loaded albums and shows a default one. It also starts the preview,
 * album-list and publish screens and handles their results. Selection state lives in the
 * PhotoSelectManager singleton, so the activity clears it itself whenever it hands the selection
 * on. A broadcast receiver closes this screen once a publish has started elsewhere.
 */
package com.ixvavan.kuaiya.picturecreate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.dynamicpublish.DynamicPublishActivity;
import com.bralefen.dynamicpublish.PublishConstants;
import com.bralefen.effvideo.manager.ToffeePluginUtil;
import com.bralefen.env.AppEnvLite;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.picturecreate.PhotoStateConfig;
import com.bralefen.picturecreate.manager.PhotoBucket;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.manager.PhotoPickAdapter;
import com.bralefen.picturecreate.util.FuckTransactionTooLargeExceptionUtils;
import com.bralefen.picturecreate.util.PhotoBucketManager;
import com.bralefen.picturecreate.view.ViewClickListener;
import com.bralefen.plugin.BralefenCameraPluginUtilLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.ixvavan.kuaiya.effvideo.LocalVideoLowActivity;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/localvideo/PhotoPickActivity")
public class XuanzexiangpianActivity extends BaseActivity implements View.OnClickListener,
        PhotoStateConfig {
    private TopBarView topBar;
    private RecyclerView photoRecyclerView;
    private PhotoPickAdapter photoAdapter;
    private TextView publishTextView;
    private TextView selectedCountView;
    private TextView previewTextView;
    /**
     * Created in initViews and used as the album-loading listener, so it must exist before
     * initData calls loadBuckets.
     */
    private PhotoBucketStateNotifier bucketStateNotifier;
    private LoadingDialog loadingDialog;
    /**
     * True when the caller wants publish and preview results started as new activities; false
     * means they are returned through setResult.
     */
    private boolean fromPlugin = false;
    /**
     * Read from the launch intent and only forwarded to the preview screen opened by
     * openPreviewAt.
     */
    private int comeFrom = 0;
    /**
     * When true, pressing back with an empty selection shows a toast and keeps the screen open.
     */
    boolean hasBackPressLimit = true;
    /**
     * Forwarded unchanged to the video clip, video publish, preview and publish screens.
     */
    private boolean goFocus = true;


    /**
     * Comes from getInstance, so the selection outlives this activity unless clearSelection is
     * called, as it is on publish and on a successful preview.
     */
    private final PhotoSelectManager selectManager = PhotoSelectManager.getInstance();

    /**
     * False only when the launch type is "INTENT_SHOW_VIDEO"; initData sets it before initViews
     * reads it.
     */
    private boolean showImages = true;
    //最多可选择的张数
    private int limitPhotoNum = 9;

    // 禁止多次点击发布
    private boolean publishing = false;
    // 禁止多次启动预览
    private boolean previewPending = false;
    private ArrayList<String> labels;


    /**
     * Routes grid taps to three actions: opening a video for clipping, previewing an item, and
     * toggling a photo's selection.
     */
    private ViewClickListener itemClickListener = new ViewClickListener() {
        @Override
        public void onItemClick(View view, final PhotoItem item) {
            if (item == null) {
                return;
            }
            // A video can only be clipped while no photo is selected; otherwise a toast is shown
            // and nothing opens.
            if (selectManager.getSelectedCount() > 0) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bje));
                return;
            }
            // Remembered so that the 20001 result can read the video's duration after the clip
            // screen returns.
            selectedVideoItem = item;
            // The item is first copied to a file, and the clip screen is started from the callback
            // with that path. Its result comes back with request code 20001.
            item.getCopyFile(copyFilePath -> ToffeePluginUtil.startVideoClip(XuanzexiangpianActivity.this,
                    copyFilePath, item.duration, 20001, goFocus, labels));
        }

        @Override
        public void onPreviewClick(View view, PhotoItem item) {
            if (item == null) {
                return;
            }
            bucketStateNotifier.openPreviewAt(item);
        }

        @Override
        public void onSelectClick(View view, final PhotoItem item) {
            if (view == null || item == null) {
                return;
            }
            TextView selectIndicatorView = (TextView) view;
            // The tapped indicator view is updated at once, while other cells are only updated by
            // the adapter refresh on the unselect path.
            if (selectManager.isSelected(item)) {
                // 已选,点击后取消
                selectIndicatorView.setText("");
                selectIndicatorView.setBackgroundResource(R.drawable.bnq);
                // The callback runs for an item whose selection index moved down. It only acts
                // when that item belongs to the album now shown, judged by the first shown photo's
                // bucketID, and its position is -1. In that case it copies the position from the
                // equal item in the shown list.
                selectManager.unselect(item, new PhotoSelectManager.OnPhotoItemSelectedIndexDecrease() {
                    @Override
                    public void onIndexDecrease(PhotoItem decreasedPhotoItem) {
                        List<PhotoItem> photos = photoAdapter.getPhotos();
                        PhotoItem front = null;
                        if (!photos.isEmpty()) {
                            front = photos.get(0);
                        }
                        if (front == null) {
                            return;
                        }

                        // 保证两者处于同一个相册中
                        if (!front.bucketID.equals(decreasedPhotoItem.bucketID)) {
                            return;
                        }
                        if (decreasedPhotoItem.getPosition() != -1) {
                            return;
                        }
                        for (PhotoItem photoItem : photos) {
                            if (photoItem.equals(decreasedPhotoItem)) {
                                decreasedPhotoItem.setPosition(photoItem.getPosition());
                                break;
                            }
                        }
                    }
                });
                photoAdapter.refresh();
                bucketStateNotifier.refreshSelectionUi();
                // Updated after each change because the selectable type depends on whether the
                // count is zero.
                updateShowMode();
            } else {
                // 点击后选择
                if (selectManager.getSelectedCount() >= limitPhotoNum) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bji, limitPhotoNum));
                    return;
                }
                // select returns the item's order in the selection, which the indicator shows as
                // its label.
                int index = selectManager.select(item);
                selectIndicatorView.setText(String.valueOf(index));
                selectIndicatorView.setBackgroundResource(R.drawable.bnp);
                bucketStateNotifier.refreshSelectionUi();
                updateShowMode();
            }
        }
    };
    private PhotoItem selectedVideoItem = null;

    /**
     * With any photo selected, the adapter gets "INTENT_SHOW_PIC" as both its selectable and show
     * type; with none, it gets "INTENT_SHOW_BOTH". This keeps a video from being mixed into a
     * photo selection.
     */
    private void updateShowMode() {
        final PhotoPickAdapter adapter = photoAdapter;
        final PhotoSelectManager manager = selectManager;
        if (adapter == null) {
            return;
        }
        if (manager == null) {
            return;
        }
        String showType;
        if (manager.getSelectedCount() > 0) {
            showType = "INTENT_SHOW_PIC";
        } else {
            showType = "INTENT_SHOW_BOTH";
        }
        adapter.setSelectableType(showType);
        adapter.setShowType(showType);
    }

    /**
     * Wires the top bar's buttons to onClick. Tapping the title or the album arrow opens the album
     * list.
     */
    private void initTopBar() {
        topBar = (TopBarView) findViewById(R.id.d5m);
        topBar.leftButton.setOnClickListener(this);
        ViewUtils.setPadding(topBar.titleView, 0, topBar.getPaddingTop(), 0, topBar.getPaddingBottom());
        topBar.titleView.setText(StringUtils.getString(R.string.bjd, new Object[0]));
        topBar.titleView.setOnClickListener(this);
        TextView situationStatusLiveBegin = topBar.findViewById(R.id.d5w);
        situationStatusLiveBegin.setVisibility(View.GONE);
        View goOptionalBack = topBar.findViewById(R.id.rl);
        goOptionalBack.setVisibility(View.VISIBLE);
        goOptionalBack.setOnClickListener(this);
        View optionalButton = topBar.findViewById(R.id.d5q);
        if (optionalButton != null) {
            optionalButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All request codes (1, 2 and 20001) are handled by the notifier.
        bucketStateNotifier.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * With a non-empty selection, back publishes it through openPublish, which finishes this
     * activity. When the back limit is off and nothing is selected, openPublish returns at once
     * and the screen simply closes.
     */
    @Override
    public void onBackPressed() {
        if (SelectedPhotoItemsManager.isActive()) {
            selectManager.clearSelection();
        } else {
            // 未选择时弹出提示
            if (hasBackPressLimit && selectManager.isSelectionEmpty()) {
                ToastUtils.showToast(this, getResources().getString(R.string.ev));
                return;
            } else {
                bucketStateNotifier.openPublish();
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a1m:// 导入按钮
            case R.id.a1n:// 数目
                // Once openPublish has set publishing, repeated taps are ignored; the flag is not
                // reset, since publishing finishes this activity.
                if (publishing) {
                    return;
                }
                bucketStateNotifier.openPublish(); // goto 动态发布 activity
                break;
            case R.id.c7d:// 预览按钮
                if (previewPending) {
                    return;
                }
                if (selectManager.isSelectionEmpty()) {
                    return;
                }
                // Reset to false only when a result with request code 2 arrives, so further
                // preview taps are ignored until then.
                previewPending = true;// 锁定状态
                bucketStateNotifier.openPreview();

                break;
            case R.id.rl:
                bucketStateNotifier.openBucketSelection();
                break;
            case R.id.d5q:
            case R.id.d5r:
                bucketStateNotifier.openBucketSelection(); // goto bucket activity
                break;
            case R.id.d5t: {
                onBackPressed();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "uploading_exit_click");
                break;
            }
        }
    }

    /**
     * Listens for the publish-start action. On it, the receiver finishes this screen, sends the
     * LocalVideoLowActivity finish broadcast and notifies the camera plugin util.
     */
    private BroadcastReceiver publishStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), "com.bralefen.video.publish_start")) {
                finish();
                LocalVideoLowActivity.sendFinishBroadcast(XuanzexiangpianActivity.this);
                BralefenCameraPluginUtilLite.onPublishStart(getApplicationContext());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dq);

        IntentFilter intentFilter = new IntentFilter("com.bralefen.video.publish_start");
        // Registered before initData and unregistered in onDestroy, so the receiver stays active
        // for the whole life of the activity.
        registerReceiver(publishStartReceiver, intentFilter);
        initData();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing stops it outliving its window when albums
        // never finished loading.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (publishStartReceiver != null) {
            unregisterReceiver(publishStartReceiver);
        }
    }

    private void initRecyclerView() {
        photoRecyclerView = (RecyclerView) findViewById(R.id.ccm);
        // Four columns. Because GridLayoutManager extends LinearLayoutManager, the cast in
        // openPublish that finds the first visible item works.
        photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        photoRecyclerView.setHasFixedSize(true);

        photoAdapter = new PhotoPickAdapter(this, photoRecyclerView);
        // Called before the listener and data are set, so the adapter starts in the right
        // selectable mode for any preselected items.
        updateShowMode();
        photoAdapter.setViewClickListener(itemClickListener);
        photoRecyclerView.setAdapter(photoAdapter);
        photoRecyclerView.addItemDecoration(new InternalDivider());
        // Prefetch is off and the view cache size is zero, so cells are rebound from the adapter
        // instead of reused from cache.
        photoRecyclerView.getLayoutManager().setItemPrefetchEnabled(false);
        photoRecyclerView.setItemViewCacheSize(0);
    }


    /**
     * Depends on topBar from initTopBar. It creates the notifier bound to the title view, which
     * later shows the current album name.
     */
    private void initViews() {
        // 操作按钮初始化
        publishTextView = (TextView) findViewById(R.id.a1m);
        publishTextView.setVisibility(View.VISIBLE);
        publishTextView.setOnClickListener(this);
        View goOptionalBack = topBar.findViewById(R.id.rl);
        goOptionalBack.setVisibility(View.VISIBLE);
        goOptionalBack.setOnClickListener(this);
        selectedCountView = (TextView) findViewById(R.id.a1n);
        selectedCountView.setOnClickListener(this);
        previewTextView = (TextView) findViewById(R.id.c7d);
        previewTextView.setOnClickListener(this);

        bucketStateNotifier = new PhotoBucketStateNotifier(topBar.titleView);

        // Hides the view with id kf when only videos are shown.
        if (!showImages) {
            findViewById(R.id.kf).setVisibility(View.GONE);
        }
    }

    /**
     * Extras are read first, because showImages and the limit must be set before the views and
     * adapter are built. The notifier created in initViews must exist before loadBuckets gets it
     * as its listener. The loading dialog shown at the end is dismissed in onBucketsLoaded.
     */
    private void initData() {
        String sinceShowType = "INTENT_SHOW_BOTH";
        Intent intent = getIntent();
        if (intent != null) {
            //可以配置展示图片，还是只展示视频，还是展示二者
            if (intent.hasExtra("INTENT_TYPE_SHOW")) {
                sinceShowType = intent.getStringExtra("INTENT_TYPE_SHOW");
            }
            comeFrom = intent.getIntExtra("INTENT_TYPE_COMEFROM", 0);
            //外界传入的已选图片
            ArrayList<PhotoItem> selectArrayList = intent.getParcelableArrayListExtra("INTENT_SELECTPHOTO");
            if (selectArrayList != null) {
                selectManager.addSelectedItems(selectArrayList);
            }
            //未选择时返回是否需要提示
            hasBackPressLimit = intent.getBooleanExtra("INTENT_IS_HAS_BACKPRESS_LIMITE", true);

            if(intent.hasExtra("labels")){
                labels = intent.getStringArrayListExtra("labels");
            }

        }
        if (getIntent().hasExtra("INTENT_LIMIT_PHOTO_NUM")) {
            int tmpPhotoNum = getIntent().getIntExtra("INTENT_LIMIT_PHOTO_NUM", 9);
            if (tmpPhotoNum > 0) {
                limitPhotoNum = tmpPhotoNum;
            }
        }
        if (getIntent().hasExtra("from_plugin")) {
            fromPlugin = getIntent().getBooleanExtra("from_plugin", false);
        }

        if (getIntent().hasExtra("go_focus")) {
            goFocus = getIntent().getBooleanExtra("go_focus", true);
        }

        if (TextUtils.equals(sinceShowType, "INTENT_SHOW_PIC")) {
            showImages = true;
        } else if (TextUtils.equals(sinceShowType, "INTENT_SHOW_VIDEO")) {
            showImages = false;
        } else {// INTENT_SHOW_BOTH
            showImages = true;
        }
        initTopBar();
        initViews();
        initRecyclerView();
        PhotoBucketManager.getInstance().loadBuckets(sinceShowType, bucketStateNotifier);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(StringUtils.getString(R.string.a4q));
        loadingDialog.show();
    }

    /**
     * Plain launch with request code 10001 and limit -1, which keeps the default limit of 9.
     */
    public static void launch(Activity activity, String showType, String selectedBuckets, int bucketPosition,
                              boolean fromPlugin, ArrayList<PhotoItem> pendingPublishImages) {
        launchForResult(activity, -1, 10001, showType, selectedBuckets, bucketPosition, fromPlugin, pendingPublishImages);
    }

    public static void launchForResult(final Activity activity, final int limitPhotoNum, final int requestCode, final String showType, final String selectedBuckets, final int bucketPosition,
                              final boolean fromPlugin, final ArrayList<PhotoItem> pendingPublishImages) {
        // The activity is only started when the permission request succeeds; on failure nothing
        // happens.
        new PermissionManager()
                .requestPermission(activity, new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent(activity, XuanzexiangpianActivity.class);
                        intent.putExtra("INTENT_TYPE_SHOW", showType);
                        // Album id and scroll position are read in onBucketsLoaded once albums
                        // exist, and are not read in initData.
                        intent.putExtra("selected_buckets", selectedBuckets);
                        intent.putExtra("selected_bucket_position", bucketPosition);
                        intent.putExtra("from_plugin", fromPlugin);
                        intent.putExtra("INTENT_LIMIT_PHOTO_NUM", limitPhotoNum);
                        intent.putParcelableArrayListExtra("pending_publish", pendingPublishImages);
                        activity.startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public void onFail() {

                    }
                });
    }

    /**
     * 列表项四周的间距
     */
    private static class InternalDivider extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, child, parent, state);
            int density = DisplayUtils.dpToPx(2f);
            outRect.left = density;
            outRect.top = density;
            outRect.right = density;
            outRect.bottom = density;
        }
    }


    /**
     * Receives the album list from PhotoBucketManager and keeps it for the album-list screen. It
     * also builds every outgoing intent and turns results back into UI changes.
     */
    private class PhotoBucketStateNotifier implements PhotoBucketManager.CompleteListener {

        private final TextView bucketNameView;

        private String selectedBucketId;
        private List<PhotoBucket> buckets;

        PhotoBucketStateNotifier(TextView bucketNameView) {
            this.bucketNameView = bucketNameView;
        }

        /**
         * Sends the selection, the album id and the first visible grid position onward. It starts
         * the publish activity directly when fromPlugin is true, and otherwise returns the intent
         * as this activity's result. The extras are written before the selection is cleared and
         * the activity finishes.
         */
        private void openPublish() {
            if (selectManager.isSelectionEmpty()) {
                return;
            }
            publishing = true;

            Intent intent = new Intent(XuanzexiangpianActivity.this, DynamicPublishActivity.class);
            ArrayList<PhotoItem> photoList = selectManager.getSelectedItems();
            intent.putParcelableArrayListExtra("pending_publish", photoList);
            List<PhotoItem> buckets = photoAdapter.getPhotos();
            // The bucket id is taken from the first photo currently shown, and is left unset when
            // no photo is shown.
            String cameraBucket = buckets.isEmpty() ? null : buckets.get(0).bucketID;
            intent.putExtra("selected_buckets", cameraBucket);
            int position = ((LinearLayoutManager) photoRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            intent.putExtra("selected_bucket_position", position);
            intent.putExtra("publish_type", 2);
            intent.putExtra("go_focus", goFocus);
            intent.putExtra("from_type", "from_album");
            if (fromPlugin) {
                startActivity(intent);
            } else {
                setResult(RESULT_OK, intent);
            }
            selectManager.clearSelection();
            finish();
        }

        /**
         * Opens the preview on the whole current selection with request code 2. Its result is
         * handled in handleActivityResult.
         */
        private void openPreview() {
            if (selectManager.isSelectionEmpty()) {
                return;
            }
            Intent intent = new Intent(XuanzexiangpianActivity.this, PhotoPreViewActivity.class);
            intent.putExtra("go_focus", goFocus);
            //预览界面需要限制最多可选张数
            intent.putExtra("INTENT_LIMIT_PHOTO_NUM", limitPhotoNum);
            selectManager.putSelectionExtras(intent);
            startActivityForResult(intent, 2);
        }

        /**
         * Greys out preview and publish and hides the count when nothing is selected; otherwise it
         * shows the count, for example "3" after three selections.
         */
        void refreshSelectionUi() {
            if (selectManager.isSelectionEmpty()) {
                selectedCountView.setText("");
                selectedCountView.setVisibility(View.INVISIBLE);
                previewTextView.setTextColor(Color.GRAY);
                publishTextView.setTextColor(Color.GRAY);
            } else {
                publishTextView.setTextColor(getResources().getColor(R.color.p9));
                previewTextView.setTextColor(getResources().getColor(R.color.x8));
                selectedCountView.setVisibility(View.VISIBLE);
                selectedCountView.setText(String.valueOf(selectManager.getSelectedCount()));
            }
        }

        @Override
        public void onBucketsLoaded(@NonNull List<PhotoBucket> buckets) {
            // The load can finish after the activity is gone, so the callback does nothing when
            // the activity is destroyed or finishing.
            if (XuanzexiangpianActivity.this.destroyed || isFinishing()) {
                return;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            this.buckets = buckets;

            // On an empty list a toast is shown, and buckets stays empty, so openBucketSelection
            // does nothing afterwards.
            if (buckets == null || buckets.isEmpty()) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bjm));
                return;
            }

            // The manager is given the albums before preselected items are added and before
            // getBucket is used to look one up by id.
            selectManager.setBuckets(buckets);
            String _selectedBuckets = "";
            int _selectedBucketPosition = 0;
            if (getIntent() != null) {
                if (getIntent().hasExtra("canshow_camera")) {
                    boolean canShowCamera = getIntent().getBooleanExtra("canshow_camera",
                            true);
                    PublishConstants.setCanShowCamera(canShowCamera);
                }
                Intent intent = getIntent();
                _selectedBuckets = intent.getStringExtra("selected_buckets");
                _selectedBucketPosition = intent.getIntExtra("selected_bucket_position", 0);
                ArrayList<PhotoItem> obj = intent.getParcelableArrayListExtra("pending_publish");
                //外界传入的已选数据
                if (obj != null && obj.size() != 0) {
                    selectManager.addSelectedItems(obj);
                }
            }
            // With no album id passed, the first album named "相机" (case-insensitive) is shown, or
            // the first album when none matches.
            if (TextUtils.isEmpty(_selectedBuckets)) {
                boolean isFound = false;
                for (PhotoBucket bucketItem : buckets) {
                    if ("相机".equalsIgnoreCase(bucketItem.name)) {
                        showBucketById(bucketItem);
                        isFound = true;
                        break;
                    }
                }
                if (!isFound) {
                    // not to find camera default use first.
                    showBucketById(buckets.get(0));
                }
            } else {
                showBucketById(selectManager.getBucket(_selectedBuckets));
            }
            // Clamped to the item count, so a saved position of 50 in a 30-item album scrolls to
            // 30.
            photoRecyclerView.scrollToPosition(Math.min(_selectedBucketPosition, photoAdapter.getItemCount()));
            bucketStateNotifier.refreshSelectionUi();
        }

        private void showBucketItems(PhotoBucket bucketItem) {
            if (bucketItem != null) {
                photoAdapter.setPhotos(bucketItem.getPhotoList());
                bucketNameView.setText(bucketItem.name);
            }
        }

        private void showBucketById(PhotoBucket bucket) {
            if (bucket != null) {
                photoAdapter.setPhotos(bucket.photos);
                bucketNameView.setText(bucket.name);
            }
        }

        /**
         * Builds one display item per album, using each album's first photo as its cover, so every
         * album here needs at least one photo. The list is handed over through putData rather than
         * the intent, and the screen opens with request code 1 and no transition animation.
         */
        void openBucketSelection() {
            if (buckets == null || buckets.isEmpty()) {
                return;
            }
            List<PhotoBucketSelectionActivity.DisplayItem> items = new ArrayList<PhotoBucketSelectionActivity.DisplayItem>();
            for (PhotoBucket bucketItem : this.buckets) {
                items.add(new PhotoBucketSelectionActivity.DisplayItem(bucketItem.id, bucketItem.getPhotoList().size(), bucketItem.name, bucketItem.getPhotoList().get(0).imageUri));
            }
            Intent intent = new Intent(XuanzexiangpianActivity.this, PhotoBucketSelectionActivity.class);
            FuckTransactionTooLargeExceptionUtils.putData("buckets", items);
            XuanzexiangpianActivity.this.startActivityForResult(intent, 1);
            overridePendingTransition(0, 0);
        }

        /**
         * Every result without data is ignored, including cancelled ones, before any request code
         * is checked.
         */
        void handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (data == null) {
                return;
            }
            switch (requestCode) {
                case 1:
                    // Code 1 means the album list returned an album id; the manager's album with
                    // that id is shown.
                    selectedBucketId = data.getStringExtra("selected_buckets");
                    PhotoBucket tmpBucket = selectManager.getBucket(selectedBucketId);
                    showBucketItems(tmpBucket);
                    break;
                case 2:
                    previewPending = false;// 解锁状态
                    // RESULT_OK from the preview means the user confirmed. The result is forwarded
                    // the same way as in openPublish, and the selection is cleared.
                    if (resultCode == RESULT_OK) {
                        if (fromPlugin) {
                            startActivity(data);
                        } else {
                            setResult(RESULT_OK, data);
                        }
                        finish();
                        selectManager.clearSelection();
                    } else {// 预览页面返回
                        data.getParcelableArrayListExtra("modified_list");
                        // Any other result from the preview may come with changed selections, so
                        // the grid, counters and selectable type are refreshed.
                        photoAdapter.refresh();
                        bucketStateNotifier.refreshSelectionUi();
                        updateShowMode();
                    }
                    break;
                case 20001:
                    if (selectedVideoItem == null) {
                        return;
                    }
                    // Code 20001 is the video clip result. The duration comes from the tapped item
                    // stored in selectedVideoItem, not from the result.
                    if (resultCode == RESULT_CANCELED) {
                        return;
                    }
                    final String videoPath = data.getStringExtra("video_path");
                    final String videoCover = data.getStringExtra("video_cover");
                    final long videoDuration = selectedVideoItem.duration;
                    onVideoRecorded(videoPath, videoCover, videoDuration);
                    break;
            }
        }

        /**
         * Starts video publishing with the clipped file when a path came back; an empty path stops
         * it.
         */
        private void onVideoRecorded(String filePath, String filePicturePath, long duration) {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }

            ToffeePluginUtil.startVideoPublish(XuanzexiangpianActivity.this, filePath, goFocus, labels);
        }

        /**
         * 打开预览
         */
        private void openPreviewAt(PhotoItem item) {
            Intent intent = new Intent(XuanzexiangpianActivity.this, PhotoPreViewActivity.class);
            //预览界面需要限制最多可选张数
            intent.putExtra("INTENT_LIMIT_PHOTO_NUM", limitPhotoNum);
            selectManager.putPreviewExtras(intent, item);
            intent.putExtra("INTENT_TYPE_COMEFROM", comeFrom);
            intent.putExtra("go_focus", goFocus);
            startActivityForResult(intent, 2);
        }
    }


}
