/*
 * Shows the image URIs passed in the intent's "list" extra as swipeable pages and lets the user
 * share the page on screen. onCreate builds the views, sizes the pager from the screen and
 * BitmapUtilsLite dimensions, loads the list into PreviewAdapter starting on the last page, then
 * wires the share sheet and creates the ImageShareManager. Two page listeners keep currentPage,
 * the page indicator and the arrow visibility in step. Most share targets hand the current URI to
 * ImageShareManager; the "hj" target copies the image to a temp file on a JobWorker, uploads it
 * through UploadS3Manager and opens ShareToHJActivity with the returned URL.
 */
package com.bralefen.share;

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
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.network.service.warning.WarningReportService;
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
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class CapturePreviewActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private PreviewAdapter adapter;
    private View rootView;
    private TextView pageTextView;
    /**
     * currentPage is the zero-based index of the visible page, updated by the second page
     * listener; pageCount is set only in setupViewPager, so it stays 0 when the list is missing or
     * empty and nextPage then does nothing.
     */
    private int currentPage, pageCount;
    private List<String> picList;

    /**
     * Maps each temp file path to the first URL its upload returned; entries are added only in
     * onSuccess.
     */
    private Map<String, String> uploadedUrls = new HashMap<>();

    private ImageShareManager shareManager;

    /**
     * Both stay 0 unless initLayoutSize computes them, and setupViewPager resizes the pager only
     * when pagerWidth is positive, so otherwise the layout's own size is used.
     */
    private int pagerWidth;
    private int pagerHeight;

    private UploadS3Manager uploadManager = new UploadS3Manager();
    /**
     * Start time of the latest upload; each upload listener compares its own requestTime against
     * it so that only the newest upload toasts or opens the share page.
     */
    private long uploadTime;

    private OnePageShareView shareView;

    /**
     * Registers two page listeners: the first redraws the arrows from viewPager.getCurrentItem(),
     * the second records the index in currentPage and shows it as a 1-based page number.
     */
    private void initView() {
        rootView = findViewById(com.qihoo.qchatkit.R.id.root_layout);
        viewPager = rootView.findViewById(R.id.w0);
        adapter = new PreviewAdapter(getApplicationContext());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateNavigationArrows();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        ShareTopBarView shareTopBarView = rootView
                .findViewById(R.id.cu4);
        pageTextView = shareTopBarView.findViewById(R.id.dz4);
        // Initial text; setupViewPager replaces it with the page number once there are pictures.
        pageTextView.setText(StringUtils.getString(R.string.cxa));
        shareTopBarView.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareView = rootView.findViewById(R.id.vz);
        rootView.findViewById(R.id.vx).setOnClickListener(this);
        rootView.findViewById(R.id.vy).setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                updatePageIndicator(currentPage + 1);
            }

        });
    }

    /**
     * The Dynamic entry is only added when the user has a token, so signed-out users see four
     * targets.
     */
    private void setupShareSheet() {
        shareView.setTitle(StringUtils.getString(R.string.ccf));
        List<ShareViewType> shareViewTypeList = new ArrayList<>();
        shareViewTypeList.add(new ShareViewType("朋友圈", 1, ShareViewType.ICON_MOMENTS));
        shareViewTypeList.add(new ShareViewType("微信", 0, ShareViewType.ICON_WEIXIN));
        shareViewTypeList.add(new ShareViewType("QQ", 3, ShareViewType.ICON_QQ));
        shareViewTypeList.add(new ShareViewType("微博", 2, ShareViewType.ICON_WEIBO));
        if (UserUtilsLite.hasToken()) {
            shareViewTypeList.add(new ShareViewType("我的动态", 5, ShareViewType.ICON_DYNAMIC));
        }
        shareView.setShareTypes(shareViewTypeList);
        shareView.setShareViewListener(new SimpleShareViewListener() {
            @Override
            public void onShareWeixin() {
                // Every share path reads the URI of currentPage; getUrl returns null when
                // currentPage is at or past the list size, which is the case for an empty list.
                shareManager.setShareImage(adapter.getUrl(currentPage), "", 4);
                shareManager.shareToWeixin();
            }

            @Override
            public void onShareHJ() {
                // destroyed is checked here and again in each callback because the copy and upload
                // finish after this method returns and the activity may be gone by then.
                if (destroyed) {
                    return;
                }
                String url = adapter.getUrl(currentPage);
                if (url != null) {
                    final Uri uri = Uri.parse(url);
                    // The temp file is named by the current milliseconds, so each tap writes a new
                    // file instead of reusing an earlier copy.
                    final File file = new File(FileUtilsLite.getTempDir(), System.currentTimeMillis() + ".jpg");
                    final String filePath = file.getAbsolutePath();
                    JobWorker.submit(new JobWorker.Task<Object>() {

                        @Override
                        public Object doInBackground() throws IOException, JSONException {
                            // Copies the content behind the URI into the temp file off the main
                            // thread; the upload starts in onComplete only if the file exists
                            // afterwards.
                            MediaStoreCompat.instance.copyUriToFile(uri, file);
                            return super.doInBackground();
                        }

                        @Override
                        public void onComplete(Object res) {
                            super.onComplete(res);
                            if (file.exists()) {
                                // Each new upload overwrites uploadTime, and the listener keeps
                                // its own copy in requestTime; e.g. tapping at 1000 and then 1500
                                // leaves only the 1500 upload able to toast or open the share
                                // page.
                                uploadTime = System.currentTimeMillis();
                                uploadManager.uploadImage(file, new SimpleUploadS3Listener(uploadTime, filePath) {
                                    @Override
                                    public void onFailed(int errno, int job, String url, String path) {
                                        LivingLog.error("wzt", "upload image failed, errno:" + errno);
                                        // Failures from older uploads are still reported to
                                        // WarningReportService but do not show a toast.
                                        if (requestTime == uploadTime) {
                                            if (destroyed) {
                                                return;
                                            }
                                            ToastUtils.showToast(getApplicationContext(), StringUtils.getString(R.string.ca8));
                                        }
                                        WarningReportService.INSTANCE.reportUploadFailure(path, job, url);
                                    }

                                    @Override
                                    public void onSuccess(UploadS3Manager.UploadS3Task task) {
                                        List<String> s3UrlList = task.getUrls();
                                        // Only the first URL the upload task returns is used, and
                                        // an empty one is ignored.
                                        if (s3UrlList != null && s3UrlList.size() > 0) {
                                            String url = s3UrlList.get(0);
                                            if (!TextUtils.isEmpty(url)) {
                                                uploadedUrls.put(filePath, url);
                                                // only the most recent upload opens the share page
                                                if (requestTime == uploadTime) {
                                                    shareToHJ(filePath, url);
                                                }
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
                // The share statistic is sent on every tap, before the copy finishes and even when
                // there was no URL to upload.
                ShareInfo shareInfo = shareManager.getShareInfo();
                if (shareInfo != null) {
                    EventAgentWrapper.onContentShare(BaseApplication.getContext(), "hj", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
                }
            }

            @Override
            public void onShareQzone() {
                shareManager.setShareImage(adapter.getUrl(currentPage), "", 4);
                shareManager.shareToQzone();
            }

            @Override
            public void onShareTimeline() {
                shareManager.setShareImage(adapter.getUrl(currentPage), "", 4);
                shareManager.shareToMoments();
            }

            @Override
            public void onShareWeibo() {
                shareManager.setShareImage(adapter.getUrl(currentPage), "", 4);
                shareManager.shareToWeibo();
            }

            @Override
            public void onShareQQ() {
                shareManager.setShareImage(adapter.getUrl(currentPage), "", 4);
                shareManager.shareToQQ();
            }
        });
    }

    private void initShareManager() {
        shareManager = new ImageShareManager(this);
        // The uid and the "gift_screenshot" and "pic" tags are attached to every share made
        // through this manager.
        shareManager.setStatParams(UserUtilsLite.getUid(), "gift_screenshot", "pic");
    }

    /**
     * Uses the smaller screen side as the usable height; e.g. a 1080x2340 screen with a 60 px
     * status bar gives contentHeight 1020, and if the other layout takes 300 px then pagerHeight
     * is 720.
     */
    private void initLayoutSize() {
        int w = DisplayUtils.getScreenWidth();
        int h = DisplayUtils.getScreenHeight();
        int min = h < w ? h : w;
        int statusBarHeight = DisplayUtils.getStatusBarHeight(this);//状态栏高度
        int contentHeight = min - statusBarHeight;//内容高度

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("list")) {
                // The extra is cast unchecked; if it is absent picList stays null and the pager,
                // arrows and indicator keep their defaults.
                picList = (List<String>) intent
                        .getStringArrayListExtra("list");
            }
        }
        pagerHeight = contentHeight - getResources().getDimensionPixelOffset(com.qihoo.qchatkit.R.dimen.capture_share_other_layout_height);//左右箭头和分享区域的总高度
        // The sHeight check avoids dividing by zero; multiplying before dividing keeps integer
        // precision, e.g. 720 * 2340 / 1080 = 1560 for a 2340x1080 bitmap.
        if (contentHeight > DisplayUtils.getMinHeight() && BitmapUtilsLite.sHeight > 0) {
            pagerWidth = pagerHeight * BitmapUtilsLite.sWidth / BitmapUtilsLite.sHeight;
        }
    }

    private void shareToHJ(String path, String url) {
        if (destroyed) {
            return;
        }
        ShareHJBean hjBean = new ShareHJBean();
        hjBean.type = 1;
        hjBean.urls = url;
        hjBean.picPath = "file://" + path;
        hjBean.addShareSize(new ShareSize(BitmapUtilsLite.sWidth, BitmapUtilsLite.sHeight));
        ShareToHJActivity.startFromActivity(CapturePreviewActivity.this, hjBean);
    }

    /**
     * The previous and next arrows share this listener; other clicks fall through the switch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vx:
                previousPage();
                break;
            case R.id.vy:
                nextPage();
                break;
        }
    }

    /**
     * The bound uses pageCount, so on the last page or with no pages the tap is ignored;
     * setCurrentItem then fires both page listeners.
     */
    private void nextPage() {
        if (currentPage < pageCount - 1) {
            if (viewPager != null) {
                viewPager.setCurrentItem(currentPage + 1);
            }
        }
    }

    private void previousPage() {
        if (currentPage > 0) {
            if (viewPager != null) {
                viewPager.setCurrentItem(currentPage - 1);
            }
        }
    }

    /**
     * With one picture both arrows are hidden, on the first page only the previous arrow is
     * hidden, on the last page only the next arrow; with no list nothing is changed.
     */
    private void updateNavigationArrows() {
        if (picList != null && picList.size() > 0) {
            int count = picList.size();
            if (count > 0) {
                if (count == 1) {
                    rootView.findViewById(R.id.vx).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.vy).setVisibility(View.INVISIBLE);
                } else if (viewPager.getCurrentItem() == 0) {
                    rootView.findViewById(R.id.vx).setVisibility(View.INVISIBLE);
                    rootView.findViewById(R.id.vy).setVisibility(View.VISIBLE);
                } else if (viewPager.getCurrentItem() == count - 1) {
                    rootView.findViewById(R.id.vx).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.vy).setVisibility(View.INVISIBLE);
                } else {
                    rootView.findViewById(R.id.vx).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.vy).setVisibility(View.VISIBLE);
                }
            } else {
                rootView.findViewById(R.id.vx).setVisibility(View.INVISIBLE);
                rootView.findViewById(R.id.vy).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * page is 1-based; a single picture shows a fixed string, otherwise the format gets page and
     * total, e.g. 2 and 3 for the middle of three pictures.
     */
    private void updatePageIndicator(int page) {
        if (pageTextView != null) {
            if (pageCount == 1) {
                pageTextView.setText(StringUtils.getString(R.string.cxa));
            } else {
                pageTextView.setText(StringUtils.getString(R.string.ccd, page, pageCount));
            }
        }
    }

    /**
     * Must run after initView (adapter and pager exist) and initLayoutSize (picList and sizes are
     * read).
     */
    private void setupViewPager() {
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        if (layoutParams != null) {
            if (pagerWidth > 0) {
                layoutParams.width = pagerWidth;
                layoutParams.height = pagerHeight;
                viewPager.setLayoutParams(layoutParams);
            }
        }
        if (adapter != null) {
            adapter.setUrls(picList);
        }
        if (picList != null && picList.size() > 0) {
            pageCount = picList.size();
            // Opens on the newest picture, the last in the list; with three pictures currentPage
            // becomes 2 and the indicator shows page 3.
            currentPage = pageCount - 1;
            viewPager.setCurrentItem(currentPage);
            updatePageIndicator(currentPage + 1);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Empties the adapter before the list so the pager is not left pointing at pages for
        // cleared entries.
        if (adapter != null) {
            adapter.clear();
        }
        if (picList != null && picList.size() > 0) {
            picList.clear();
        }
        super.onDestroy();
    }

    /**
     * requestWindowFeature must come before setContentView; the order below matters because
     * setupViewPager and updateNavigationArrows read picList, and shareManager is created last but
     * is only used once the user taps a share entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iz);
        initView();
        initLayoutSize();
        setupViewPager();
        updateNavigationArrows();
        setupShareSheet();
        initShareManager();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Recycles SimpleDraweeView instances: destroyItem pushes the removed view onto the front of
     * recycledViews and instantiateItem takes it back from the front, so only views that have
     * never been created get their placeholder, failure image and scale type set up.
     */
    public static class PreviewAdapter extends PagerAdapter {

        private List<String> urls;
        private LinkedList<SimpleDraweeView> recycledViews;
        private Context context;

        public PreviewAdapter(Context context) {
            urls = new ArrayList<>();
            recycledViews = new LinkedList<>();
            // urls is still empty here, so refreshCount starts at 0.
            refreshCount = urls.size();
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SimpleDraweeView draweeView = (SimpleDraweeView) object;
            container.removeView(draweeView);
            recycledViews.addFirst(draweeView);
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        private int refreshCount;

        /**
         * After setUrls, the next refreshCount calls return POSITION_NONE so the pager rebuilds
         * pages it already holds; e.g. three URLs force three rebuilds, and later calls fall back
         * to the default result.
         */
        @Override
        public int getItemPosition(Object object) {
            if (refreshCount > 0) {
                refreshCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // poll returns null when nothing has been recycled, which is when a new view is built.
            SimpleDraweeView draweeView = recycledViews.poll();
            if (draweeView == null) {
                draweeView = new SimpleDraweeView(container.getContext());
                draweeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                final GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
                hierarchy.setPlaceholderImage(context.getResources().getDrawable(com.qihoo.qchatkit.R.drawable.main_def_bg), ScalingUtils.ScaleType.CENTER_CROP);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                hierarchy.setFailureImage(context.getResources().getDrawable(com.qihoo.qchatkit.R.drawable.main_def_bg), ScalingUtils.ScaleType.CENTER_CROP);
            }
            // position comes from the pager and lies within getCount, so it indexes urls directly.
            String imagePath = urls.get(position);
            FrescoImageLoader.getInstance().loadImage(draweeView, Uri.parse(imagePath), "other");
            container.addView(draweeView);
            return draweeView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * A null or empty list is ignored and the current contents stay; otherwise the URLs are
         * copied into this adapter's own list, so clearing the caller's list later does not empty
         * the pager.
         */
        public void setUrls(List<String> urls) {
            if (urls != null && urls.size() > 0) {
                this.urls.clear();
                this.urls.addAll(urls);
                refreshCount = urls.size();
                notifyDataSetChanged();
            }
        }

        public void clear() {
            urls.clear();
            notifyDataSetChanged();
        }

        /**
         * Returns null when index is at or past the end, which the share callbacks check before
         * parsing the URI.
         */
        public String getUrl(int index) {
            return index < urls.size() ? urls.get(index) : null;
        }
    }

}
