/*
 * Shows a full-screen, swipeable pager of photos with a dot indicator, a menu button and
 * drag-to-dismiss. setData wires up the adapter, the indicator and the page-change statistics,
 * then builds one PhotoBrowseItemView per photo; the adapter adds and removes these same views as
 * pages come and go. Each page first shows a thumbnail from LoadingBitmapCallback, or a colored
 * placeholder. It then swaps in the full image loaded from its URL and turns zoom on. Each path
 * through dismiss ends in PhotoBrowseHostCallback.close, either at once or after the exit
 * animation, and the dismissed flag drops image results that arrive afterwards.
 */
package com.bralefen.main.feed.photobrowse.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.base.CustomBaseView;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.photobrowse.menu.PhotosMenu;
import com.bralefen.main.feed.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;

import java.util.LinkedList;
import java.util.List;

import razerdp.github.com.baseuilib.widget.common.HackyViewPager;
import razerdp.github.com.baseuilib.widget.imageview.GalleryPhotoView;
import razerdp.github.com.baseuilib.widget.indicator.DotIndicator;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowseView extends CustomBaseView implements View.OnClickListener , PhotoViewAttacher.PhotoViewCallback{
    private HackyViewPager viewPager;
    private DotIndicator indicator;
    private ImageView menuButton;
    private List<PhotoBrowseItemView> itemViews;
    private PhotosMenu photosMenu;
    private PhotoBrowseInfo browseInfo;
    private ViewGroup parentView;
    private BaseFocusFeed feed;

    private PhotoBrowseHostCallback hostCallback;
    private LoadingBitmapCallback loadingCallback;
    private boolean menuEnabled = true;
    private boolean animateExit = true;
    /**
     * Positions whose full-size image has been shown. When such a page is created again,
     * instantiateItem skips the thumbnail and tap-to-dismiss setup.
     */
    private SparseBooleanArray loadedPhotos=new SparseBooleanArray();
    /**
     * Set once by dismiss. It turns later dismiss calls into no-ops and stops late image results
     * from being applied.
     */
    private boolean dismissed = false;

    /**
     * Toggles the menu button, which opens PhotosMenu when clicked.
     */
    public void setCloseButtonVisible(boolean visible){
        menuButton.setVisibility(visible?View.VISIBLE:View.GONE);
    }

    public void setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }
    /**
     * initViews finds maskView and backgroundView by the same id, so the drag fade and the exit
     * animation act on one view.
     */
    private View maskView;
    private View backgroundView;

    @Override
    public void requestDisallowInterceptTouch(boolean disallowIntercept) {
        LivingLog.d("PhotoBrowseView", "requestDisallowInterceptTouch:disallowIntercept:",
                disallowIntercept);
        // parentView is the pager container captured in instantiateItem; until a page has been
        // created, the request is dropped.
        if (parentView != null) {
            parentView.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private class InnerPhotoViewerAdapter extends PagerAdapter {
        /**
         * Thumbnails from LoadingBitmapCallback, kept by position until the full image replaces
         * them and they are recycled.
         */
        private SparseArray<Bitmap> originalBitmaps=new SparseArray<>();
        /**
         * Full-size bitmaps already shown, reused when a page is created again instead of being
         * loaded again.
         */
        private SparseArray<Bitmap> copiedBitmaps=new SparseArray<>();
        /**
         * True until the enter animation has played once for the starting photo.
         */
        private boolean pendingPrimary = true;
        InnerPhotoViewerAdapter() {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in itemViews with its bitmap for the next
            // instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return browseInfo.getPhotosCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Page views are not created here but taken by position from itemViews, which
            // createItemViews fills at the end of setData.
            parentView = container;
            final PhotoBrowseItemView itemView=itemViews.get(position);
            itemView.getPhotoView().setCenterCropMode(true);
            boolean isRepeat=loadedPhotos.get(position);
            // First showing of this position: zoom stays off and a tap dismisses the browser until
            // the full image arrives.
            if(isRepeat==false){
                itemView.getPhotoView().setZoomable(false);
                itemView.getPhotoView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                if(loadingCallback!=null) {
                    Bitmap bitmap = loadingCallback.loadBitmap(position);
                    originalBitmaps.put(position,bitmap);
                    if (BitmapUtilsLite.isValid(bitmap)) {
                        itemView.getPhotoView().setImageBitmap(bitmap);
                    } else {
                        itemView.getPhotoView().setImageDrawable(new ColorDrawable(StaggeredColors.getColor()));
                    }
                }
            }
            // A cached full image is shown directly; otherwise the URL is loaded while the loading
            // indicator shows.
            if(copiedBitmaps.get(position)!=null){
                itemView.getPhotoView().setImageBitmap(copiedBitmaps.get(position));
            }else{
                String url=browseInfo.getPhotoUrls().get(position);
                itemView.showLoading();
                FrescoImageLoader.getInstance().loadBitmap(url, BaseApplication.getContext(), new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(final Bitmap bitmap) {
                        // You can use the bitmap in only limited ways
                        // No need to do any cleanup.
                        if (dismissed) {
                            return;
                        }
                        // Results that arrive after dismissal were dropped above. UI changes are
                        // posted to a view so that they run on the main thread.
                        itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                itemView.hideLoading();
                            }
                        });
                        // Only the result of copyBitmap is kept; a null result means the failure
                        // toast was already shown.
                        final Bitmap tCopiedBitmap = copyBitmap(bitmap);
                        Runnable showResult=new Runnable() {
                            @Override
                            public void run() {
                                // copyBitmap has already shown the toast when the copy failed.
                                if (!BitmapUtilsLite.isValid(tCopiedBitmap)) {
                                    return;
                                }

                                itemView.hideLoading();
                                itemView.getPhotoView().setOnClickListener(null);
                                // The thumbnail from LoadingBitmapCallback is recycled once it is
                                // replaced, so the callback must not reuse the bitmap it returned.
                                if(originalBitmaps.get(position)!=null){
                                    originalBitmaps.get(position).recycle();
                                    originalBitmaps.remove(position);
                                }
                                itemView.getPhotoView().setZoomable(true);
                                // Marks the position so that a page created again keeps zoom on
                                // and skips the thumbnail.
                                loadedPhotos.put(position,true);
                                itemView.getPhotoView().setImageBitmap(tCopiedBitmap);
                                copiedBitmaps.put(position,tCopiedBitmap);
                            }
                        };
                        container.post(showResult);
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                itemView.hideLoading();
                            }
                        });
                        // On failure the thumbnail or placeholder stays, with zoom off and
                        // tap-to-dismiss still active.
                        ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.bja));
                    }
                },"feed");
            }
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // With animateExit off, no enter animation plays either.
            if (!animateExit) {
                super.setPrimaryItem(container, position, object);
                return;
            }
            if (pendingPrimary) {
                // Plays only for the photo the browser opened on, animating from that photo's
                // rectangle in getViewLocalRects.
                if (object instanceof PhotoBrowseItemView
                        && position == browseInfo.getCurrentPhotoPosition()) {
                    pendingPrimary = false;
                    PhotoBrowseItemView view = (PhotoBrowseItemView) object;
                    Rect rect = browseInfo.getViewLocalRects().get(position);
                    view.getPhotoView().playEnterAnima(rect, null);
                }
            }
            super.setPrimaryItem(container, position, object);
        }

        /**
         * Returns null, after showing the failure toast, when the source is invalid or
         * createBitmap throws; catching Throwable also covers OutOfMemoryError.
         */
        private Bitmap copyBitmap(Bitmap originalBitmap) {
            if (!BitmapUtilsLite.isValid(originalBitmap)) {
                ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.bja));
                return null;
            }
            Bitmap newBitmap=null;
            try {
                newBitmap = Bitmap.createBitmap(originalBitmap);
            }catch (Throwable t){
                t.printStackTrace();
                ToastUtils.showToast(getActivity(), StringUtils.getString(R.string.bja));
            }
            return newBitmap;
        }

        public void recycleAll(){
            recycleBitmaps(copiedBitmaps);
            recycleBitmaps(originalBitmaps);
        }

        /**
         * Recycles each bitmap not yet recycled, then empties the array so that later lookups
         * miss.
         */
        private void recycleBitmaps(SparseArray<Bitmap> bitmaps){
            if (bitmaps == null) {
                return;
            }
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(bitmaps.keyAt(i));
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            bitmaps.clear();
        }
    }

    public PhotoBrowseView(Context context) {
        super(context);
    }

    public PhotoBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The context must be an Activity or the cast throws; the toasts, the menu and the page views
     * all use it.
     */
    private Activity getActivity() {
        return (Activity) getContext();
    }

    /**
     * hostCallback must be set before the menu opens, because it is read without a null check. The
     * PhotosMenu is created once and reused.
     */
    private void showMenu() {
        if (photosMenu == null) {
            photosMenu = new PhotosMenu();
        }
        photosMenu.showMenu(getActivity());
        if (hostCallback.getHostView() != null) {
            photosMenu.setAnchorView(hostCallback.getHostView());
        }
        photosMenu.setHostCallback(new PhotoHostCallback() {
            @Override
            public void close() {
                PhotoBrowseView.this.dismiss();
            }
        });
        // Passes null rather than an empty URL list.
        List<String> realUrls=null;
        if(browseInfo!=null && Utils.isNotEmpty(browseInfo.getPhotoUrls())){
            realUrls=browseInfo.getPhotoUrls();
        }
        photosMenu.bindFeed(feed, viewPager.getCurrentItem(),realUrls);
        photosMenu.setBarVisible(menuEnabled);
    }

    private void createItemViews() {
        itemViews = new LinkedList<>();
        int count = browseInfo.getPhotosCount();
        for (int i = 0; i < count; i++) {
            PhotoBrowseItemView view = new PhotoBrowseItemView(getActivity());
            // Cleaning on detach is off because destroyItem detaches these views and
            // instantiateItem adds them back.
            view.getPhotoView().setCleanOnDetachedFromWindow(false);
            view.getPhotoView().setOnDragDismissListener(new PhotoViewAttacher.OnDragDismissListener() {
                @Override
                public void dismiss() {
                    PhotoBrowseView.this.dismiss();
                }

                @Override
                public void onDragCancel() {
                    maskView.setAlpha(1);
                }

                @Override
                public void onDrag(float distance) {
                    // A negative distance keeps the mask fully opaque.
                    if (distance < 0) {
                        maskView.setAlpha(1);
                        return;
                    }
                    // Fade the mask out as the photo is dragged further away
                    float alpha = 1 - (distance / 800);
                    // Example: a drag of 400 gives 1 - 400/800 = 0.5, and a drag of 800 gives 0;
                    // longer drags go below zero.
                    maskView.setAlpha(alpha);
                }
            });
            // Here "this" is PhotoBrowseView, whose requestDisallowInterceptTouch passes the
            // request on to the pager container.
            view.getPhotoView().setPhotoViewCallback(this);
            view.getPhotoView().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v1) {
                    PhotoBrowseView.this.dismiss();
                }
            });
            itemViews.add(view);
        }
    }

    /**
     * Runs only once. It closes at once when there is no child view or when animateExit is off;
     * otherwise it closes when the exit animation ends.
     */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // itemViews must already be built, so dismiss needs setData to have run.
        PhotoBrowseItemView childView = itemViews.get(viewPager.getCurrentItem());
        if (childView == null) {
            LivingLog.d("PhotoBrowseView", "childView is null");
            hostCallback.close();
            return;
        }
        if (!animateExit) {
            hostCallback.close();
            return;
        }
        // The exit animation takes the photo back to the current page's rectangle, with
        // backgroundView passed as its background.
        Rect rect = browseInfo.getViewLocalRects().get(viewPager.getCurrentItem());
        childView.hideLoading();
        childView.getPhotoView().playExitAnima(rect, backgroundView, new GalleryPhotoView.OnExitAnimaEndListener() {
            @Override
            public void onExitAnimaEnd() {
                hostCallback.close();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.az5) {
            showMenu();
        }
    }

    @Override
    protected void initViews() {
        viewPager = (HackyViewPager) findViewById(R.id.c3k);
        backgroundView = findViewById(R.id.dlv);
        indicator = (DotIndicator) findViewById(R.id.a7r);
        menuButton = (ImageView) findViewById(R.id.az5);
        menuButton.setOnClickListener(this);
        maskView = findViewById(R.id.dlv);
        // Animates the mask to full opacity over 350 ms once the views are found.
        ViewPropertyAnimator animator = maskView.animate();
        animator.setDuration(350);
        animator.alpha(1);
        animator.start();
    }

    public void setLoadingCallback(LoadingBitmapCallback loadingCallback) {
        this.loadingCallback = loadingCallback;
    }

    /**
     * Recycles the bitmaps the adapter holds and clears its caches, then destroys every photo
     * view.
     */
    public void recycleImages(){
        InnerPhotoViewerAdapter adapter=(InnerPhotoViewerAdapter)viewPager.getAdapter();
        if(adapter!=null){
            adapter.recycleAll();
        }
        if(!Utils.isEmpty(itemViews)){
            for(PhotoBrowseItemView itemView:itemViews){
                itemView.getPhotoView().destroy();
            }
        }
    }

    public void setHostCallback(PhotoBrowseHostCallback hostCallback) {
        this.hostCallback = hostCallback;
    }

    public void setAnimateExit(boolean animateExit) {
        this.animateExit = animateExit;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a62;
    }

    public interface PhotoHostCallback {
        void close();
    }

    /**
     * Owner of the browser: close is called when dismissal finishes. getHostView may return null
     * and is used only to anchor the menu.
     */
    public interface PhotoBrowseHostCallback {
        void close();

        View getHostView();
    }

    /**
     * Supplies the thumbnail shown while the full image loads. An invalid result shows a
     * placeholder color, and a valid bitmap is later recycled by the adapter.
     */
    public interface LoadingBitmapCallback {
        Bitmap loadBitmap(int position);
    }

    /**
     * Must run after initViews, because it uses indicator and viewPager. feed may be null, in
     * which case the statistics use an empty relate id.
     */
    public void setData(BaseFocusFeed feed, PhotoBrowseInfo info) {
        this.feed = feed;
        String relateId="";
        if(feed!=null){
            relateId=feed.relateid;
        }
        this.browseInfo = info;
        indicator.init(getActivity(), browseInfo.getPhotosCount());
        indicator.setCurrentSelection(browseInfo.getCurrentPhotoPosition());
        viewPager.setAdapter(new InnerPhotoViewerAdapter());
        // A single photo locks paging.
        viewPager.setLocked(browseInfo.getPhotosCount()==1);
        viewPager.setCurrentItem(browseInfo.getCurrentPhotoPosition());
        // The starting page is reported here because the page listener is added only after
        // setCurrentItem.
        EventAgentWrapper.onFeedImageBrowse(getContext(),relateId,browseInfo.getCurrentPhotoPosition());
        final String pageRelateId=relateId;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrentSelection(position);
                EventAgentWrapper.onFeedImageBrowse(getContext(),pageRelateId,position);
            }
        });
        // Built last; the adapter's instantiateItem reads itemViews by position, one view per
        // photo.
        createItemViews();
    }
}
