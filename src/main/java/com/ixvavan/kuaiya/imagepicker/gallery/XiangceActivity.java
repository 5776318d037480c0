/*
 * Shows device photos in a grid grouped by folder and returns the path of one chosen photo, or of
 * a new camera shot, to the caller. On create it reads the need_camera flag, builds the adapters
 * over a shared map from group index to path list and a shared folder list, and starts the photo
 * load with a WeakHandler; results come back as messages that fill the map and the folder list.
 * Tapping the title opens a folder menu over a dimmed shade, and picking a folder switches the
 * grid's group, loading it on first use. A photo confirmed in the detail screen, or a camera
 * capture, ends the activity through finishWithPath.
 */
package com.ixvavan.kuaiya.imagepicker.gallery;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewItemState;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.imagepicker.MenuChooseDir;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XiangceActivity extends BaseFragmentActivity implements View.OnClickListener, WeakHandler.IHandler {

    private TopBarView topBar;

    private GridView photoGrid = null;
    private GalleryListAdapter photoAdapter = null;
    /**
     * Cache of loaded photo paths keyed by group index; the grid adapter is built over this same
     * map, so entries put here appear after notifyDataSetChanged. A missing key means that group
     * has not been loaded yet.
     */
    private Map<Integer, List<String>> photosByGroup = null;
    private ViewItemState stateView = null;

    private ListView folderList = null;
    private MenuChooseDir dirMenu;
    private View shadeView;
    private FolderListAdapter folderAdapter = null;
    /**
     * Shared with folderAdapter; a folder's position in this list is used as its group index.
     */
    private List<FolderBean> folders = null;

    /**
     * Group the grid currently shows; it starts at 0, the key the first photo batch is stored
     * under.
     */
    private int currentGroup = 0;

    /**
     * Target file of the pending camera capture; it is saved in onSaveInstanceState and restored
     * in onCreate, so the result check still finds the file if the activity is recreated while the
     * camera is open.
     */
    private String cameraPath = "";

    /**
     * When true, grid position 0 launches the camera instead of opening a photo; set from the
     * need_camera extra, which defaults to true.
     */
    private boolean needCamera = true;

    /**
     * Passed to every ImagePickerUtils load call; the activity implements WeakHandler.IHandler,
     * whose handleMessage consumes the result messages.
     */
    private Handler handler = new WeakHandler(this);

    private AdapterView.OnItemClickListener folderClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // The menu closes on every tap, even on the group already shown, which then changes
            // nothing else.
            hideFolderList();
            if (currentGroup != position) {
                currentGroup = position;
                FolderBean group = folders.get(currentGroup);
                topBar.titleView.setText(group.getName());
                // Resetting the selection to -1 on a group switch keeps an index from the old
                // group from pointing into the new group's list.
                photoAdapter.setSelectedPosition(-1);
                photoAdapter.setGroupIndex(currentGroup);
                photoAdapter.notifyDataSetChanged();

                // A cached group shows at once; otherwise the loading state stays until a 102
                // message stores the list. Example: picking the third folder sets currentGroup to
                // 2 and requests its photos with group index 2, and a message with arg1 2 fills
                // key 2.
                if (!photosByGroup.containsKey(currentGroup)) {
                    // 1 shows the loading state
                    stateView.setState(1);
                    ImagePickerUtils.loadFolderPhotos(group.getFolderId(), currentGroup, handler,needCamera );
                }
            }

        }
    };

    /**
     * Slides the menu away and fades the shade from 0.7 to 0 alpha over 200 ms; the shade becomes
     * GONE only when the fade ends or is cancelled, and onBackPressed reads its visibility to tell
     * whether the menu is open.
     */
    private void hideFolderList() {
        dirMenu.hideMenu(200);
        setTitleArrowDown();
        // Below Honeycomb this branch is skipped and the shade's visibility is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(shadeView, "alpha", 0.7f, 0.f);
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.setDuration(200);
            valueAnimator.start();
            valueAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    shadeView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    shadeView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sets R.drawable.azp as the title's right-hand compound drawable, replacing any other;
     * setTitleArrowUp does the same with azq, so the title's drawable follows whether the folder
     * menu is open.
     */
    private void setTitleArrowDown() {
        Drawable down = getResources().getDrawable(R.drawable.azp);
        topBar.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, down, null);
    }

    private void setTitleArrowUp() {
        Drawable up = getResources().getDrawable(R.drawable.azq);
        topBar.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, up, null);
    }

    /**
     * From Honeycomb on, the shade is made visible before it fades from 0 to 0.7 alpha over the
     * same 200 ms as the menu.
     */
    private void showFolderList() {
        dirMenu.setVisibility(View.VISIBLE);
        dirMenu.showMenu(200);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(shadeView, "alpha", 0.f, 0.7f);
            valueAnimator.setInterpolator(new AccelerateInterpolator());
            valueAnimator.setDuration(200);
            shadeView.setVisibility(View.VISIBLE);
            valueAnimator.start();
        }
        setTitleArrowUp();
    }

    private AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With needCamera, position 0 is the camera cell; the camera opens only after the
                // permission request reports success, and a refusal does nothing.
                if (position == 0 && needCamera) {
                    PermissionManager permissionManager = new PermissionManager();
                    permissionManager.requestCameraPermission(XiangceActivity.this, new PermissionManager.PermissionRequstCallBack() {
                        @Override
                        public void onSuccess() {
                            openCamera();
                        }

                        @Override
                        public void onFail() {

                        }
                    });

                } else {

                    // Other cells open GalleryDetailActivity with a bean describing the photo; its
                    // selected flag is true only when this position is the adapter's current
                    // selection, and request code 101 routes the answer to onActivityResult.
                    SelectPhotoBean selectPhotoBean = new SelectPhotoBean();
                    selectPhotoBean.setGroupIndex(currentGroup);
                    selectPhotoBean.setPosition(position);
                    selectPhotoBean.setSelected(photoAdapter.getSelectedPosition() == position);
                    // The path is taken by grid position directly from the current group's cached
                    // list.
                    selectPhotoBean.setPath(photosByGroup.get(currentGroup).get(position));
                    Intent intent = new Intent(XiangceActivity.this,GalleryDetailActivity.class);
                    intent.putExtra("info",selectPhotoBean);
                    startActivityForResult(intent,101);
                }
        }
    };

    /**
     * Returns an empty string when nothing is selected (index -1) or the current group is not
     * cached; the right top-bar button treats empty as no choice.
     */
    private String getSelectedPath() {
        int index = photoAdapter.getSelectedPosition();
        if (index >= 0 && photosByGroup.containsKey(currentGroup)) {
            return photosByGroup.get(currentGroup).get(index);
        }
        return "";
    }

    /**
     * cameraPath is set before launch so onActivityResult can check that the capture file exists.
     */
    private void openCamera() {
        Intent camera = new Intent("android.media.action.IMAGE_CAPTURE");
        cameraPath = FileUtilsLite.createTimestampPhotoPath(getApplicationContext());
        File file = new File(cameraPath);
        // The parent directory is created if missing, so the camera app has somewhere to write the
        // file.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        Uri uri = null;
        // From Q on, the URI comes from the FileProvider whose authority is the package name plus
        // .fileProvider; earlier versions use Utils.fileToUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = FileProvider.getUriForFile(AppEnvLite.getContext(),
                    AppEnvLite.getPackageName() + ".fileProvider", new File(cameraPath));
        } else {
            uri = Utils.fileToUri(this, new File(cameraPath));
        }
        camera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(camera, 100);
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        if (intent == null){
            return;
        }
        needCamera = intent.getBooleanExtra("need_camera",true);
    }

    private void initView() {
        photoGrid = (GridView) findViewById(R.id.auj);
        topBar = (TopBarView) findViewById(R.id.aro);
        stateView = (ViewItemState) findViewById(R.id.dpi);
        folderList = (ListView) findViewById(R.id.bot);
        dirMenu = (MenuChooseDir) findViewById(R.id.cu4);
        shadeView = findViewById(R.id.boa);

        topBar.rightButton.setText(StringUtils.getString(R.string.c_o));
        topBar.titleView.setText(StringUtils.getString(R.string.a65));
        topBar.titleView.setCompoundDrawablePadding(10);

        topBar.rightButton.setVisibility(View.GONE);

        photosByGroup = new HashMap<Integer, List<String>>();
        photoAdapter = new GalleryListAdapter(this, photosByGroup, needCamera);
        photoGrid.setAdapter(photoAdapter);

        folders = new ArrayList<FolderBean>();
        folderAdapter = new FolderListAdapter(this, folders);
        folderList.setAdapter(folderAdapter);

        // Over-scroll effects are turned off only above Gingerbread, the versions where
        // setOverScrollMode exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            photoGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
            folderList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        // 1 shows the loading state
        stateView.setState(1);

        topBar.titleView.setOnClickListener(this);
        topBar.rightButton.setOnClickListener(this);
        shadeView.setOnClickListener(this);
        folderList.setOnItemClickListener(folderClickListener);
        photoGrid.setOnItemClickListener(photoClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A capture counts only if the target file exists and the result is OK; anything else
        // deletes the file and closes the picker with no result set here.
        if (requestCode == 100) {
            if (new File(cameraPath).isFile() && resultCode == Activity.RESULT_OK) {
                finishWithPath(cameraPath);
            } else {
                FileUtilsLite.deleteFile(cameraPath);
                this.finish();
            }
        }else if (requestCode == 101){
            if (resultCode == RESULT_OK){
                if (data != null && data.hasExtra("info")){
                    SelectPhotoBean selectPhotoBean = data.getParcelableExtra("info");
                    if (selectPhotoBean != null) {
                        finishWithPath(selectPhotoBean.getPath());
                    }
                }
            }
        }

    }

    @Override
    public void onBackPressed() {
        // A visible shade means the folder menu is open, so back closes the menu instead of
        // leaving the activity.
        if (shadeView.isShown()) {
            hideFolderList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_title:
                // The menu opens only once at least one folder has loaded.
                if (folders.size() > 0) {
                    showFolderList();
                }
                break;
            case R.id.boa:
                hideFolderList();
                break;
            case R.id.top_bar_right_btn:
                // An empty selection shows a toast instead of returning a result.
                if (TextUtils.isEmpty(getSelectedPath())) {
                    Toast.makeText(this, StringUtils.getString(R.string.a67), Toast.LENGTH_SHORT).show();
                } else {
                    finishWithPath(getSelectedPath());
                }
                break;
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // First photo list: it is stored under group 0 with the selection cleared, and only
            // then is the folder list requested, so folders load after photos.
            case 100:
                List<String> photos = (List<String>) msg.obj;
                photosByGroup.put(0, photos);
                // 0 hides the state view
                stateView.setState(0);
                photoAdapter.setGroupIndex(0);
                photoAdapter.setSelectedPosition(-1);
                photoAdapter.notifyDataSetChanged();
                ImagePickerUtils.loadFolders(handler);
                break;
            // Folders are appended, not replaced; the title gets its drawable only when at least
            // one folder exists, matching the guard on title clicks.
            case 101:
                List<FolderBean> result = (List<FolderBean>) msg.obj;
                folders.addAll(result);
                folderAdapter.notifyDataSetChanged();
                if (folders.size() > 0) {
                    setTitleArrowDown();
                }
                break;
            // One folder's photos, stored under arg1 as the group index.
            case 102:
                List<String> pathes = (List<String>) msg.obj;
                photosByGroup.put(msg.arg1, pathes);
                photoAdapter.notifyDataSetChanged();
                stateView.setState(0);
                break;

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("camera_path", cameraPath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before any result arrives, so a camera result after recreation still checks the
        // right file.
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString("camera_path", "");
        }
        setContentView(R.layout.tw);

        // Must run before initView, which passes needCamera to the grid adapter.
        readIntentExtras();

        initView();
        ImagePickerUtils.loadAllPhotos(handler,needCamera);
    }

    /**
     * Wraps the single path in an ArrayList under pics_array inside a Bundle stored as the pics
     * extra, then sets RESULT_OK and finishes; for example, a camera shot returns a one-element
     * list holding cameraPath.
     */
    private void finishWithPath(String path) {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        ArrayList<String> pathList = new ArrayList<String>();
        pathList.add(path);
        bundle.putSerializable("pics_array", pathList);
        result.putExtra("pics", bundle);
        setResult(Activity.RESULT_OK, result);
        this.finish();
    }
}
