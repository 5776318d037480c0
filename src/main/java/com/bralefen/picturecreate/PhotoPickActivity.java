/*
 * A photo and video picker screen that loads media buckets in the background, shows one bucket in
 * a grid, and lets the user select up to a limit of pictures or open one video for cutting and
 * editing. The inner PhotoBucketStateNotifier receives the loaded buckets, switches buckets and
 * launches preview, publish and video-edit screens. It also handles their results, while the
 * activity's click listener edits the selection held by the PhotoSelectManager instance.
 * readIntentExtras must run from onCreate, where it builds the top bar, views and adapter before
 * it starts loading, because the load callback writes into them. Once any picture is selected the
 * grid switches to picture mode and video taps are refused. A publish-start broadcast closes the
 * screen from outside.
 */
package com.bralefen.picturecreate;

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
import com.bralefen.base.BaseApplication;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.dynamicpublish.DynamicPublishActivity;
import com.bralefen.dynamicpublish.PublishConstants;
import com.bralefen.effvideo.LocalVideoLowActivity;
import com.bralefen.effvideo.manager.ToffeePluginUtil;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.party.dialog.LoadingDialog;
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
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.qchatkit.push.ALog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a route so it can be opened by path as well as through startPhotoPick.
 */
@Route(path = "/localvideo/PhotoPickActivity")
public class PhotoPickActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys; INTENT_SHOW_BOTH, INTENT_SHOW_PIC and INTENT_SHOW_VIDEO double as the
     * show-type values passed to the bucket loader and the adapter.
     */
    private static final String INTENT_TYPE_SHOW = "INTENT_TYPE_SHOW";
    private static final String INTENT_TYPE_COMEFROM = "INTENT_TYPE_COMEFROM";
    private static final String INTENT_SHOW_BOTH = "INTENT_SHOW_BOTH";
    private static final String INTENT_IS_HAS_BACKPRESS_LIMITE = "INTENT_IS_HAS_BACKPRESS_LIMITE";
    private static final String INTENT_SELECTPHOTO = "INTENT_SELECTPHOTO";
    private static final String INTENT_SHOW_PIC = "INTENT_SHOW_PIC";
    private static final String INTENT_SHOW_VIDEO = "INTENT_SHOW_VIDEO";
    private static final String INTENT_LIMIT_PHOTO_NUM = "INTENT_LIMIT_PHOTO_NUM";
    // values of comeFrom that use their own video plugin settings
    private static final int TYPE_RIDE_SHARE = 100;
    private static final int TYPE_SHARE_LIVE_PREVIEW = 101;
    /**
     * Read from the "from_plugin" extra; decides whether a finished selection is returned as this
     * activity's result or forwarded by starting the publish screen.
     */
    private boolean fromPlugin = false;
    /**
     * Read from INTENT_TYPE_COMEFROM; it is compared with TYPE_RIDE_SHARE and
     * TYPE_SHARE_LIVE_PREVIEW to pick video limits, plugin settings and how results are delivered.
     */
    private int comeFrom = 0;
    /**
     * When true, back is refused with a toast while nothing is selected; when false, back always
     * goes through publishSelected.
     */
    boolean hasBackPressLimit = true;
    /**
     * Forwarded unchanged as "go_focus" to preview, publish and the video plugin calls.
     */
    private boolean goFocus = true;
    /**
     * Selection state used by this screen; it is cleared after a publish, after a confirmed
     * preview and on back with pending items.
     */
    private final PhotoSelectManager selectManager = PhotoSelectManager.getInstance();
    /**
     * Only INTENT_SHOW_VIDEO sets this to false, which hides the bottom tip layout; both and
     * picture modes leave it true.
     */
    private boolean showImagesOnly = true;
    /**
     * Maximum number of selectable pictures; the extra only overrides it when positive, so the -1
     * from startPhotoPickDefault keeps 9.
     */
    private int limitPhotoNum = 9;

    /**
     * Bridges loaded buckets to the grid: it holds the bucket list, renders the chosen bucket into
     * the adapter and title, and owns every outgoing screen launch and its result handling.
     */
    private class PhotoBucketStateNotifier implements PhotoBucketManager.CompleteListener {
        private final TextView titleView;
        /**
         * Set from the bucket-selection result and used to look the bucket up through
         * selectManager.
         */
        private String selectedBucketId;
        private List<PhotoBucket> buckets;

        PhotoBucketStateNotifier(TextView titleView) {
            this.titleView = titleView;
        }

        /**
         * Does nothing for a null bucket, which happens when selectManager.getBucket finds no
         * match for a requested id.
         */
        private void showBucket(PhotoBucket bucket) {
            if (null == bucket) {
                return;
            }

            adapter.setItems(bucket.photoItems);
            titleView.setText(bucket.bucketId);
        }

        /**
         * Same as showBucket but reads items through getPhotoItems(); used only for the
         * bucket-selection result.
         */
        private void showBucketFromResult(PhotoBucket bucket) {
            if (null == bucket) {
                return;
            }

            adapter.setItems(bucket.getPhotoItems());
            titleView.setText(bucket.bucketId);
        }

        /**
         * Builds one summary row per bucket, using the first item's image as its thumbnail, and
         * hands the list over through a static helper rather than the intent, then opens the
         * selection screen with no transition animation.
         */
        void openBucketSelection() {
            if (null == buckets || buckets.isEmpty()) {
                return;
            }
            ArrayList<PhotoBucketSelectionActivity.DisplayItem> displayItems = new ArrayList<>();
            for (PhotoBucket bucket : buckets) {
                // Reads get(0), so each bucket is expected to hold at least one photo item.
                final PhotoBucketSelectionActivity.DisplayItem item = new PhotoBucketSelectionActivity.DisplayItem(
                        bucket.name,
                        bucket.getPhotoItems().size(),
                        bucket.bucketId,
                        bucket.getPhotoItems().get(0).imageUri
                );
                displayItems.add(item);
            }

            Intent intent = new Intent(PhotoPickActivity.this, PhotoBucketSelectionActivity.class);

            // The list goes through this helper under the key "buckets" instead of intent extras;
            // the selection screen has to read it from there.
            FuckTransactionTooLargeExceptionUtils.putData("buckets", displayItems);
            startActivityForResult(intent, ACTIVITY_BUCKET_SELECTION_REQUEST_CODE);
            overridePendingTransition(0, 0);
        }

        /**
         * Called only from the next button, which also sets previewing; the previewing flag is
         * reset when the preview result comes back.
         */
        private void openPreview() {
            if (selectManager.isEmpty()) {
                return;
            }

            Intent intent = new Intent(PhotoPickActivity.this, PhotoPreViewActivity.class);
            intent.putExtra(INTENT_LIMIT_PHOTO_NUM, limitPhotoNum);
            intent.putExtra("go_focus", goFocus);
            selectManager.putSelectedItems(intent);
            startActivityForResult(intent, ACTIVITY_PREVIEW_REQUEST_CODE);
        }

        /**
         * Opens the preview on a single tapped item; unlike openPreview it also forwards comeFrom
         * and does not require a non-empty selection.
         */
        private void openPreviewItem(PhotoItem photoItem) {
            Intent intent = new Intent(PhotoPickActivity.this, PhotoPreViewActivity.class);
            intent.putExtra(INTENT_LIMIT_PHOTO_NUM, limitPhotoNum);
            selectManager.putPreviewItems(intent, photoItem);
            intent.putExtra(INTENT_TYPE_COMEFROM, comeFrom);
            intent.putExtra("go_focus", goFocus);
            startActivityForResult(intent, ACTIVITY_PREVIEW_REQUEST_CODE);
        }

        /**
         * Second step of the video flow, run after the cut screen returns a path; coverUrl and
         * duration are accepted but not used here.
         */
        private void launchVideoPlugin(String path, String coverUrl, long duration) {
            if (TextUtils.isEmpty(path)) {
                return;
            }


            // The two special sources read their own jump and edit flags and start the editor for
            // a result with REQUEST_SHOT_CODE, which onActivityResult turns into this activity's
            // result; every other source starts the editor without a result.
            if (comeFrom == TYPE_RIDE_SHARE) {
                boolean congifJump = PreferenceManager.isRideShareConfigJump();
                boolean configEdit = PreferenceManager.isRideShareConfigEdit();
                ToffeePluginUtil.startVideoEditForResult(PhotoPickActivity.this, path, goFocus,
                        labels,
                        congifJump,
                        configEdit, comeFrom, REQUEST_SHOT_CODE);
            } else if (comeFrom == TYPE_SHARE_LIVE_PREVIEW) {
                boolean congifJump = PreferenceManager.isSharePreviewConfigJump();
                boolean configEdit = PreferenceManager.isSharePreviewConfigEdit();
                ToffeePluginUtil.startVideoEditForResult(PhotoPickActivity.this, path, goFocus,
                        labels,
                        congifJump,
                        configEdit, comeFrom, REQUEST_SHOT_CODE);
            } else {
                boolean congifJump = PreferenceManager.isConfigJump();
                boolean configEdit = PreferenceManager.isConfigEdit();
                ToffeePluginUtil.startVideoEdit(PhotoPickActivity.this, path, goFocus,
                        labels,
                        congifJump,
                        configEdit);
            }
        }

        /**
         * Returns the selection as "pending_publish", plus the current bucket id and first visible
         * position, which are the same extras onComplete reads, so passing them back into
         * startPhotoPick reopens the grid at the same bucket and scroll.
         */
        private void publishSelected() {
            if (selectManager.isEmpty()) {
                return;
            }
            // Set before launching so repeated taps on the back or count text are ignored by
            // onClick.
            publishing = true;
            Intent intent = new Intent(PhotoPickActivity.this, DynamicPublishActivity.class);
            intent.putParcelableArrayListExtra("pending_publish", selectManager.getSelectedItems());
            // Takes the bucket id from the first displayed item, so the adapter must not be empty
            // here.
            intent.putExtra("selected_buckets", adapter.getItems().get(0).bucketID);
            // The cast works because GridLayoutManager, set in initRecycler, extends
            // LinearLayoutManager.
            intent.putExtra("selected_bucket_position", ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition());
            intent.putExtra("publish_type", 2);
            intent.putExtra("go_focus", goFocus);
            intent.putExtra("from_type", "from_album");
            intent.putExtra("file_type", 0);
            // Three routes: from a plugin with the live-preview source the intent becomes this
            // activity's result; from a plugin otherwise the publish screen is started directly;
            // not from a plugin it is set as the result and also sent through GetActivityBackData.
            if (fromPlugin) {
                if (comeFrom == TYPE_SHARE_LIVE_PREVIEW) {
                    PhotoPickActivity.this.setResult(RESULT_OK, intent);
                } else {
                    startActivity(intent);
                }
            } else {
                setResult(RESULT_OK, intent);
                GetActivityBackData.sendBackData(RESULT_OK, intent);
            }
            // The selection is cleared only after its items were copied into the intent above.
            selectManager.clear();
            finish();
        }

        /**
         * Load callback: drops results if the activity is destroyed or finishing, closes the
         * loading dialog, restores any pending selection and start bucket from the launch intent,
         * then shows a bucket and scrolls. For example, an intent with no "selected_buckets" and
         * buckets ["Screenshots", camera label] shows the second bucket; with no camera-label
         * match it falls back to the first bucket.
         */
        @Override
        public void onComplete(@NonNull List<PhotoBucket> buckets) {
            // Loading is asynchronous, so the result can arrive after the screen has gone away.
            if (!PhotoPickActivity.this.destroyed && !isFinishing()) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Stored even when empty so openBucketSelection sees the same list and returns
                // early on it.
                this.buckets = buckets;
                if (null == buckets || buckets.isEmpty()) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.no_photos_found));
                    return;
                }
                selectManager.setBuckets(buckets);
                String selectedBucktId = "";
                int scrollTo = 0;

                // Same extras written by startPhotoPick; without them the defaults are an empty
                // bucket id and position 0.
                Intent intent = getIntent();

                if (intent != null) {
                    if (intent.hasExtra("canshow_camera")) {
                        PublishConstants.setCanShowCamera(intent.getBooleanExtra("canshow_camera", true));
                    }

                    selectedBucktId = intent.getStringExtra("selected_buckets");
                    scrollTo = intent.getIntExtra("selected_bucket_position", 0);
                    ArrayList<PhotoItem> pendingList = intent.getParcelableArrayListExtra("pending_publish");
                    // Pending items are added on top of any INTENT_SELECTPHOTO items already added
                    // in readIntentExtras.
                    if (null != pendingList && 0 != pendingList.size()) {
                        selectManager.addAll(pendingList);
                    }
                }

                // Without a requested id, the first bucket whose id equals the fixed label,
                // ignoring case, is preferred; otherwise the first bucket is shown.
                if (TextUtils.isEmpty(selectedBucktId)) {
                    boolean found = false;
                    for (PhotoBucket bucket : buckets) {
                        if (!"相机".equalsIgnoreCase(bucket.bucketId)) {
                            continue;
                        }
                        found = true;
                        showBucket(bucket);
                        break;
                    }
                    if (!found) {
                        showBucket(buckets.get(0));
                    }
                } else {
                    // A requested id that is not among the loaded buckets gives null, and
                    // showBucket then leaves the grid unchanged.
                    PhotoBucket photoBucket = selectManager.getBucket(selectedBucktId);
                    showBucket(photoBucket);
                }

                // The requested position is capped at the adapter's item count; for example 120
                // with 80 items scrolls to 80.
                recyclerView.scrollToPosition(Math.min(scrollTo, adapter.getItemCount()));
                bucketStateNotifier.refreshSelectionCount();
            }
        }

        /**
         * Results without data are ignored for all three request codes, including a cancelled
         * bucket or preview screen that returns no intent.
         */
        void handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (null == data) {
                return;
            }
            switch (requestCode) {
                case ACTIVITY_BUCKET_SELECTION_REQUEST_CODE:
                    selectedBucketId = data.getStringExtra("selected_buckets");
                    PhotoBucket photoBucket = selectManager.getBucket(selectedBucketId);
                    showBucketFromResult(photoBucket);
                    break;
                case ACTIVITY_PREVIEW_REQUEST_CODE:
                    // Clears the guard set by the next button so the preview can be opened again.
                    previewing = false;
                    // A confirmed preview is delivered the same three ways as publishSelected and
                    // then closes the picker.
                    if (Activity.RESULT_OK == resultCode) {
                        if (fromPlugin) {
                            if (comeFrom == TYPE_SHARE_LIVE_PREVIEW) {
                                PhotoPickActivity.this.setResult(RESULT_OK, data);
                            } else {
                                startActivity(data);
                            }
                        } else {
                            setResult(RESULT_OK, data);
                            GetActivityBackData.sendBackData(RESULT_OK, data);
                        }
                        finish();
                        selectManager.clear();
                    } else {
                        // Otherwise the preview may have changed the selection, so visible cells,
                        // the count and the grid mode are refreshed.
                        List<PhotoItem> photoItemList = data.getParcelableArrayListExtra("modified_list");
                        adapter.refreshVisibleViews();
                        bucketStateNotifier.refreshSelectionCount();
                        refreshShowType();
                    }
                    break;
                // Result of the video cut screen started from the click listener; it needs the
                // item remembered in clickedItem for its duration.
                case REQUEST_LOCAL_VIDEO_PICK:
                    if (clickedItem == null){
                        return;
                    }
                    // A cancelled cut ends the video flow without opening the editor.
                    if(Activity.RESULT_CANCELED == resultCode){
                        return;
                    }
                    String path = data.getStringExtra("video_path");
                    String coverUrl = data.getStringExtra("video_cover");
                    launchVideoPlugin(path, coverUrl, clickedItem.duration);
                    break;
                default:
                    //unknown request code, just skip
            }
        }

        /**
         * With no selection the count is hidden and both texts turn gray; otherwise they use the
         * colour resources and the count shows the number selected.
         */
        private void refreshSelectionCount() {
            if (selectManager.isEmpty()) {
                countText.setText("");
                countText.setVisibility(View.INVISIBLE);
                nextButton.setTextColor(Color.GRAY);
                backText.setTextColor(Color.GRAY);
            } else {
                backText.setTextColor(getResources().getColor(R.color.back_text_color));
                nextButton.setTextColor(getResources().getColor(R.color.next_text_color));
                countText.setVisibility(View.VISIBLE);
                countText.setText(String.valueOf(selectManager.getSelectedCount()));
            }
        }
    }

    /**
     * Adds 2dp on every side of each cell, so neighbouring cells end up 4dp apart.
     */
    private static class InternalDivider extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Converts 2dp to pixels for the current display density.
            int distance = DisplayUtils.dip2px(2f);
            outRect.top = outRect.bottom = outRect.left = outRect.right = distance;
        }
    }

    private TextView countText;
    private TextView nextButton;
    private TextView backText;
    private RecyclerView recyclerView;
    private LoadingDialog loadingDialog;
    private TopBarView topBar;
    /**
     * Only set when the intent carries "labels"; otherwise it stays null and is passed as null to
     * the video plugin calls.
     */
    private ArrayList<String> labels;
    /**
     * Request codes for bucket selection, preview and the video editor; REQUEST_LOCAL_VIDEO_PICK
     * is used for the video cut screen.
     */
    private final static int ACTIVITY_BUCKET_SELECTION_REQUEST_CODE = 1;
    private final static int ACTIVITY_PREVIEW_REQUEST_CODE = 2;
    private final static int REQUEST_SHOT_CODE = 3;
    private final static int REQUEST_LOCAL_VIDEO_PICK = 20001;
    private PhotoBucketStateNotifier bucketStateNotifier;
    private PhotoPickAdapter adapter;

    /**
     * GIF size limit of 1024 * 1024 = 1,048,576, compared with getOriginSize() before a GIF can be
     * selected.
     */
    private int maxGifSize = 1024 * 1024;
    /**
     * Guards against publishing twice; set in publishSelected and never reset because the activity
     * finishes.
     */
    private boolean publishing = false;
    private boolean previewing = false;

    /**
     * Reads launch options, then builds the views in a fixed order and starts loading. initTopBar
     * must precede initTopViews, which reads topBar, and initTopViews creates bucketStateNotifier
     * before it is passed to loadBuckets.
     */
    private void readIntentExtras() {
        String showType = INTENT_SHOW_BOTH;
        Intent intent = this.getIntent();
        if (null != intent) {
            showType = intent.hasExtra(INTENT_TYPE_SHOW) ?
                    intent.getStringExtra(INTENT_TYPE_SHOW) :
                    INTENT_SHOW_BOTH;
            // Any pre-selected items from INTENT_SELECTPHOTO go straight into selectManager.
            comeFrom = intent.getIntExtra(INTENT_TYPE_COMEFROM, 0);
            ArrayList<PhotoItem> photoItemArrayList = intent.getParcelableArrayListExtra(INTENT_SELECTPHOTO);
            if (photoItemArrayList != null) {
                selectManager.addAll(photoItemArrayList);
            }
            hasBackPressLimit = intent.getBooleanExtra(INTENT_IS_HAS_BACKPRESS_LIMITE, true);
            if (intent.hasExtra("labels")) {
                labels = intent.getStringArrayListExtra("labels");
            }
        }
        // Only a positive limit replaces the default 9; 0 or a negative value keeps it.
        if (getIntent().hasExtra(INTENT_LIMIT_PHOTO_NUM)) {
            final int limit = getIntent().getIntExtra(INTENT_LIMIT_PHOTO_NUM, 9);
            if (limit > 0) {
                limitPhotoNum = limit;
            }
        }
        if (getIntent().hasExtra("from_plugin")) {
            fromPlugin = getIntent().getBooleanExtra("from_plugin", false);
        }
        if (getIntent().hasExtra("go_focus")) {
            goFocus = getIntent().getBooleanExtra("go_focus", true);
        }

        // The show type falls back to INTENT_SHOW_BOTH when the extra is absent, and only
        // INTENT_SHOW_VIDEO clears showImagesOnly.
        if (TextUtils.equals(showType, INTENT_SHOW_PIC)) {
            showImagesOnly = true;
        } else if (TextUtils.equals(showType, INTENT_SHOW_VIDEO)) {
            showImagesOnly = false;
        } else {
            showImagesOnly = true;
        }

        initTopBar();
        initTopViews();
        initRecycler();
        // Loading starts after the adapter exists, because onComplete writes into it; the dialog
        // shown below is dismissed in onComplete.
        PhotoBucketManager.getInstance().loadBuckets(showType, bucketStateNotifier);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage(StringUtils.getString(R.string.loading));
        loadingDialog.show();
    }

    /**
     * Wires the back text, count text and next button to onClick and creates the notifier with the
     * top bar's centre title, which it later overwrites with bucket ids.
     */
    private void initTopViews() {
        backText = (TextView) findViewById(R.id.back_text);
        backText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(this);

        View textView = topBar.findViewById(R.id.center_tv_indicator);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);

        countText = (TextView) findViewById(R.id.count_text);
        countText.setOnClickListener(this);

        nextButton = (TextView) findViewById(R.id.next_button);
        nextButton.setOnClickListener(this);

        // Must exist before loadBuckets and before any click, since onComplete, onClick and
        // onActivityResult all go through it.
        bucketStateNotifier = new PhotoBucketStateNotifier(topBar.centerTitle);

        if (!showImagesOnly) {
            findViewById(R.id.bottom_tip_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Sets up a 4-column grid; refreshShowType runs right after the adapter is created so its mode
     * matches any selection already restored from the intent.
     */
    private void initRecycler() {
        recyclerView = (RecyclerView) findViewById(R.id.photo_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        recyclerView.setHasFixedSize(true);
        adapter = new PhotoPickAdapter(this, recyclerView);
        refreshShowType();
        adapter.setClickListener(clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new InternalDivider());
        // With prefetch off and a view cache of 0, cells that leave the screen are not kept ready
        // and are bound again when they return.
        recyclerView.getLayoutManager().setItemPrefetchEnabled(false);
        recyclerView.setItemViewCacheSize(0);
    }

    /**
     * Sets the default title and routes taps on the left button, title, indicator and optional
     * centre-top view to onClick, where the title views open bucket selection.
     */
    private void initTopBar() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.leftButton.setOnClickListener(this);
        ViewUtils.setViewPadding(topBar.centerTitle, 0, topBar.getPaddingTop(), 0, topBar.getPaddingBottom());
        topBar.centerTitle.setText(StringUtils.getString(R.string.photo_pick_title));
        topBar.centerTitle.setOnClickListener(this);
        TextView rightContent = (TextView) topBar.findViewById(R.id.top_bar_right_btn);
        rightContent.setVisibility(View.GONE);
        final View textView = topBar.findViewById(R.id.center_tv_indicator);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(this);

        View centerTopBtn = topBar.findViewById(R.id.top_bar_center_top);
        if (centerTopBtn != null) {
            centerTopBtn.setOnClickListener(this);
        }
    }

    /**
     * Requests storage permission first and only launches the picker for a result when it is
     * granted; a denied request does nothing.
     */
    public static void startPhotoPick(final Activity activity, final int limitNum, final int requestCode, final String showType, final String selectedBuckets, final int bucketPosition, final boolean fromPlugin, final ArrayList<PhotoItem> pendingList) {
        new PermissionManager().requestStoragePermission(activity, new PermissionManager.PermissionRequstCallBack() {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(activity, PhotoPickActivity.class);
                intent.putExtra(INTENT_TYPE_SHOW, showType);
                intent.putExtra("selected_buckets", selectedBuckets);
                intent.putExtra("selected_bucket_position", bucketPosition);
                intent.putExtra("from_plugin", fromPlugin);
                intent.putExtra(INTENT_LIMIT_PHOTO_NUM, limitNum);
                intent.putParcelableArrayListExtra("pending_publish", pendingList);
                activity.startActivityForResult(intent, requestCode);
            }

            @Override
            public void onFail() {

            }
        });
    }


    /**
     * Uses request code 10001 and limit -1, which readIntentExtras ignores, so the limit stays 9.
     */
    public static void startPhotoPickDefault(final Activity activity, final String showType, final String selectedBuckets, final int bucketPosition, final boolean fromPlugin, final ArrayList<PhotoItem> pendingList) {
        startPhotoPick(activity, -1, 10001, showType, selectedBuckets, bucketPosition, fromPlugin, pendingList);
    }

    /**
     * Switches the adapter to picture mode once at least one item is selected and back to both
     * media types when none is; called after every selection change.
     */
    private void refreshShowType() {
        if (adapter != null && selectManager != null) {
            if (selectManager.getSelectedCount() > 0) {
                adapter.setShowType(INTENT_SHOW_PIC);
                adapter.updateKeyword(INTENT_SHOW_PIC);
            } else {
                adapter.setShowType(INTENT_SHOW_BOTH);
                adapter.updateKeyword(INTENT_SHOW_BOTH);
            }
        }
    }


    /**
     * REQUEST_SHOT_CODE comes from the video editor started in launchVideoPlugin; every other code
     * is passed on to the notifier.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ALog.i("PhotoPick", "--PhotoPickActivity--onActivityResult--requestCode-->>" + requestCode);
        ALog.i("PhotoPick", "--PhotoPickActivity--onActivityResult--resultCode-->>" + resultCode);
        switch (requestCode) {
            // A successful edit becomes this activity's result, and is also sent through
            // GetActivityBackData when not launched from a plugin; cancels are ignored and the
            // picker stays open.
            case REQUEST_SHOT_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                    if (!fromPlugin) {
                        GetActivityBackData.sendBackData(RESULT_OK, data);
                    }
                }
                break;
            }
            default:
                bucketStateNotifier.handleActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Three outcomes: pending items clear the selection and close; no back limit or a non-empty
     * selection publishes and closes; otherwise a toast is shown and the screen stays.
     */
    @Override
    public void onBackPressed() {
        if (SelectedPhotoItemsManager.hasPendingItems()) {
            selectManager.clear();
        } else if (!hasBackPressLimit || !selectManager.isEmpty()) {
            // publishSelected itself finishes the activity before super.onBackPressed runs.
            bucketStateNotifier.publishSelected();
        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.photo_pick_none_selected));
            return;
        }
        super.onBackPressed();
    }

    /**
     * Routes top bar and bottom bar taps: title views open bucket selection, back and count texts
     * publish, and the next button opens the preview.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_left_btn:
                onBackPressed();
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "uploading_exit_click");
                break;
            case R.id.top_bar_center_top:
            case R.id.center_tv_indicator:
            case R.id.bucket_title:
                bucketStateNotifier.openBucketSelection();
                break;
            case R.id.back_text:
            case R.id.count_text:
                // Ignored once a publish has started.
                if (publishing) {
                    return;
                }
                bucketStateNotifier.publishSelected();
                break;
            case R.id.next_button:
                // The previewing flag blocks a second preview launch until handleActivityResult
                // clears it.
                if (previewing || selectManager.isEmpty()) {
                    return;
                }
                previewing = true;
                bucketStateNotifier.openPreview();
                break;
            default:
                break;
        }
    }

    /**
     * The video item last tapped, kept so the cut result can supply its duration.
     */
    private PhotoItem clickedItem = null;
    private ViewClickListener clickListener = new ViewClickListener() {
        // Toggles selection for a tapped cell. Unselecting clears the badge and refreshes all
        // visible cells, because remaining indices may shift. Selecting checks the GIF size and
        // the limit before showing the new index.
        @Override
        public void onSelectClicked(View v, final PhotoItem item) {
            if (v == null || item == null) {
                return;
            }
            final TextView selectView = (TextView) v;
            // On unselect, the callback gives back a removed item whose position is -1 a position
            // from the matching item in the displayed bucket, only when it belongs to that bucket.
            if (selectManager.isSelected(item)) {
                selectView.setText("");
                selectView.setBackgroundResource(R.drawable.photo_unselected);
                selectManager.unselect(item, new PhotoSelectManager.OnPhotoItemSelectedIndexDecrease() {
                    @Override
                    public void onIndexDecrease(PhotoItem selected) {
                        final List<PhotoItem> items = adapter.getItems();
                        final PhotoItem displayed = items.isEmpty() ? null : items.get(0);
                        if (null == displayed) {
                            return;
                        }
                        if (!displayed.bucketID.equals(selected.bucketID)) {
                            return;
                        }
                        if (selected.getPosition() != -1) {
                            return;
                        }
                        for (PhotoItem item : items) {
                            if (item.equals(selected)) {
                                selected.setPosition(item.getPosition());
                                break;
                            }
                        }
                    }
                });
                adapter.refreshVisibleViews();
                bucketStateNotifier.refreshSelectionCount();
                refreshShowType();
            } else {
                if ("image/gif".equals(item.getMimeType())) {
                    if(item.getOriginSize() > maxGifSize){
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.gif_size_limit, maxGifSize));
                        return;
                    }
                }


                // With the default limit of 9, the tenth selection is refused with a toast and
                // nothing changes.
                if (selectManager.getSelectedCount() >= limitPhotoNum) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.photo_count_limit, limitPhotoNum));
                    return;
                }

                // The index returned by select is shown on the cell badge.
                int index = selectManager.select(item);
                selectView.setText(String.valueOf(index));
                selectView.setBackgroundResource(R.drawable.photo_selected);
                bucketStateNotifier.refreshSelectionCount();
                refreshShowType();

            }
        }

        // Starts the video flow: refused while pictures are selected, otherwise the item is
        // remembered and its file is copied before the cut screen opens.
        @Override
        public void onVideoClicked(View v, PhotoItem item) {
            if (null == item) {
                return;
            }
            if (selectManager.getSelectedCount() > 0) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.video_with_photo_not_allowed));
                return;
            }

            // Stored before the copy so the REQUEST_LOCAL_VIDEO_PICK result can read its duration.
            clickedItem = item;
            item.getCopyFile(new PhotoItem.getCopyFileListener() {
                @Override
                public void onGetFile(String localPath) {
                    launchVideoPlugin(item, localPath);
                }
            });
        }

        @Override
        public void onPhotoClicked(View v, PhotoItem item) {
            if (item == null) {
                return;
            }
            bucketStateNotifier.openPreviewItem(item);
        }

        // First step of the video flow, separate from the notifier's method with the same name:
        // picks the maximum cut length for the source and opens the cut screen with
        // REQUEST_LOCAL_VIDEO_PICK.
        private void launchVideoPlugin(PhotoItem item, String path) {
            int selectMaxMS = PreferenceManager.getVideoSelectMaxMs();
            if (comeFrom == TYPE_RIDE_SHARE) {
                selectMaxMS = PreferenceManager.getRideShareVideoSelectMaxMs();
            } else if (comeFrom == TYPE_SHARE_LIVE_PREVIEW) {
                selectMaxMS = PreferenceManager.getSharePreviewVideoSelectMaxMs();
            }
            ToffeePluginUtil.startVideoCut(PhotoPickActivity.this, path, selectMaxMS, item.duration, REQUEST_LOCAL_VIDEO_PICK, goFocus, labels, comeFrom);
        }


    };


    /**
     * Registers the publish-start receiver before reading the extras, so the screen can be closed
     * by that broadcast from the moment it is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_pick);

        IntentFilter intentFilter = new IntentFilter("com.bralefen.video.publish_start");
        registerReceiver(publishStartReceiver, intentFilter);

        readIntentExtras();
    }

    /**
     * On the publish-start action it finishes this screen, sends the jump-finish broadcast and
     * notifies the camera plugin that publishing started.
     */
    private BroadcastReceiver publishStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), "com.bralefen.video.publish_start")) {
                PhotoPickActivity.this.finish();
                LocalVideoLowActivity.sendJumpFinishBroadcast(PhotoPickActivity.this);
                BralefenCameraPluginUtilLite.onPublishStart(getApplicationContext());
            }
        }
    };

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (publishStartReceiver != null) {
            unregisterReceiver(publishStartReceiver);
        }
    }
}
