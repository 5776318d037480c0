/*
 * Shows a feed's photos in a full-screen pager with a dot indicator, opening and closing with
 * animations from and to the thumbnail rectangles. bindData sets up the pager and builds one item
 * view per photo. The inner adapter first shows a host-supplied placeholder, then loads the full
 * image, caches it per position and turns zoom on. A tap, a finished drag or the menu all end in
 * dismiss, which plays the exit animation and then asks the host callback to close. releasePhotos
 * recycles the cached bitmaps and destroys the photo views, and opening and detaching post state
 * events on the event bus.
 */
package com.bralefen.feeds.image.photobrowse.view;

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
import com.bralefen.feeds.R;
import com.bralefen.feeds.image.photobrowse.menu.PhotosMenu;
import com.bralefen.feeds.image.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.manager.EventBusManager;
import com.bralefen.minisizewatch.MinisizeWatchInfo;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import razerdp.github.com.baseuilib.widget.common.HackyViewPager;
import razerdp.github.com.baseuilib.widget.imageview.GalleryPhotoView;
import razerdp.github.com.baseuilib.widget.indicator.DotIndicator;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoBrowseView extends CustomBaseView implements View.OnClickListener, PhotoViewAttacher.PhotoViewCallback {

    public PhotoBrowseView(Context context) {
        super(context);
    }

    public PhotoBrowseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private HackyViewPager photoPager;

    private DotIndicator pageIndicator;

    /**
     * Holds the photo count, URLs, starting position and thumbnail rectangles. It is set by
     * bindData and read by the adapter and by dismiss.
     */
    private PhotoBrowseInfo photoBrowseInfo;

    /**
     * Optional source of placeholder bitmaps, shown before the full image arrives.
     */
    private LoadingBitmapCallback loadingBitmapCallback;

    /**
     * Must be set before dismiss or the menu runs, because it is called without a null check.
     */
    private PhotoBrowseHostCallback hostCallback;

    private BaseFocusFeed focusFeed;

    /**
     * One item view per photo, indexed by position. The adapter reuses these views rather than
     * creating new pages.
     */
    private List<PhotoBrowseItemView> photoItems;

    private View contentView;

    private boolean menuEnabled = true;

    private String fromSource = "";

    /**
     * When false, the enter and exit animations are skipped and dismiss closes at once.
     */
    private boolean animateFromView = true;

    /**
     * The host closes the browser and may supply an anchor view for the menu.
     */
    public interface PhotoBrowseHostCallback {
        void close();

        View getAnchorView();
    }

    /**
     * Close hook given to the photos menu; here it calls dismiss.
     */
    public interface PhotoHostCallback {
        void close();
    }

    private ImageView menuButton;

    private PhotosMenu photosMenu;

    private Activity getActivity() {
        return (Activity) getContext();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.photo_browse_view;
    }

    @Override
    protected void initView() {
        photoPager = (HackyViewPager) findViewById(R.id.photo_pager);
        pageIndicator = (DotIndicator) findViewById(R.id.dot_indicator);
        menuButton = (ImageView) findViewById(R.id.menu_button);
        menuButton.setOnClickListener(this);
        contentView = findViewById(R.id.content_view);
        playOpenAlphaAnim();
        // notify mini-size watch listeners: state 5 on open, 6 on detach
        MinisizeWatchInfo info = new MinisizeWatchInfo();
        info.setState(5);
        EventBusManager.getInstance().getBus().post(info);
    }

    /**
     * Reports an analytics event with the feed id, the zero-based page position and the source
     * tag.
     */
    public static void trackPhotoClick(Context c, String relateid, int position, String fromPart) {
        HashMap<String, String> map = new HashMap<>();
        map.put("relateid", relateid);
        map.put("position", String.valueOf(position));
        map.put("from", fromPart);
        EventAgentWrapper.onEvent(c, "trends_picture_click", map);
    }

    public void bindData(BaseFocusFeed feed, PhotoBrowseInfo browseInfo) {
        focusFeed = feed;
        photoBrowseInfo = browseInfo;
        // Uses an empty id when no feed is given, so tracking still runs.
        final String relateid = feed != null ? feed.relateid : "";

        pageIndicator.init(getActivity(), photoBrowseInfo.getPhotosCount());
        pageIndicator.setCurrentSelection(photoBrowseInfo.getCurrentPhotoPosition());

        InnerPhotoViewerAdapter adapter = new InnerPhotoViewerAdapter();
        photoPager.setAdapter(adapter);

        // A single photo locks the pager so it cannot be swiped.
        photoPager.setLocked(photoBrowseInfo.getPhotosCount() == 1);
        photoPager.setCurrentItem(photoBrowseInfo.getCurrentPhotoPosition());
        // The starting page is tracked here because the page listener is added only after
        // setCurrentItem and so never hears about it.
        trackPhotoClick(getContext(), relateid, photoBrowseInfo.getCurrentPhotoPosition(), fromSource);
        photoPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageIndicator.setCurrentSelection(position);
                trackPhotoClick(getContext(), relateid, position, fromSource);
            }
        });

        initPhotoItems();
    }

    public void setFromSource(String source) {
        fromSource = source;
    }

    /**
     * Creates one item view per photo and wires its gestures. Dragging fades the whole content,
     * and a finished drag or a tap dismisses.
     */
    private void initPhotoItems() {
        photoItems = new LinkedList<>();
        for (int i = 0; i < photoBrowseInfo.getPhotosCount(); i++) {
            PhotoBrowseItemView itemView = new PhotoBrowseItemView(getActivity());
            // Cleanup on detach is off because destroyItem detaches views that instantiateItem
            // later re-adds. releasePhotos destroys them at the end.
            itemView.getPhotoView().setCleanOnDetachedFromWindow(false);
            itemView.getPhotoView().setOnDragDismissListener(new PhotoViewAttacher.OnDragDismissListener() {
                @Override
                public void onDrag(float offsetY) {
                    // Upward drags keep the background fully opaque.
                    if (offsetY < 0) {
                        contentView.setAlpha(1.0f);
                        return;
                    }
                    // The fade is linear: an offset of 200 gives 1 - 200/800 = 0.75, and an offset
                    // of 800 reaches 0.
                    final float alpha = 1f - offsetY / 800f;
                    contentView.setAlpha(alpha);
                }

                @Override
                public void onDragCancel() {
                    contentView.setAlpha(1.0f);
                }

                @Override
                public void dismiss() {
                    PhotoBrowseView.this.dismiss();
                }
            });
            // Lets the photo view route touch-interception requests to
            // requestDisallowInterceptTouch.
            itemView.getPhotoView().setPhotoViewCallback(this);
            itemView.getPhotoView().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    PhotoBrowseView.this.dismiss();
                }
            });

            photoItems.add(itemView);
        }
    }

    /**
     * Last container passed to instantiateItem, used to forward touch-interception requests. It is
     * null before the first page is made.
     */
    private ViewGroup currentContainer;

    /**
     * Pager adapter over photoItems that also owns the placeholder and full-image bitmaps, both
     * keyed by position.
     */
    private class InnerPhotoViewerAdapter extends PagerAdapter {

        /**
         * Full images per position, reused when a page is instantiated again.
         */
        private SparseArray<Bitmap> loadedBitmaps = new SparseArray<>();

        /**
         * Placeholders from loadingBitmapCallback. An entry is recycled and removed once its full
         * image is shown.
         */
        private SparseArray<Bitmap> placeholderBitmaps = new SparseArray<>();

        /**
         * True until the enter animation has played for the starting page.
         */
        private boolean firstPrimary = true;

        /**
         * Recycles every bitmap not yet recycled, skipping null entries, then empties the array. A
         * null array is ignored.
         */
        private void recycleBitmaps(SparseArray<Bitmap> bitmaps) {
            if (bitmaps == null) {
                return;
            }
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bmp = bitmaps.get(bitmaps.keyAt(i));
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            bitmaps.clear();
        }

        /**
         * Returns null with a failure toast when the source is unusable or createBitmap throws.
         * Catching Throwable also covers OutOfMemoryError.
         */
        private Bitmap copyBitmap(Bitmap src) {
            if (!BitmapUtilsLite.isBitmapAvailable(src)) {
                ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.photo_load_failed));
                return null;
            }
            try {
                return Bitmap.createBitmap(src);
            } catch (Throwable t) {
                t.printStackTrace();
                ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.photo_load_failed));
            }
            return null;
        }

        public void releaseBitmaps() {
            recycleBitmaps(loadedBitmaps);
            recycleBitmaps(placeholderBitmaps);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view. The item view and its cached bitmap stay, so a revisit shows
            // the image without reloading.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return photoBrowseInfo.getPhotosCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            currentContainer = container;
            final PhotoBrowseItemView itemView = photoItems.get(position);

            itemView.getPhotoView().setCenterCropMode(true);

            // Until a position's full image has been shown, zoom is off and a click dismisses. The
            // placeholder is the callback's bitmap if usable, otherwise a solid color.
            if (!loadedPositions.get(position)) {
                itemView.getPhotoView().setZoomable(false);
                itemView.getPhotoView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });

                if (loadingBitmapCallback != null) {
                    Bitmap bitmap = loadingBitmapCallback.loadBitmap(position);
                    // Stored even when null or unusable; the later lookup skips null entries.
                    placeholderBitmaps.put(position, bitmap);
                    if (BitmapUtilsLite.isBitmapAvailable(bitmap)) {
                        itemView.getPhotoView().setImageBitmap(bitmap);
                    } else {
                        itemView.getPhotoView().setImageDrawable(new ColorDrawable(StaggeredColors.getColor()));
                    }
                }

            }

            // A cached full image is shown directly. Otherwise the URL is loaded while the spinner
            // shows.
            if (loadedBitmaps.get(position) != null) {
                itemView.getPhotoView().setImageBitmap(loadedBitmaps.get(position));
            } else {
                String url = photoBrowseInfo.getPhotoUrls().get(position);
                itemView.showLoading();
                FrescoImageLoader.getInstance().loadBitmap(url, container.getContext().getApplicationContext(), new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        // Hiding is posted to the view because the subscriber callback may not run
                        // on the UI thread.
                        itemView.post(new Runnable() {
                            @Override
                            public void run() {
                                itemView.hideLoading();
                            }
                        });
                        ToastUtils.showToast(getActivity(), StringUtilsLite.getString(R.string.photo_load_failed));
                    }

                    @Override
                    protected void onNewResultImpl(final Bitmap bitmap) {
                        // Results arriving after dismiss has started are ignored.
                        if (closing) {
                            return;
                        }
                        // The spinner hide is posted through a weak reference, so the queued task
                        // does not keep the item view reachable.
                        itemView.post(new PhotoRunnable(itemView));

                        // The delivered bitmap goes through copyBitmap before use; the result may
                        // be null.
                        final Bitmap copied = copyBitmap(bitmap);

                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // When the copy failed, copyBitmap has shown the toast and the
                                // placeholder stays in place, with zoom still off.
                                if (!BitmapUtilsLite.isBitmapAvailable(copied)) {
                                    return;
                                }
                                itemView.hideLoading();
                                itemView.getPhotoView().setOnClickListener(null);
                                // The placeholder is recycled and replaced by the full image in
                                // the same UI-thread run. The position is then marked loaded, so
                                // later instantiations skip the placeholder and keep zoom on.
                                if (placeholderBitmaps.get(position) != null) {
                                    placeholderBitmaps.get(position).recycle();
                                    placeholderBitmaps.remove(position);
                                }
                                itemView.getPhotoView().setZoomable(true);
                                loadedPositions.put(position, true);
                                itemView.getPhotoView().setImageBitmap(copied);
                                loadedBitmaps.put(position, copied);
                            }
                        };
                        container.post(runnable);
                    }
                }, "feed");
            }
            // The reused item view is added to the container and returned as the key that
            // isViewFromObject compares.
            container.addView(itemView);
            return itemView;

        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (!animateFromView){
                super.setPrimaryItem(container, position, object);
                return;
            }
            // The enter animation plays once, only when the primary page is the starting position,
            // and grows from that photo's thumbnail rectangle. Calls for other positions leave
            // firstPrimary true.
            if (firstPrimary) {
                if (object instanceof PhotoBrowseItemView) {
                    if (position == photoBrowseInfo.getCurrentPhotoPosition()) {
                        firstPrimary = false;
                        PhotoBrowseItemView view = (PhotoBrowseItemView) object;
                        Rect src = photoBrowseInfo.getViewLocalRects().get(position);
                        view.getPhotoView().playEnterAnima(src, null);
                    }
                }
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Positions whose full image has been shown. Missing keys read as false.
     */
    private SparseBooleanArray loadedPositions = new SparseBooleanArray();

    /**
     * Static and holding only a weak reference, so the posted task keeps neither the outer view
     * nor the item view strongly reachable.
     */
    static class PhotoRunnable implements Runnable {
        WeakReference<PhotoBrowseItemView> viewRef;

        PhotoRunnable(PhotoBrowseItemView itemView) {
            this.viewRef = new WeakReference<>(itemView);
        }

        @Override
        public void run() {
            PhotoBrowseItemView itemView = viewRef.get();
            if (itemView == null) {
                return;
            }
            itemView.hideLoading();
        }
    }

    /**
     * Set once by dismiss and never cleared. It blocks repeated dismissals and drops image results
     * that arrive later.
     */
    private boolean closing = false;

    /**
     * Closes at most once. With no current item view, or with animations off, the host closes at
     * once. Otherwise the current photo animates back to its thumbnail rectangle, with contentView
     * handed to the exit animation, and the host closes when the animation ends.
     */
    public void dismiss() {
        if (closing) {
            return;
        }
        closing = true;
        PhotoBrowseItemView childView = photoItems.get(photoPager.getCurrentItem());
        if (childView == null) {
            LivingLog.logInfo("PhotoBrowseView", "childView is null");
            hostCallback.close();
            return;
        }

        if (!animateFromView){
            hostCallback.close();
            return;
        }

        Rect targetBounds = photoBrowseInfo.getViewLocalRects().get(photoPager.getCurrentItem());

        // The spinner is stopped so it does not show during the exit animation.
        childView.hideLoading();

        childView.getPhotoView().playExitAnima(targetBounds, contentView, new GalleryPhotoView.OnExitAnimaEndListener() {
            @Override
            public void onExitAnimaEnd() {
                hostCallback.close();
            }
        });
    }

    /**
     * Fades contentView to full opacity over 350 ms; called from initView.
     */
    private void playOpenAlphaAnim() {
        ViewPropertyAnimator animator = contentView.animate();
        animator.setDuration(350);
        animator.alpha(1f);
        animator.start();
    }

    /**
     * Recycles all cached full images and placeholders, including any still on screen, and
     * destroys every photo view. The views must not be drawn afterwards.
     */
    public void releasePhotos() {
        InnerPhotoViewerAdapter adapter = (InnerPhotoViewerAdapter) photoPager.getAdapter();
        if (adapter != null) {
            adapter.releaseBitmaps();
        }
        if (!Utils.isEmpty(photoItems)) {
            for (PhotoBrowseItemView photoBrowseItemView : photoItems) {
                photoBrowseItemView.getPhotoView().destroy();
            }
        }
    }

    public void setLoadingBitmapCallback(LoadingBitmapCallback loadingBitmapCallback) {
        this.loadingBitmapCallback = loadingBitmapCallback;
    }

    public void setAnimateFromView(boolean animateFromView){
        this.animateFromView = animateFromView;
    }

    public void setHostCallback(PhotoBrowseHostCallback hostCallback) {
        this.hostCallback = hostCallback;
    }

    public void setMenuButtonVisible(boolean visible) {
        menuButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Passed to photosMenu.show each time the menu opens.
     */
    public void setMenuEnabled(boolean menuEnabled) {
        this.menuEnabled = menuEnabled;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.menu_button) {
            showPhotosMenu();
        }
    }

    /**
     * Builds the menu once and reuses it. Its activity, anchor, close callback and data are
     * refreshed on each open, and closing the menu leads to dismiss.
     */
    private void showPhotosMenu() {
        if (photosMenu == null) {
            photosMenu = new PhotosMenu();
        }
        photosMenu.setActivity(getActivity());
        if (hostCallback.getAnchorView() != null) {
            photosMenu.setAnchorView(hostCallback.getAnchorView());
        }
        photosMenu.setHostCallback(new PhotoHostCallback() {
            @Override
            public void close() {
                dismiss();
            }
        });

        // URLs are passed as null when there is no info or the list is empty.
        List<String> photoUrls = photoBrowseInfo != null && Utils.isNotEmpty(photoBrowseInfo.getPhotoUrls()) ? photoBrowseInfo.getPhotoUrls() : null;
        photosMenu.setData(focusFeed, photoPager.getCurrentItem(), photoUrls);
        photosMenu.show(menuEnabled);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MinisizeWatchInfo info = new MinisizeWatchInfo();
        info.setState(6);
        EventBusManager.getInstance().getBus().post(info);
    }

    public interface LoadingBitmapCallback {
        Bitmap loadBitmap(int position);
    }

    /**
     * Forwards the photo view's request to the pager container, so the pager stops or resumes
     * intercepting touches. The request is ignored before any page exists.
     */
    @Override
    public void requestDisallowInterceptTouch(boolean disallowIntercept) {
        LivingLog.logFormat("PhotoBrowseView", "requestDisallowInterceptTouch:disallowIntercept:", disallowIntercept);
        if (currentContainer != null) {
            currentContainer.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }
}
