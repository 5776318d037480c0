/*
 * Shows a swipeable preview of the image paths passed in the "list" extra and lets the user share
 * the page on screen. onCreate must run initView, initSizes and setupPager in that order: the
 * pager views come first, then the list and page size are read, then the adapter is filled and the
 * last page is selected. The fields currentPosition and imagePaths tie the pager listeners, the
 * arrow buttons and the share callbacks together. One share path copies the image to a temp file
 * off the main thread, uploads it, and hands the URL to ShareToKYActivity. A timestamp makes only
 * the newest upload reach the UI.
 */
package com.ixvavan.kuaiya.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.network.service.warning.WarningReportService;
import com.bralefen.share.ImageShareManager;
import com.bralefen.share.OnePageShareView;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareTopBarView;
import com.bralefen.share.SimpleShareViewListener;
import com.bralefen.share.bean.ShareHJBean;
import com.bralefen.share.bean.ShareSize;
import com.bralefen.share.bean.ShareViewType;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.uploadS3.SimpleUploadS3Listener;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.MediaStoreCompat;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.xpackconfig.xpackBuildConfig;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Handles clicks on the two arrow buttons itself; other clicks go to anonymous listeners.
 */
public class CapturePreviewActivity extends BaseFragmentActivity
        implements View.OnClickListener {

    private ViewPager viewPager;
    private PreviewAdapter previewAdapter;
    private OnePageShareView shareView;
    private View rootView;
    private ImageShareManager imageShareManager;
    /**
     * Taken straight from the intent extra; stays null when the extra is absent, and then paging
     * setup and arrow updates do nothing.
     */
    private List<String> imagePaths;

    /**
     * Set only by setupPager, so it stays 0 when no paths arrive.
     */
    private int pageCount;
    /**
     * Page index the share callbacks read; the second pager listener keeps it in step with swipes.
     */
    private int currentPosition;
    private TextView titleView;
    /**
     * Stays 0 unless the screen-size check in initSizes passes, and setupPager keeps the layout's
     * own size when it is 0.
     */
    private int pageWidth;
    private int pageHeight;

    private UploadS3Manager uploadManager;
    /**
     * Stamped just before each upload and handed to its listener as requestTime; a callback whose
     * requestTime differs belongs to an older upload.
     */
    private long lastUploadTime;
    /**
     * Filled with the first URL of each successful upload, keyed by the listener's filePath.
     */
    private Map<String, String> uploadedUrls = new HashMap<>();

    public CapturePreviewActivity() {
        uploadManager = new UploadS3Manager();
    }

    private void setupShareView() {
        // The empty Object array means the string is used without format arguments.
        shareView.setTitle(StringUtils.getString(R.string.c3v, new Object[0]));
        List<ShareViewType> items = new ArrayList<>();
        items.add(new ShareViewType("朋友圈", 1, ShareViewType.MOMENTS));
        items.add(new ShareViewType("微信", 0, ShareViewType.WECHAT));
        items.add(new ShareViewType("QQ", 3, ShareViewType.QQ));
        items.add(new ShareViewType("微博", 2, ShareViewType.WEIBO));
        UserUtilsLite.isGuest();

        // Items appear in the order they were added to the list.
        shareView.setShareItems(items);

        shareView.setShareListener(new SimpleShareViewListener() {
            @Override
            public void onWechatClick() {
                // Each target reads the current page's path at click time; getPath returns null
                // when currentPosition is past the end of the list.
                imageShareManager.setShareImage(previewAdapter.getPath(currentPosition), "", 4);
                imageShareManager.shareToWechat();
            }

            @Override
            public void onMomentsClick() {
                imageShareManager.setShareImage(previewAdapter.getPath(currentPosition), "", 4);
                imageShareManager.shareToMoments();
            }

            @Override
            public void onAppShareClick() {
                // The callback can fire while the activity is being torn down, so it stops before
                // starting any file work.
                if (activityDestroyed) {
                    return;
                }
                String path = previewAdapter.getPath(currentPosition);
                if (path != null) {
                    final Uri uri = Uri.parse(path);
                    // The millisecond timestamp gives each tap its own temp file, so two quick
                    // taps don't write to the same copy.
                    final File file = new File(FileUtilsLite.getTempDir(), System.currentTimeMillis() + ".jpg");
                    final String absolutePath = file.getAbsolutePath();
                    // The copy from the content or file URI runs off the main thread; upload
                    // starts in onComplete, only once the copy has finished.
                    JobWorker.submit(new JobWorker.Task<Object>() {

                        @Override
                        public Object doInBackground() throws IOException, JSONException {

                            MediaStoreCompat.INSTANCE.copyToFile(uri, file);
                            return super.doInBackground();
                        }

                        @Override
                        public void onComplete(Object o) {
                            super.onComplete(o);
                            // An empty or failed copy leaves no file, and then nothing is
                            // uploaded.
                            if (file.exists()) {
                                // Example: taps at t=1000 and t=2000 start two uploads; if the
                                // first finishes last, its requestTime 1000 no longer equals
                                // lastUploadTime 2000, so it shows no toast and opens no share
                                // screen.
                                lastUploadTime = System.currentTimeMillis();
                                uploadManager.uploadImage(file, new SimpleUploadS3Listener(lastUploadTime, absolutePath) {

                                    @Override
                                    public void onFailed(int reason, int serverNumber, String msg, String tag) {
                                        LivingLog.e("capture_upload", "upload image failed, errno:" + reason);
                                        // only the latest upload reports to the user
                                        if (requestTime == lastUploadTime) {
                                            if (activityDestroyed) {
                                                return;
                                            }
                                            ToastUtils.show(getApplicationContext(), StringUtils.getString(R.string.c1p, new Object[0]));
                                        }
                                        // The failure is reported for every upload, stale or not;
                                        // only the toast is limited to the newest one.
                                        WarningReportService.INSTANCE.reportUploadFailed(tag, serverNumber, msg);
                                    }

                                    @Override
                                    public void onSuccess(UploadS3Manager.UploadS3Task task) {
                                        List<String> list = task.getUrls();
                                        if (list != null && list.size() > 0) {
                                            String url = list.get(0);
                                            if (!TextUtils.isEmpty(url)) {
                                                // The URL is stored even for a stale upload; only
                                                // the newest one goes on to the share screen.
                                                uploadedUrls.put(filePath, url);
                                                if (requestTime == lastUploadTime) {
                                                    shareLocalImage(filePath, url);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                // Runs at once on every click, before the background copy or upload finishes and
                // even when the path is null.
                ShareInfo info = imageShareManager.getShareInfo();
                if (info != null) {
                    EventAgentWrapper.onContentShare(BaseApplication.getContext(), "hj", info.releateId,info.page,info.resourceType);
                }
            }

            @Override
            public void onWeiboClick() {
                imageShareManager.setShareImage(previewAdapter.getPath(currentPosition), "", 4);
                imageShareManager.shareToWeibo();
            }

            @Override
            public void onQQClick() {
                imageShareManager.setShareImage(previewAdapter.getPath(currentPosition), "", 4);
                imageShareManager.shareToQQ();
            }

            @Override
            public void onQzoneClick() {
                imageShareManager.setShareImage(previewAdapter.getPath(currentPosition), "", 4);
                imageShareManager.shareToQzone();
            }
        });
    }

    private void initShareManager() {
        // Not created when sharing is disabled in the build config, so the share callbacks rely on
        // setupShareView and this running together.
        imageShareManager = new ImageShareManager(this);
        imageShareManager.setStatisticInfo(UserUtilsLite.getUid(), "gift_screenshot", "pic");
    }

    private void initSizes() {
        int width = DisplayUtils.getScreenWidth();
        int height = DisplayUtils.getScreenHeight();
        // Uses the shorter screen side minus the status bar. Example: a 1080x2340 screen with a 72
        // px status bar gives basicHeight 1008.
        int basicHeight = (height < width ? height : width) - DisplayUtils.getStatusBarHeight((Context) this);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("list")) {
            imagePaths = intent.getStringArrayListExtra("list");

        }
        // The height left after subtracting a dimension resource is the page height.
        pageHeight = basicHeight - getResources().getDimensionPixelOffset(R.dimen.dd);
        if (basicHeight > DisplayUtils.getMinHeight() && BitmapUtilsLite.captureHeight > 0) {
            // Matches the capture's aspect ratio; multiplying before dividing avoids integer
            // truncation. Example: pageHeight 900 with a 720x1280 capture gives 900*720/1280 =
            // 506.
            pageWidth = pageHeight * BitmapUtilsLite.captureWidth / BitmapUtilsLite.captureHeight;
        }
    }

    private void showNextPage() {
        // Does nothing on the last page; the arrow itself is also hidden there.
        if (currentPosition < pageCount - 1) {
            if (viewPager != null) {
                viewPager.setCurrentItem(currentPosition + 1);
            }
        }
    }

    private void showPreviousPage() {
        if (currentPosition > 0) {
            if (viewPager != null) {
                viewPager.setCurrentItem(currentPosition - 1);
            }
        }
    }

    /**
     * qu is the previous arrow and qv the next one, as onClick shows. It reads the pager's own
     * current item, so it does not depend on the order in which the two page listeners run.
     */
    private void updateArrows() {
        if (imagePaths != null && imagePaths.size() > 0) {
            int size = imagePaths.size();
            if (size > 0) {
                // With one image, both arrows are hidden.
                if (size == 1) {
                    rootView.findViewById(R.id.qu).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.qv).setVisibility(View.INVISIBLE);
                } else {
                    // The first page hides only the previous arrow and the last page only the next
                    // arrow; pages in between show both.
                    if (viewPager.getCurrentItem() == 0) {
                        rootView.findViewById(R.id.qu).setVisibility(View.INVISIBLE);
                        rootView.findViewById(R.id.qv).setVisibility(View.VISIBLE);
                    } else if (viewPager.getCurrentItem() == size - 1) {
                        rootView.findViewById(R.id.qu).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.qv).setVisibility(View.INVISIBLE);
                    } else {
                        rootView.findViewById(R.id.qu).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.qv).setVisibility(View.VISIBLE);
                    }
                }
            } else {
                rootView.findViewById(R.id.qu).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.qv).setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setupPager() {
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Resizes the pager only when initSizes worked out a width; otherwise the layout size
        // stays.
        if (params != null && pageWidth > 0) {
            params.width = pageWidth;
            params.height = pageHeight;
            viewPager.setLayoutParams(params);
        }
        if (previewAdapter != null) {
            // The adapter copies the list and ignores null or empty input.
            previewAdapter.setPaths(imagePaths);
        }
        if (imagePaths != null && imagePaths.size() > 0) {
            pageCount = imagePaths.size();
            // Opens on the newest capture. Example: 3 paths select index 2, and the title shows
            // page 3.
            currentPosition = pageCount - 1;
            viewPager.setCurrentItem(currentPosition);
            updateTitle(currentPosition + 1);
        }
    }

    private void initView() {
        rootView = findViewById(R.id.cjs);
        viewPager = (ViewPager) rootView.findViewById(R.id.qx);

        // The adapter is given the application context, not the activity.
        previewAdapter = new PreviewAdapter(getApplicationContext());

        viewPager.setAdapter(previewAdapter);
        // This listener only refreshes the arrows; a second one added below tracks the position
        // and title, and both receive page selections.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                updateArrows();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        ShareTopBarView shareTopBar = (ShareTopBarView) rootView.findViewById(R.id.c7f);
        titleView = (TextView) shareTopBar.findViewById(R.id.d5r);
        titleView.setText(StringUtils.getString(R.string.ck7, new Object[0]));
        shareTopBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareView = (OnePageShareView) rootView.findViewById(R.id.qw);
        // Starts hidden.
        shareView.setVisibility(View.GONE);

        rootView.findViewById(R.id.qu).setOnClickListener(this);
        rootView.findViewById(R.id.qv).setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Keeps the share callbacks pointed at the page now on screen.
                currentPosition = i;
                updateTitle(currentPosition + 1);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Arrow taps go through setCurrentItem, which fires the page listeners, so the position,
        // title and arrows update just as they do on a swipe.
        switch (view.getId()) {
            case R.id.qu:
                showPreviousPage();
                break;
            case R.id.qv:
                showNextPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, which runs inside the base onCreate or just after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gn);

        initView();
        initSizes();
        setupPager();
        updateArrows();
        // When the build disables sharing, no share items or listener are set and
        // imageShareManager stays null.
        if (!xpackBuildConfig.disableShare) {
            setupShareView();
            initShareManager();
        }
    }

    @Override
    protected void onDestroy() {
        if (previewAdapter != null) {
            // The adapter holds its own copy, so both it and the intent list are cleared.
            previewAdapter.clearPaths();
        }
        if (imagePaths != null && imagePaths.size() > 0) {
            imagePaths.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void updateTitle(int index) {
        if (titleView != null) {
            // A single page shows the plain title; otherwise the title is formatted with the
            // 1-based index and the total page count.
            if (pageCount == 1) {
                titleView.setText(StringUtils.getString(R.string.ck7, new Object[0]));
            } else {
                titleView.setText(StringUtils.getString(R.string.c3t, new Object[]{index, pageCount}));
            }
        }
    }

    private void shareLocalImage(String path, String url) {
        // Called from an upload callback that can finish after the screen is gone.
        if (activityDestroyed) {
            return;
        }

        ShareHJBean shareHJBean = new ShareHJBean();
        shareHJBean.type = 1;
        shareHJBean.urls = url;

        // The temp file path gets a file scheme prefix, and the uploaded URL goes alongside it in
        // the bean.
        shareHJBean.picPath = "file://" + path;
        // Uses the shared capture dimensions, not the copied file's real size.
        shareHJBean.addShareSize(new ShareSize(BitmapUtilsLite.captureWidth, BitmapUtilsLite.captureHeight));
        ShareToKYActivity.start(this, shareHJBean);
    }

    public static void start(Activity activity, ArrayList<String> paths) {
        Intent intent = new Intent();
        intent.setClass(activity, CapturePreviewActivity.class);
        // Read back by initSizes under the same "list" key.
        intent.putExtra("list", paths);
        activity.startActivity(intent);
    }

    /**
     * Feeds the pager one full-size image view per path, reusing views that slide off screen.
     */
    public static class PreviewAdapter extends PagerAdapter {

        private List<String> paths = new ArrayList<>();
        /**
         * destroyItem adds views at the head and instantiateItem polls from the head, so the view
         * removed last is reused first.
         */
        private LinkedList<SimpleDraweeView> recycledViews = new LinkedList<>();
        private Context context;
        /**
         * Counts the getItemPosition calls still owed POSITION_NONE; it is 0 at construction
         * because paths is still empty.
         */
        private int refreshCount = paths.size();

        public PreviewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The page object is the view itself, as isViewFromObject expects.
            SimpleDraweeView view = (SimpleDraweeView) object;
            container.removeView(view);
            recycledViews.addFirst(view);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // after new data, force the existing pages to be rebuilt
            if (refreshCount > 0) {
                refreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A reused view keeps the placeholder, scale and failure setup from when it was first
            // made; only its image is reloaded.
            SimpleDraweeView view = recycledViews.poll();
            if (view == null) {
                view = new SimpleDraweeView(container.getContext());
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);

                GenericDraweeHierarchy hierarchy = view.getHierarchy();
                // Both placeholder and failure use the same drawable and are center-cropped like
                // the image.
                hierarchy.setPlaceholderImage(context.getResources().getDrawable(R.drawable.bgf), ScalingUtils.ScaleType.CENTER_CROP);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                hierarchy.setFailureImage(context.getResources().getDrawable(R.drawable.bgf), ScalingUtils.ScaleType.CENTER_CROP);
            }
            // The path string is parsed as a URI, so it must carry a scheme the loader
            // understands.
            String path = paths.get(position);
            FrescoImageLoader.getInstance().loadImage(view, Uri.parse(path), "other");
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }

        public void setPaths(List<String> paths) {
            // Null or empty input is ignored, so existing pages remain.
            if (paths != null && paths.size() > 0) {
                this.paths.clear();
                this.paths.addAll(paths);
                refreshCount = paths.size();
                notifyDataSetChanged();
            }
        }

        public String getPath(int position) {
            // Positions at or past the end return null; a negative position still reaches get and
            // throws IndexOutOfBoundsException.
            if (position < paths.size()) {
                return paths.get(position);
            }
            return null;
        }

        public void clearPaths() {
            // It does not reset refreshCount; with no items left the pager removes its pages.
            this.paths.clear();
            notifyDataSetChanged();
        }
    }


}
