/*
 * Keeps one list of photos as the screen's state. It is first filled from the file paths handed
 * in, then replaced by any pick that arrives in an intent or an activity result. Each time the
 * list changes it is mirrored into SelectedPhotoItemsManager and redrawn. The manager is
 * initialised in onCreate and released in onDestroy, and PublishConstants is marked unfinished for
 * the same span. Publishing sends a copy of the list and the trimmed text, and a flag blocks a
 * second send until onResult arrives.
 */
package com.bralefen.dynamicpublish;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.picturecreate.PhotoPickActivity;
import com.bralefen.picturecreate.PictureCreateManager;
import com.bralefen.picturecreate.SelectedPhotoItemsManager;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.upload.PictureUploadManager;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Writes a dynamic: a text, the photos picked on PhotoPickActivity (or handed in as file paths),
 * and for a song dynamic the song it is about. Publishing uploads the photos with the text through
 * PictureUploadManager. While this screen is open it holds its photos in SelectedPhotoItemsManager,
 * so a picker opened from here hands its pick back instead of publishing by itself.
 */
public class DynamicPublishActivity extends BaseActivity implements View.OnClickListener,
        PictureUploadManager.OnGetRelatedID {

    /**
     * Intent keys shared by both start methods and onCreate.
     */
    private static final String EXTRA_PATHS = "publish_paths";
    private static final String EXTRA_FROM_HOME = "from_home";

    /**
     * The photos in the order shown; the picker is opened with a copy of them, and uploads receive
     * a copy too.
     */
    private final ArrayList<PhotoItem> photos = new ArrayList<>();
    private String selectedBuckets;
    private int selectedBucketPosition;
    /**
     * Read again from every intent, with the current value as the default, so a later intent
     * without the extra keeps it.
     */
    private boolean goFocus;
    /**
     * Set in publish and cleared in onResult, so only one upload runs at a time.
     */
    private boolean publishing;

    private EditText contentView;
    private LinearLayout photosView;
    private View addView;

    public static void start(Activity activity, int publishType, ArrayList<String> paths, boolean fromHome) {
        Intent intent = new Intent(activity, DynamicPublishActivity.class);
        intent.putExtra("publish_type", publishType);
        intent.putStringArrayListExtra(EXTRA_PATHS, paths);
        intent.putExtra(EXTRA_FROM_HOME, fromHome);
        activity.startActivity(intent);
    }

    /** A song dynamic: the title fills the text, the song and its description are shown above the photos. */
    public static void start(Activity activity, int publishType, ArrayList<String> paths, String title,
                             String song, String songDesc, boolean goFocus) {
        Intent intent = new Intent(activity, DynamicPublishActivity.class);
        intent.putExtra("publish_type", publishType);
        intent.putStringArrayListExtra(EXTRA_PATHS, paths);
        intent.putExtra("title", title);
        intent.putExtra("song", song);
        intent.putExtra("song_desc", songDesc);
        intent.putExtra("go_focus", goFocus);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_publish_activity);
        // Must run before takePicked, which fills the manager through getInstance; if the manager
        // is missing, that step is skipped.
        SelectedPhotoItemsManager.init();
        // Stays false while this screen is open; onDestroy sets it back to true.
        PublishConstants.setPublishFinished(false);
        contentView = findViewById(R.id.dynamic_publish_content);
        photosView = findViewById(R.id.dynamic_publish_photos);
        addView = findViewById(R.id.dynamic_publish_add);
        addView.setOnClickListener(this);
        findViewById(R.id.dynamic_publish_cancel).setOnClickListener(this);
        findViewById(R.id.dynamic_publish_send).setOnClickListener(this);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            contentView.setText(title);
        }
        String song = intent.getStringExtra("song");
        if (!TextUtils.isEmpty(song)) {
            TextView songView = findViewById(R.id.dynamic_publish_song);
            String desc = intent.getStringExtra("song_desc");
            songView.setText(TextUtils.isEmpty(desc) ? song : song + " - " + desc);
            songView.setVisibility(View.VISIBLE);
        }
        ArrayList<String> paths = intent.getStringArrayListExtra(EXTRA_PATHS);
        if (paths != null) {
            for (String path : paths) {
                File file = new File(path);
                // Each path becomes a photo whose copyPath is the same path, with the file's name
                // and last-modified time taken from disk.
                PhotoItem item = new PhotoItem(path, file.getName(), Uri.fromFile(file), "", file.lastModified());
                item.copyPath = path;
                photos.add(item);
            }
        }
        // Runs for the first intent too, so a launch that carries a pick replaces the path photos,
        // and the result is mirrored into the manager either way.
        takePicked(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        takePicked(intent);
    }

    /** A pick from the photo picker or its preview replaces the photos shown. */
    private void takePicked(Intent intent) {
        goFocus = intent.getBooleanExtra("go_focus", goFocus);
        ArrayList<PhotoItem> picked = intent.getParcelableArrayListExtra("pending_publish");
        // Without a pick the photos stay as they are, and the rest of the method only re-syncs the
        // manager and redraws.
        if (picked != null) {
            photos.clear();
            photos.addAll(picked);
            // The bucket and its position change only when the intent carries them; otherwise the
            // last ones are kept for the next picker launch.
            if (intent.hasExtra("selected_buckets")) {
                selectedBuckets = intent.getStringExtra("selected_buckets");
                selectedBucketPosition = intent.getIntExtra("selected_bucket_position", 0);
            }
        }
        SelectedPhotoItemsManager manager = SelectedPhotoItemsManager.getInstance();
        if (manager != null) {
            // The manager is cleared and refilled in the same order, so it holds exactly what this
            // screen shows.
            manager.clear();
            for (PhotoItem item : photos) {
                manager.add(item);
            }
        }
        showPhotos();
    }

    private void showPhotos() {
        photosView.removeAllViews();
        // Thumbnails are 80dp square with a gap of a tenth of that; at density 3 that is 240px
        // with a 24px margin.
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        for (PhotoItem item : photos) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageURI(item.imageUri);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = size / 10;
            photosView.addView(image, params);
        }
        // The add button goes after the thumbnails only while fewer than nine photos are shown;
        // with nine it disappears.
        if (photos.size() < 9) {
            photosView.addView(addView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only picture request codes that return OK with data count; a cancelled pick leaves the
        // photos unchanged.
        if (PictureCreateManager.isPictureRequestCode(requestCode) && resultCode == RESULT_OK && data != null) {
            takePicked(data);
        }
    }

    private void publish() {
        if (publishing) {
            return;
        }
        // A dynamic needs at least one photo; without one the user gets a toast and publishing is
        // not flagged.
        if (photos.isEmpty()) {
            ToastUtils.showToast(this, getString(R.string.dynamic_publish_need_photo));
            return;
        }
        publishing = true;
        // A copy is sent so that later picks cannot change the list being uploaded.
        PictureUploadManager.uploadPhotos(new ArrayList<>(photos), contentView.getText().toString().trim(), "", this);
    }

    @Override
    public void onResult(String id, String url) {
        // The result is handled on the UI thread because it touches views and the publishing flag.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared before the finishing check, so a failed send can be tried again.
                publishing = false;
                if (isFinishing()) {
                    return;
                }
                // An empty id counts as failure; the screen stays open with its photos.
                if (TextUtils.isEmpty(id)) {
                    ToastUtils.showToast(DynamicPublishActivity.this, getString(R.string.dynamic_publish_failed));
                    return;
                }
                ToastUtils.showToast(DynamicPublishActivity.this, getString(R.string.dynamic_publish_done));
                PublishInterface publishInterface = PublishInject.INSTANCE.getPublishInterface();
                // The main tab opens only when goFocus was set and a publish interface has been
                // injected.
                if (goFocus && publishInterface != null) {
                    publishInterface.openMainTab(DynamicPublishActivity.this);
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dynamic_publish_add) {
            PhotoPickActivity.startPhotoPickDefault(this, "INTENT_SHOW_PIC", selectedBuckets,
                    selectedBucketPosition, false, new ArrayList<>(photos));
        } else if (id == R.id.dynamic_publish_send) {
            publish();
        } else if (id == R.id.dynamic_publish_cancel) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the manager that onCreate set up, after which takePicked would find no manager
        // to fill.
        SelectedPhotoItemsManager.release();
        PublishConstants.setPublishFinished(true);
    }
}
