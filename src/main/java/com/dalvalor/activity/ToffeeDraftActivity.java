/*
 * Lists saved video drafts from the camera history store and lets the user reopen or delete them.
 * refreshList reloads the list and switches between the list and the empty view. It runs on
 * create, on each resume, after a delete and whenever the delete-draft broadcast arrives. Edit
 * mode, toggled from the title bar, shows a bottom bar where select-all and delete act on the
 * adapter's selection flags, and the selection callbacks keep the delete button and select-all
 * label in step. Tapping a draft loads its stored records, nodes, music and files into the shared
 * draft cache and hands the mixed video to the publish flow.
 */
package com.dalvalor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.common.ViewEmpty;
import com.dalvalor.R;
import com.dalvalor.db.CameraInfo;
import com.dalvalor.info.ToffeeDrafInfoCache;
import com.dalvalor.info.ToffeeEventBean;
import com.dalvalor.info.ToffeeIntentInfo;
import com.dalvalor.manager.ToffeeCameraHistoryManager;
import com.dalvalor.manager.ToffeeLocalVideoControlManager;
import com.dalvalor.manager.ToffeeRecordCheckHelper;
import com.dalvalor.utils.ToffeeUtils;
import com.dalvalor.view.ToffeeBaseSwipeRefreshLayout;
import com.dalvalor.view.ToffeeDraftInfoAdapter;

import java.util.ArrayList;

public class ToffeeDraftActivity extends ToffeeBaseActivity implements View.OnClickListener, ToffeeDraftInfoAdapter.IClickListener, ToffeeBaseSwipeRefreshLayout.ISwipeRefresh {
    private ToffeeBaseSwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<CameraInfo> cameraInfos;
    private ToffeeDraftInfoAdapter draftAdapter;
    /**
     * Scratch list that deleteSelected fills from the adapter's selection flags; refreshList
     * clears it after every reload.
     */
    private ArrayList<CameraInfo> selectedInfos;
    private View bottomBar;
    private TextView deleteButton;
    private TextView selectAllButton;
    /**
     * Whether select-all is active; it decides the label that updateSelectAllText writes.
     */
    private boolean isAllSelected;
    private BroadcastReceiver refreshReceiver;
    protected ImageView backButton;
    protected TextView editButton;
    /**
     * True while the list is in edit mode, which controls the bottom bar, the edit button label
     * and the adapter's edit mode.
     */
    private boolean isEditing;
    private ViewEmpty emptyView;
    /**
     * Filled from the launching intent in onCreate and passed to the publish flow as its source
     * and mode.
     */
    private ToffeeIntentInfo intentInfo;

    public ToffeeDraftActivity() {
        this.isEditing = false;
        this.intentInfo = new ToffeeIntentInfo();
        // The receiver is created here so the same instance is registered in onCreate and
        // unregistered in onDestroy.
        this.refreshReceiver = new DraftDeleteReceiver();
    }

    private void deleteSelected() {
        // Selection is read from each item's mSelect flag, not from the selection callbacks.
        ArrayList<CameraInfo> allInfos = this.draftAdapter.getItems();
        if (allInfos != null && !allInfos.isEmpty()) {
            for (CameraInfo info : allInfos) {
                if (info.mSelect) {
                    this.selectedInfos.add(info);
                }
            }
        }
        for (CameraInfo info : selectedInfos) {
            // Each selected draft is removed through the history manager by its video id.
            ToffeeCameraHistoryManager.getInstance().deleteByVideoId(info.videoId);
        }
        // The event is posted only when something was selected, so an empty selection sends
        // nothing; refreshList then reloads and clears selectedInfos.
        if (!this.selectedInfos.isEmpty()) {
            EventBusManager.getInstance().getDefaultBus().post(new ToffeeEventBean(1));
        }
        refreshList();
    }

    // Points each draft file at the current record directory, copying it there when needed.
    private ArrayList<String> resolveDraftFiles(String paths) {
        String newBasePath = ToffeeRecordCheckHelper.getRecordDir(this);
        ArrayList<String> originalFiles = ToffeeUtils.parseStringList(paths);
        ArrayList<String> newFiles = new ArrayList<>();
        // A null parse result yields an empty list, not null.
        if (originalFiles != null) {
            for (String file : originalFiles) {
                // A file already inside the record directory is kept as is. Otherwise only its
                // name is joined to the base with no separator added, so a base of "/rec/" and a
                // file "/old/a.mp4" give "/rec/a.mp4". A name with no slash is used whole, because
                // lastIndexOf returns -1.
                if (file.contains(newBasePath)) {
                    newFiles.add(file);
                } else {
                    String newPath = newBasePath + file.substring(file.lastIndexOf("/") + 1);
                    // An empty entry skips the copy but still adds the bare base path to the
                    // result.
                    if (!TextUtils.isEmpty(file) && !file.equals(newPath)) {
                        FileUtilsLite.copyFileByPath(file, newPath);
                    }
                    newFiles.add(newPath);
                }
            }
        }
        return newFiles;
    }

