/*
 * Shows a feed's images in a PhotoContents grid and opens a photo browser dialog when one is
 * tapped. The three setters take the image list from different feed kinds, pick colours and click
 * behaviour from the feed type, collect the non-null images' URLs and hand them to the inner
 * adapter. The adapter picks each request URL's size at bind time: one size scheme for several
 * images, and a FocusUtils size from the single image's ratio otherwise. Tapping an image shows
 * the browser with the adapter as bitmap source, may request related feed data, and logs time
 * spent when the dialog is dismissed. The setters dereference photoContents and the adapter, which
 * exist only after bindView has run.
 */
package com.bralefen.feeds.image;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.Image;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.VoteFeed;
import com.bralefen.feeds.R;
import com.bralefen.feeds.image.photobrowse.PhotoBrowseDialog;
import com.bralefen.main.feed.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.feeds.image.photobrowse.view.ForceClickImageView;
import com.bralefen.main.feed.photobrowse.view.PhotoBrowseView;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.manager.ImageUrlManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import razerdp.github.com.widget.PhotoContents;
import razerdp.github.com.widget.adapter.PhotoContentsBaseAdapter;

public class ImageCoverView extends FeedImageCover implements PhotoContents.OnItemClickListener {

    /**
     * Last feed given to any setter, kept even when null or unusable; onItemClick reads it.
     */
    private BaseFocusFeed feed;

    /**
     * 4dp converted to pixels, used as the corner radius of every image view.
     */
    public static final int spacing = DisplayUtils.dip2px(4);
    /**
     * Static, so every instance shares the ratio last set by a single-image feed; each adapter
     * keeps its own copy, read when binding to size the request URL.
     */
    private static float focusRatio = 1.0f;
    /**
     * Static and shared with the static adapter, so the last setter call in any instance decides
     * the colour all instances use for new corners.
     */
    private static int placeholderColor = DisplayUtils.getColor(R.color.image_cover_background);

    private Listener listener;
    private ClickListener clickListener;
    /**
     * Set when the browser dialog opens; the dismiss handler subtracts it to get the viewing time
     * in milliseconds.
     */
    private long clickTime;
    /**
     * Passed unchanged to PhotoBrowseDialog.
     */
    private String tag;

    protected PhotoContents photoContents;
    /**
     * Replaced by a new list on every setter call; the adapter holds the same list object.
     */
    private List<String> imageUrls;

    private InnerContainerAdapter adapter;

    public ImageCoverView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageCoverView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getLayoutId() {
        return R.layout.image_cover_view;
    }

