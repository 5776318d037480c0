/*
 * Lets the user pick a cover frame for a recorded video and hands the result back to the calling
 * screen. onCreate reads the video path and a parcelable list of frame infos from the intent. It
 * then extracts a thumbnail file for every entry that has no path, sorts the list by time and
 * gives it to the horizontal cover list. The first frame is selected automatically: it is loaded
 * into the zoomable preview, and a blurred copy becomes the dimmed background; later taps arrive
 * through onCoverSelected. On confirm, the preview's drawing cache is copied on the main thread. A
 * ForeTask then writes a scaled cover and the loaded bitmap to the cache directory, and its
 * foreground callback returns both paths with RESULT_OK.
 */
package com.ixvavan.kuaiya.effvideo.videocover;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.stackblur.StackBlurManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.asynctask.fortask.ForeTask;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.effvideo.LocalVideoManagerLite;
import com.bralefen.effvideo.videocover.adapter.CoversAdapter;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideosdk.R;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ChooseVideoCoverActivity extends BaseFragmentActivity implements View.OnClickListener,
        CoversAdapter.OnCoverSelectListener {

    private static final String TAG = "ChooseVideoCoverActi";

    //录制视频提取出来的缩略图缓存路径
    private static final String cacheDirPath = GlobalFunctionsLite.getStorageDir(AppEnvLite.getContext()) + File.separator + "video" + File.separator + "cache" + File.separator;

    private PhotoViewAttacher photoAttacher;//设置缩放
    private LinearLayoutManager layoutManager;

    private String videoPath = "";
    private ArrayList<LocalVideoInfo> videoInfos = new ArrayList<>();//录制视频的缩略图列表
    private String selectedCoverPath = "";//选择的封面
    private String originCoverPath = "";//裁减前的封面

    private ViewGroup rootView;//根ViewGroup
    public TextView cancelButton;//取消
    public TextView titleTextView;//选择封面
    public TextView confirmButton;//确定
    private RecyclerView coversRecyclerView;
    private SimpleDraweeView blurBackground;//背景高斯模糊的图片
    private RelativeLayout headerLayout;//上部预览图部分
    private PhotoView coverPhotoView;//当前预览图区域
    private CoversAdapter coversAdapter;
    private LocalVideoInfo selectedVideoInfo;//当前选中的封面信息
    private TextView progressView;

    private Bitmap currentBitmap;
    /**
     * Copied from the view's drawing cache on the main thread, so the background save works on its
     * own bitmap rather than reading the view.
     */
    private Bitmap coverSnapshot;//确定时在主线程取得的预览图
    @NonNull
    private String newCoverPath() {
        // Builds the path from the current millisecond, e.g. a time of 12345 gives cacheDirPath +
        // "12345videocover.jpg". Two calls in the same millisecond would give the same path. It
        // does not create the directory; ensureCacheDir does that.
        return cacheDirPath + System.currentTimeMillis() + "videocover.jpg";
    }

    /**
     * Creates the cache directory if needed and returns its path, so callers can concatenate a
     * file name in one expression.
     */
    private String ensureCacheDir() {
        GlobalFunctionsLite.ensureDir(cacheDirPath);
        return cacheDirPath;
    }

    private void initPhotoAttacher() {
        photoAttacher = new PhotoViewAttacher(coverPhotoView);
        photoAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoAttacher.setZoomable(true);
    }

    /**
     * 生成合适的缩略图，更新本地缩略图列表
     */
    private void generateThumbnails() {
        // With no video or no frames, nothing is selected and neither the background nor the list
        // is filled.
        if (TextUtils.isEmpty(videoPath) || Utils.isEmpty(videoInfos)) {
            return;
        }

        //利用时间戳作为名字
        long time = System.currentTimeMillis();
        // One timestamp is shared by all thumbnails in this run, so a frame at time 500 is written
        // as "<time>_500.jpg", which keeps the names of one batch distinct.
        for (LocalVideoInfo thumb : videoInfos) {
            //已有缩略图路径，直接使用
            if (!TextUtils.isEmpty(thumb.path)) {
                continue;
            }
            String thumbPath = ensureCacheDir() + time + "_" + thumb.time + ".jpg";
            // The frame time is cast to int before extraction. The path is stored back into the
            // same LocalVideoInfo, so the later preview and blur loads read this file.
            BralefenPlayView.generateThumbnail(videoPath, thumbPath, 0, 0, (int) thumb.time);
            thumb.path = thumbPath;
        }

        // Ascending time order makes index 0, the default selection, the earliest frame.
        Collections.sort(videoInfos, new LocalVideoInfoComparator());
        // Selects position 0 before the adapter receives its data.
        showBlurredBackground(videoInfos);
        //绑定本地缩略图列表
        coversAdapter.setData(videoInfos);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        rootView = (ViewGroup) findViewById(R.id.l);
        cancelButton = (TextView) findViewById(R.id.t);//取消
        cancelButton.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.s);
        confirmButton = (TextView) findViewById(R.id.u);//确定
        confirmButton.setOnClickListener(this);
        blurBackground = (SimpleDraweeView) findViewById(R.id.ooo000o);
        headerLayout = (RelativeLayout) findViewById(R.id.o0o0o0);
        coverPhotoView = (PhotoView) findViewById(R.id.oo00o0);
        initPhotoAttacher();
        progressView = (TextView) findViewById(R.id.x);
        //固定headerLayout和blurBackground的高度
        final ViewGroup.LayoutParams headerLayoutParams = headerLayout.getLayoutParams();
        // Makes the preview area square, with its height equal to the screen width.
        headerLayoutParams.height = DisplayUtils.getScreenWidth();
        headerLayout.setLayoutParams(headerLayoutParams);
        final ViewGroup.LayoutParams blurBackgroundParams = blurBackground.getLayoutParams();
        // The blurred background is taller than the header by one dimension plus twice another, so
        // it also reaches behind the cover list.
        blurBackgroundParams.height = headerLayoutParams.height + getResources()
                .getDimensionPixelSize(R.dimen.oo00) + getResources()
                .getDimensionPixelSize(R.dimen.oo0o) * 2;
        blurBackground.setLayoutParams(blurBackgroundParams);
        blurBackground.setAlpha(0.3f);
        coversRecyclerView = (RecyclerView) findViewById(R.id.o000ooo);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
                false);
        coversRecyclerView.setLayoutManager(layoutManager);
        // Each cover cell is a fifth of the screen width and 1.8 times as tall, e.g. a 1080 px
        // screen gives 216 × 388 (388.8 truncated).
        final int newCoverWidth = (int) (DisplayUtils.getScreenWidth() / 5.0f);
        final int newCoverHeight = (int) (newCoverWidth * 1.8f);
        final ViewGroup.LayoutParams coversRecyclerviewParams = coversRecyclerView.getLayoutParams();
        coversRecyclerviewParams.height = newCoverHeight;
        coversRecyclerView.setLayoutParams(coversRecyclerviewParams);
        // The adapter receives the same cell size as the list height set above.
        coversAdapter = new CoversAdapter(this, newCoverWidth, newCoverHeight);
        coversAdapter.setOnCoverSelectListener(this);
        coversRecyclerView.setAdapter(coversAdapter);
        cancelButton.setTextColor(getResources().getColor(R.color.oo0o));
        confirmButton.setTextColor(getResources().getColor(R.color.oo0o));
        titleTextView.setTextColor(getResources().getColor(R.color.ooo));
        rootView.setBackgroundColor(getResources().getColor(R.color.o00o));
    }

    /**
     * 利用BitmapUtilsLite类，将coverPhotoView的bitmap保存到sdcard。
     *
     * @param path 保存到sdcard的路径
     */
    private void saveCoverImage(String path) {
        //利用BitmapUtilsLite提供的方法，将bitmap进行处理
        final Bitmap coverSave = BitmapUtilsLite.scaleBitmap(coverSnapshot,
                LocalVideoManagerLite.getCoverSize(), LocalVideoManagerLite.getCoverSize());
        // Saves the on-screen snapshot, including the user's zoom and pan, scaled to the cover
        // size from LocalVideoManagerLite.
        BitmapUtilsLite.saveBitmap(path, coverSave, true);
        // Also saves the full bitmap loaded for the selected frame, before cropping, under a
        // second fresh path that the result intent returns as origin_cover_path.
        originCoverPath = newCoverPath();
        BitmapUtilsLite.saveBitmap(originCoverPath, currentBitmap, true);
    }

    /**
     * onClick()方法中，点击cancel和confirm，返回数据给上一个activiy，并结束当前的activity
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Cancel clears the selection and returns RESULT_CANCELED with no data.
        if (id == R.id.t) {
            selectedVideoInfo = null;
            setResult(RESULT_CANCELED, null);
            finish();
        } else if (id == R.id.u) {
                // With no selected frame, confirm also returns RESULT_CANCELED.
                if (selectedVideoInfo == null) {
                    setResult(RESULT_CANCELED, null);
                    finish();
                    return;
                }
                //开启photoview的绘制缓存
                coverPhotoView.setDrawingCacheEnabled(true);
                final Bitmap drawingCache = coverPhotoView.getDrawingCache();
                coverSnapshot = drawingCache == null ? null : drawingCache.copy(Bitmap.Config.ARGB_8888, false);
                // The progress view shows while the cover files are written.
                progressView.setVisibility(View.VISIBLE);
                new ForeTask() {
            @Override
            protected void onForeground() {
                final Intent intent = new Intent();
                // The calling screen reads these two keys: the scaled cover path and the unscaled
                // original.
                intent.putExtra("selected_cover_filepath", selectedCoverPath);
                intent.putExtra("origin_cover_path", originCoverPath);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            protected void onBackground() {
                //生成新的封面
                selectedCoverPath = newCoverPath();
                saveCoverImage(selectedCoverPath);
            }
        }.execute();
    }
}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.o0o);
        // Reads the video path and the frame list under the same keys the caller uses.
        videoPath = getIntent().getStringExtra("video_path");
        LivingLog.d(TAG, "onCreate:mVideoPath:" + videoPath);
        videoInfos = getIntent().<LocalVideoInfo>getParcelableArrayListExtra("video_infos");//得到录制视频的缩略图
        initView();
        // Must follow initView, because generateThumbnails uses the adapter that initView creates.
        generateThumbnails();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 选中第一张封面，并以其模糊图作为背景
     *
     * @param videos
     */
    private void showBlurredBackground(ArrayList<LocalVideoInfo> videos) {
        //如果为空，直接返回
        if (Utils.isEmpty(videos)) {
            return;
        }
        //默认选择第一张图
        coversAdapter.setSelectedPosition(0);
        final LocalVideoInfo defaultCover = videos.get(0);
        onCoverSelected(defaultCover);

        // Loads the first frame's file a second time, this time only to produce the background
        // blur.
        FrescoImageLoader.getInstance().loadBitmap("file://" + defaultCover.path, AppEnvLite.getContext(), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(final Bitmap bitmap) {
                if (!BitmapUtilsLite.isValid(bitmap)) {
                    return;
                }
                // Blurs with radius 30 inside the loader callback. Only setting the image is
                // posted to the UI thread, and initView sets its 0.3 alpha.
                final Bitmap blurredBitmap = new StackBlurManager(bitmap).process(30);
                if (!BitmapUtilsLite.isValid(blurredBitmap)) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        blurBackground.setImageBitmap(blurredBitmap);
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

            }
        }, "other");
    }

    /**
     * 取得选择的封面，并根据路径得到bitmap缓存设置为当前预览图
     *
     * @param info
     */
    @Override
    public void onCoverSelected(final LocalVideoInfo info) {
        // Stored even when null, so a null selection makes confirm return RESULT_CANCELED.
        selectedVideoInfo = info;
        if(info == null) {
            return;
        }
        FrescoImageLoader.getInstance().loadBitmap("file://" + info.path, AppEnvLite.getContext(), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(final Bitmap loadedBitmap) {
                // The bitmap passed to a BaseBitmapDataSubscriber is only valid during the
                // callback, so a copy is kept for the view and for the later save.
                final Bitmap bitmap = BitmapUtilsLite.isValid(loadedBitmap)
                        ? loadedBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                ChooseVideoCoverActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!BitmapUtilsLite.isValid(bitmap)) {
                                return;
                            }
                            // Kept so saveCoverImage can write the uncropped frame.
                            currentBitmap = bitmap;
                            coverPhotoView.setImageBitmap(bitmap);
                            // Refreshes the attacher after the drawable changes, so zoom and pan
                            // apply to the new image.
                            photoAttacher.update();
                        } catch (Throwable de) {
                            de.printStackTrace();
                        }
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, "other");
    }

    private class LocalVideoInfoComparator implements Comparator<LocalVideoInfo> {
        @Override
        public int compare(LocalVideoInfo o1, LocalVideoInfo o2) {
            // Orders by time ascending. Collections.sort is stable, so frames with equal times
            // keep their incoming order.
            if (o1.time > o2.time) {
                return 1;
            } else if (o1.time == o2.time) {
                return 0;
            } else {
                return -1;
            }
        }
    }

}