    private void updateSelectAllText() {
        if (this.isAllSelected) {
            this.selectAllButton.setText("取消全选");
        } else {
            this.selectAllButton.setText("全选");
        }
    }

    private void refreshList() {
        this.cameraInfos = ToffeeCameraHistoryManager.getInstance().getHistoryList();
        // A non-empty list goes to the refresh layout. A null or empty one clears the adapter,
        // swaps in the empty view and disables the edit button.
        if(this.cameraInfos != null && ! this.cameraInfos.isEmpty()) {
            this.swipeRefreshLayout.onDataLoaded(this.cameraInfos, 0, 0);
            this.selectedInfos.clear();
            this.emptyView.setVisibility(View.GONE);
            this.swipeRefreshLayout.setVisibility(View.VISIBLE);
            this.editButton.setEnabled(true);
        } else {
            this.draftAdapter.clearItems();
            this.selectedInfos.clear();
            this.emptyView.setVisibility(View.VISIBLE);
            this.swipeRefreshLayout.setVisibility(View.GONE);
            this.editButton.setEnabled(false);
            // When the last draft disappears while editing, edit mode is left: this branch runs
            // only when isEditing is true, so the flip always sets it false, restoring the edit
            // label and hiding the bottom bar.
            if(this.isEditing) {
                this.isEditing = this.isEditing == false ? true : false;
                this.isAllSelected = false;
                if(this.isEditing) {
                    this.editButton.setText(getString(R.string.draft_edit_done));
                } else {
                    this.editButton.setText(getString(R.string.draft_edit));
                }

                this.draftAdapter.setEditMode(this.isEditing);
                if(this.isEditing) {
                    this.bottomBar.setVisibility(View.VISIBLE);
                } else {
                    this.bottomBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void registerRefreshReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter();
            // Any broadcast with this action triggers a reload; a registration failure is logged,
            // and the screen then refreshes only on create and resume.
            intentFilter.addAction("com.bralefen.video.delete_draft");
            registerReceiver(this.refreshReceiver, intentFilter);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    private void unregisterRefreshReceiver() {
        try {
            // Unregistering a receiver that is not registered throws, which the catch absorbs.
            unregisterReceiver(this.refreshReceiver);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Clears select-all without changing the adapter; used when a single item is unselected.
     */
    public void resetSelectAll() {
        this.isAllSelected = false;
        this.updateSelectAllText();
    }

    @Override
    public void onItemUnselected(CameraInfo info) {
        this.resetSelectAll();
        // The delete button is disabled only once no item remains selected.
        if(this.draftAdapter.isNoneSelected()) {
            this.deleteButton.setEnabled(false);
        }
    }

    @Override
    public void onItemSelected(CameraInfo info) {
        // Selecting the last unselected item switches the label to its deselect form.
        if(this.draftAdapter.isAllSelected()) {
            this.isAllSelected = true;
            this.updateSelectAllText();
        }

        this.deleteButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.draft_delete) {
            this.deleteSelected();
        } else if(v.getId() == R.id.draft_select_all) {
            this.isAllSelected = !this.isAllSelected;
            // Pushes the flipped state to every adapter item before relabelling.
            this.draftAdapter.setAllSelected(this.isAllSelected);
            this.updateSelectAllText();
        } else if(v.getId() == R.id.draft_title_back) {
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toffee_activity_draft);

        try {
            Intent intent = getIntent();
            // Intent data is read only when a UserId extra is present, and an empty source then
            // defaults to "draft". Errors are logged and the constructor's defaults stay.
            if(intent != null && intent.hasExtra("UserId")) {
                this.intentInfo.getInfoFromIntent(intent);
                if(TextUtils.isEmpty(this.intentInfo.mFrom)) {
                    this.intentInfo.mFrom = "draft";
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        this.backButton = (ImageView)this.findViewById(R.id.draft_title_back);
        TextView title = (TextView)this.findViewById(R.id.draft_title_text);
        this.editButton = (TextView)this.findViewById(R.id.draft_title_edit);
        this.emptyView = (ViewEmpty)this.findViewById(R.id.draft_empty_view);
        if(this.backButton != null) {
            this.backButton.setOnClickListener(this);
        }

        if(this.editButton != null) {
            this.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToffeeDraftActivity currentInstance = ToffeeDraftActivity.this;
                    // This flips edit mode. Select-all state and its label are reset on every toggle.
                    currentInstance.isEditing = currentInstance.isEditing == false ? true : false;
                    ToffeeDraftActivity.this.isAllSelected = false;
                    ToffeeDraftActivity.this.updateSelectAllText();
                    if(ToffeeDraftActivity.this.isEditing) {
                        ToffeeDraftActivity.this.editButton.setText(getString(R.string.draft_edit_done));
                    } else {
                        ToffeeDraftActivity.this.editButton.setText(getString(R.string.draft_edit));
                    }

                    ToffeeDraftActivity.this.draftAdapter.setEditMode(ToffeeDraftActivity.this.isEditing);
                    if(ToffeeDraftActivity.this.isEditing) {
                        ToffeeDraftActivity.this.bottomBar.setVisibility(View.VISIBLE);
                    } else {
                        ToffeeDraftActivity.this.bottomBar.setVisibility(View.GONE);
                    }
                }
            });
        }
        this.editButton.setText(getString(R.string.draft_edit));

        this.swipeRefreshLayout = (ToffeeBaseSwipeRefreshLayout)this.findViewById(R.id.draft_refresh_layout);
        this.swipeRefreshLayout.setBackgroundResource(R.color.draft_list_background);
        this.bottomBar = this.findViewById(R.id.draft_bottom_bar);
        this.deleteButton = (TextView)this.findViewById(R.id.draft_delete);
        this.selectAllButton = (TextView)this.findViewById(R.id.draft_select_all);
        this.deleteButton.setOnClickListener(this);
        this.selectAllButton.setOnClickListener(this);
        this.swipeRefreshLayout.setStaggeredLayout(1, 1);
        this.draftAdapter = new ToffeeDraftInfoAdapter(this.getApplicationContext(), this);
        this.swipeRefreshLayout.setRefreshListener(this);
        this.swipeRefreshLayout.setAdapter(this.draftAdapter);
        // Pull-to-refresh is disabled; onRefresh and onLoadMore do nothing.
        this.swipeRefreshLayout.setEnabled(false);
        // selectedInfos must exist before refreshList, which clears it.
        this.selectedInfos = new ArrayList<>();
        this.refreshList();
        this.registerRefreshReceiver();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate.
        this.unregisterRefreshReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume picks up drafts changed while this screen was hidden.
        this.refreshList();
        super.onResume();
    }

    @Override
    public void onItemClick(CameraInfo info) {
        // A draft opens only when its mixed video file still exists; otherwise a damaged-video
        // toast is shown.
        if(info != null&& FileUtilsLite.fileExists(info.mVideoMixPath)) {
            // Drafts with a version below 100 keep records and nodes in the older format and need
            // the legacy parser; music uses the same parser for every version.
            if(info.version < 100) {
                ToffeeDrafInfoCache.getInstance().records = ToffeeUtils.parseLegacyList(info.records);
                ToffeeDrafInfoCache.getInstance().nodes = ToffeeUtils.parseLegacyList(info.nodes);
            } else {
                ToffeeDrafInfoCache.getInstance().records = ToffeeUtils.parseList(info.records);
                ToffeeDrafInfoCache.getInstance().nodes = ToffeeUtils.parseList(info.nodes);
            }

            ToffeeDrafInfoCache.getInstance().musics = ToffeeUtils.parseList(info.musics);
            // Resolving may copy files into the current record directory before the cache receives
            // the paths.
            ToffeeDrafInfoCache.getInstance().hdFilePaths = this.resolveDraftFiles(info.files);
            // Only the first resolved file is checked; if it is missing, a toast is shown and
            // publishing is skipped. An empty file list skips the check and publishes.
            if(ToffeeDrafInfoCache.getInstance().hdFilePaths != null && ToffeeDrafInfoCache.getInstance().hdFilePaths.size() > 0 && !FileUtilsLite.fileExists(ToffeeDrafInfoCache.getInstance().hdFilePaths.get(0))) {
                ToastUtils.showToast(this, "视频不存在", true);
            } else {
                String videoCoverPath = info.mImagePath;
                String videoTitle = info.mTitle;
                ArrayList<String> videoLabels = ToffeeUtils.parseStringList(info.labels);
                int videoWidth = info.mImageWidth;
                int videoHeight = info.mImageHeight;
                String videoMixPath = info.mVideoMixPath;
                String videoId = info.videoId;
                long duration = info.mVideoDuration;
                // The draft's stored cover, title, labels, size, path, id and duration are passed
                // along with the source and mode from the launching intent.
                ToffeeLocalVideoControlManager.publishVideoToBralefen(this, videoCoverPath, videoTitle, videoLabels, videoWidth, videoHeight, false, videoMixPath, videoId, duration, true, this.intentInfo.mFrom, this.intentInfo.mMode, false);
            }
        } else {
            ToastUtils.showShort(AppEnvLite.getContext(), "视频已损坏！");
        }

    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
    }

    private class DraftDeleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A receiver registered through the activity runs onReceive on the main thread, so
                // refreshList may touch views directly; errors are logged.
                ToffeeDraftActivity.this.refreshList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