    @Override
    public void bindView(@Nullable Context context, @NotNull View view) {
        photoContents = findViewById(R.id.photo_contents);
        photoContents.setReuseViews(true);
        photoContents.setOnItemClickListener(this);
        adapter = new InnerContainerAdapter();
        photoContents.setAdapter(adapter);

        imageUrls = new ArrayList<>();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setPageTag(String tag) {
        this.tag = tag;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void onFeedItemClick(BaseFocusFeed feed, View view) {
        // Copies the field to a local so the null check and the call use the same reference.
        Listener l = listener;
        if (l != null) {
            l.onFeedClick(feed, view);
        }
    }

    private void onFeedCoverClick(BaseFocusFeed feed, View view) {
        Listener l = listener;
        if (l != null) {
            l.onFeedClick(feed, view);
        }
    }

    /**
     * The caller supplies the images; the feed only decides colours and click handling, and a null
     * feed or null real feed leaves the old images on screen.
     */
    public void setFeedWithImages(BaseFocusFeed baseFocusFeed, List<Image> images) {
        this.feed = baseFocusFeed;
        if (feed == null || feed.getRealFeed() == null) {
            return;
        }
        // Type 5 is handled as a group: its own background colour, clicks outside images enabled
        // and a whole-view click forwarded to the listener.
        final boolean isGroup = feed.type == 5;
        placeholderColor = DisplayUtils.getColor(isGroup
                ? R.color.image_cover_group_background : R.color.image_cover_background);
        photoContents.setBackgroundColor(placeholderColor);
        photoContents.setClickOutsideImages(isGroup);
        // Not fixed size, so a single image can take the aspect ratio set below.
        photoContents.setSingleFixedSize(false);

        // Returning here clears the previous URLs from the adapter, so a recycled view shows none
        // of the last feed's images.
        if (images == null) {
            adapter.clearCache();
            adapter.setUrls(new ArrayList<>());
            return;
        }
        // Only exactly one non-null image updates the ratio; the adapter reads focusRatio only
        // when it ends up with at most one URL.
        if (Utils.size(images) == 1 && images.get(0) != null) {
            //按第一张图片计算宽高比
            focusRatio = FocusUtils.calculateAspectRatio(images.get(0));
            adapter.focusRatio = focusRatio;
            photoContents.setSingleAspectRatio(focusRatio);
            photoContents.requestLayout();
        }

        // Null images are skipped, so the adapter's count can be smaller than images.size(); a
        // null URL inside an Image is still added.
        this.imageUrls = new ArrayList<>();
        for (Image image : images) {
            if (image == null) {
                continue;
            }
            this.imageUrls.add(image.image);
        }

        // Clearing before setting the URLs drops views and colours keyed by the previous feed's
        // positions, so loadBitmap cannot return an old feed's image.
        adapter.clearCache();
        adapter.setUrls(imageUrls);
        // Passing null for non-group feeds removes a click listener left by an earlier group feed.
        setOnClickListener(isGroup ? view -> onFeedItemClick(baseFocusFeed, view) : null);
    }

    /**
     * Same flow as setFeedWithImages, but the images come from the real feed.
     */
    public void setFeed(BaseFocusFeed baseFocusFeed) {
        this.feed = baseFocusFeed;
        if (feed == null || feed.getRealFeed() == null) {
            return;
        }
        final boolean isGroup = feed.type == 5;
        placeholderColor = DisplayUtils.getColor(isGroup
                ? R.color.image_cover_group_background : R.color.image_cover_background);
        photoContents.setBackgroundColor(placeholderColor);
        photoContents.setClickOutsideImages(isGroup);
        photoContents.setSingleFixedSize(false);
        // Throws ClassCastException if the real feed is not an ImageFeed.
        ImageFeed imageFeed = (ImageFeed) baseFocusFeed.getRealFeed();


        List<Image> images = imageFeed.images;
        if (images == null) {
            adapter.clearCache();
            adapter.setUrls(new ArrayList<>());
            return;
        }
        if (Utils.size(images) == 1 && images.get(0) != null) {
            //按第一张图片计算宽高比
            focusRatio = FocusUtils.calculateAspectRatio(images.get(0));
            adapter.focusRatio = focusRatio;
            photoContents.setSingleAspectRatio(focusRatio);
            photoContents.requestLayout();
        }

        this.imageUrls = new ArrayList<>();
        for (Image image : imageFeed.images) {
            if (image == null) {
                continue;
            }
            this.imageUrls.add(image.image);
        }

        adapter.clearCache();
        adapter.setUrls(imageUrls);
        setOnClickListener(isGroup ? view -> onFeedCoverClick(baseFocusFeed, view) : null);
    }

    /**
     * Vote images always use the fixed single size; focusRatio and the view's own click listener
     * are left as earlier calls set them.
     */
    public void setVoteFeed(BaseFocusFeed baseFocusFeed) {
        this.feed = baseFocusFeed;
        if (feed == null || feed.getRealFeed() == null) {
            return;
        }
        final boolean isGroup = feed.type == 5;
        placeholderColor = DisplayUtils.getColor(isGroup
                ? R.color.image_cover_group_background : R.color.image_cover_background);
        photoContents.setBackgroundColor(placeholderColor);
        photoContents.setClickOutsideImages(isGroup);
        photoContents.setSingleFixedSize(true);

        this.imageUrls = new ArrayList<>();
        VoteFeed voteFeed = (VoteFeed) baseFocusFeed.getRealFeed();
        for (Image image : voteFeed.getVote_images()) {
            if (image == null) {
                continue;
            }
            this.imageUrls.add(image.image);
        }

        adapter.clearCache();
        adapter.setUrls(imageUrls);
    }


    /**
     * Static so it holds no reference to the outer view; it keeps its own focusRatio and reads the
     * shared static placeholderColor instead.
     */
    private static class InnerContainerAdapter extends PhotoContentsBaseAdapter implements PhotoBrowseView.LoadingBitmapCallback {

        /**
         * Position to image view, filled on create and bind so loadBitmap can find the view for a
         * browser index.
         */
        private SparseArray<ImageView> views = new SparseArray<>();
        /**
         * Random background colour chosen for each position at bind time.
         */
        private SparseIntArray colors = new SparseIntArray();
        private List<String> urls;
        /**
         * Set by the outer view for single-image feeds; used only when the adapter has at most one
         * URL.
         */
        private float focusRatio = 1.0f;

        InnerContainerAdapter() {
        }

        /**
         * Returns null for no list or an out-of-range position instead of throwing.
         */
        private String getUrl(int position) {
            if (urls != null && position >= 0 && position < urls.size()) {
                return urls.get(position);
            }
            return null;
        }

        @Override
        public Bitmap loadBitmap(int index) {
            ImageView imageView = views.get(index);
            if (imageView == null) {
                return null;
            }
            imageView.setDrawingCacheEnabled(true);
            Bitmap bitmap = null;
            Bitmap originBitmap = imageView.getDrawingCache();
            if (!BitmapUtilsLite.isValid(originBitmap)) {
                return null;
            }

            try {
                bitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            return bitmap;
        }


        @Override
        public int getCount() {
            return Utils.size(urls);
        }

        @Override
        public void onBindData(int position, @NonNull ImageView view) {
            // Registered again here because a reused view may have been created for a different
            // position.
            views.put(position, view);
            ((ForceClickImageView) view).setCornerRadius(spacing, placeholderColor);

            int color = StaggeredColors.getColor();
            view.setBackgroundColor(color);
            colors.put(position, color);

            String originUri = getUrl(position);
            LivingLog.logFormat("ImageCoverView","onBindData:originUri:",originUri);
            String uri;
            // With several images, non-empty URLs lacking the "image.media.example" substring go
            // through ImageUrlManager with size code 3 and the rest are resized to 324x324; a
            // single image is sized from focusRatio, e.g. 0.75 gives 540x720.
            if(getCount()>1){
                if(!TextUtils.isEmpty(originUri)&&!originUri.contains("image.media.example")){
                    uri = ImageUrlManager.getImageUrl(originUri, 3, true);
                }else{
                    uri = StringUtilsLite.resizeImageUrl(originUri, 324, 324);
                }
            }else{
                int[] size = FocusUtils.calculateDisplaySize(focusRatio);
                uri = StringUtilsLite.resizeImageUrl(originUri, size[0], size[1]);
            }
            LivingLog.logFormat("ImageCoverView","onBindData:uri:",uri);
            FrescoImageLoader.getInstance().loadImage((SimpleDraweeView) view, uri, 0, 0, false, false, "feed");
        }

        @Override
        public ImageView onCreateView(ImageView convertView, ViewGroup parent, int position) {
            ImageView view = convertView;
            if (view == null) {
                ForceClickImageView simpleDraweeView = new ForceClickImageView(parent.getContext());
                view = simpleDraweeView;
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                simpleDraweeView.setCornerRadius(spacing, placeholderColor);
                simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                views.put(position, view);
            }

            return view;
        }

        /**
         * Empties both position maps; the URL list is kept until setUrls.
         */
        public void clearCache() {
            views.clear();
            colors.clear();
        }

        public List<String> getUrls() {
            return urls;
        }

        /**
         * Keeps the list by reference and asks PhotoContents to rebuild from it.
         */
        public void setUrls(List<String> urls) {
            this.urls = urls;
            notifyDataChanged();
        }
    }

    public interface Listener {
        void onFeedClick(BaseFocusFeed baseFocusFeed, View view);
    }

    @Override
    public void onItemClick(ImageView imageView, int pos) {
        // Gives the browser the adapter's current URLs, the on-screen image rects and the clicked
        // position; the adapter serves as its LoadingBitmapCallback.
        PhotoBrowseInfo info = PhotoBrowseInfo.create(adapter.getUrls(), photoContents.getImageRects(), pos);
        Dialog dialog = PhotoBrowseDialog.show((Activity) getContext(), feed, info, adapter, tag);
        if (dialog != null) {
            // Without a usable feed or a non-empty relateid the method returns here, so a shown
            // dialog also skips the pos -1 branch below.
            if (feed == null || feed.getRealFeed() == null || TextUtils.isEmpty(((BaseFeed) feed.getRealFeed()).relateid)) {
                return;
            }
            // Related feed data is requested for every real feed type except 0x10 and 25.
            if (feed.getRealFeed().type != 0x10 && feed.getRealFeed().type != 25) {
                requestRelatedFeed(((BaseFeed) feed.getRealFeed()).relateid);
            }
            if (clickListener != null) {
                clickListener.onClick();
            }
            clickTime = System.currentTimeMillis();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The feed is read at dismiss time, and the elapsed milliseconds are sent as a
                    // string with its relateid and the user id.
                    if (feed == null) {
                        return;
                    }
                    long time = System.currentTimeMillis() - clickTime;
                    EventAgentWrapper.onEnterDetailEvent(getContext(), "image", ((BaseFeed) feed.getRealFeed()).relateid, UserUtilsLite.getUid(), String.valueOf(time));
                }
            });
        }
        // pos -1 reaches the listener only for type 5 feeds, passing this whole view.
        if (pos == -1) {
            if (feed == null) {
                return;
            }
            boolean isLive = feed.type == 5;
            if (isLive) {
                Listener l = listener;
                if (l != null) {
                    l.onFeedClick(feed, this);
                }
            }
        }
    }

    /**
     * Sends the same id as both relateid and imageid and returns the queued task; onItemClick
     * ignores it.
     */
    public static HttpTask requestRelatedFeed(String relatedid) {
        HttpRequest request = new ModelRequest<>(HttpConstant.FEED.IMAGE_VIEW, null);
        request.addGetParameter("relateid", relatedid);
        request.addGetParameter("imageid", relatedid);
        return HttpClient.addRequest(request);
    }

    /**
     * Called each time the browser opens for a feed with a non-empty relateid.
     */
    public interface ClickListener {
        void onClick();
    }
}
