/*
 * A square grid cell for the image picker, built from three stacked children: a Fresco drawee that
 * shows the picture, a full-size mask whose color follows the checked state, and a padded
 * top-right container that holds the check icon. A tap on the picture reports the position last
 * given to setPosition to the listener. A tap on the icon container flips the bound item's checked
 * flag, unless the listener's canCheckMore refuses, in which case a toast shows maxCheckedNum.
 * setGalleryItem binds an item, repaints its check state and starts the image load, so the
 * listener should be set before the load can fail.
 */
package com.ixvavan.kuaiya.imchat.pickimage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.im.R;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;

/**
 * 展示单个图片 item, 每个 item 上需要有个按钮.
 */
public class GalleryItemView extends RelativeLayout {

    // 图片长度
    private int itemSize;

    //最多只能选多少图片
    private int maxCheckedNum;

    /**
     * Callbacks supplied by the host; canCheckMore is asked only when an item is about to go from
     * unchecked to checked.
     */
    public interface ItemCheckListener {
        void onItemChecked(XuanzetupianActivity.GalleryItem item);
        void onPhotoClick(int position);
        void onLoadFailed(String url);
        boolean canCheckMore();
    }

    private XuanzetupianActivity.GalleryItem galleryItem;

    private ImageView checkIcon;
    private ImageView maskView;
    private SimpleDraweeView imageView;
    /**
     * Adapter position handed back in onPhotoClick; the view keeps whatever value was set last.
     */
    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    private ItemCheckListener checkListener;

    public void setItemCheckListener(ItemCheckListener listener) {
        checkListener = listener;
    }


    /**
     * itemSize becomes the measured size of the cell and the layout size of the image and mask
     * children.
     */
    public GalleryItemView(Context context, int itemSize) {
        super(context);
        init(context, itemSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first, then the cell is forced to an itemSize square whatever the
        // parent's spec asks for.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(itemSize, itemSize);
    }

    /**
     * Does nothing until both an item and a listener are bound. Unchecking never consults the
     * limit; for example, with nine items checked and canCheckMore returning false, tapping a
     * tenth shows the toast and leaves its flag false.
     */
    private void toggleChecked() {
        if (null == galleryItem || null == checkListener) {
            return;
        }

        boolean nextVal = !galleryItem.checked;
        if (nextVal && !checkListener.canCheckMore()) {
            ToastUtils.showToast(getContext(), getContext().getString(R.string.pick_image_max_count, maxCheckedNum));
        } else {
            // The flag is changed on the bound item object itself, so anything holding the same
            // object sees the change; it is repainted before the listener is told.
            galleryItem.checked = nextVal;
            updateCheckBackground(galleryItem.checked);
            checkListener.onItemChecked(galleryItem);
        }
    }

    /**
     * The item must be non-null, because loadImage reads its url straight away.
     */
    public void setGalleryItem(XuanzetupianActivity.GalleryItem item) {
        this.galleryItem = item;
        updateCheckState();
        loadImage();
    }

    /**
     * Constructors used by layout inflation pass itemSize 0, so the cell and its image and mask
     * children are sized 0 by 0.
     */
    public GalleryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, 0);
    }

    public GalleryItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, 0);
    }

    private void updateCheckState() {
        if (galleryItem != null) {
            updateCheckBackground(galleryItem.checked);
        } else {
            updateCheckBackground(false);
        }
    }

    public void setMaxCheckedNum(int maxCheckedNum) {
        this.maxCheckedNum = maxCheckedNum;
    }

    /**
     * Children are added bottom to top: image, then mask, then check container, so a tap in the
     * corner reaches the container rather than the picture.
     */
    private void init(Context context, int itemSize) {
        this.itemSize = itemSize;
        this.imageView = new SimpleDraweeView(context);
        this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(context.getResources().getColor(R.color.gallery_item_background));
        // The placeholder color shows until Fresco delivers the image.
        imageView.getHierarchy().setPlaceholderImage(R.color.gallery_item_placeholder);
        imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        LayoutParams imageParams = new LayoutParams(itemSize, itemSize);
        addView(imageView, imageParams);
        imageView.setClickable(true);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != checkListener) {
                    checkListener.onPhotoClick(position);
                }
            }
        });

        //遮罩
        maskView = new ImageView(context);
        LayoutParams maskParams = new LayoutParams(itemSize, itemSize);
        addView(maskView, maskParams);

        RelativeLayout view = new RelativeLayout(context);
        view.setBackgroundColor(Color.parseColor("#00000000"));

        // Padding of 10dp on the left and bottom and 2dp on the top and right makes the tap area
        // larger than the 30dp icon, growing it toward the inside of the image.
        view.setPadding(DisplayUtils.dip2px(10), DisplayUtils.dip2px(2), DisplayUtils.dip2px(2), DisplayUtils.dip2px(10));

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // With no vertical rule, the container sits at the top, so it ends up in the top-right
        // corner.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(view, params);

        checkIcon = new ImageView(context);
        checkIcon.setId(R.id.check_icon);
        int width = DisplayUtils.dip2px(30);
        int height = DisplayUtils.dip2px(30);
        LayoutParams params1 = new LayoutParams(width, height);
        view.addView(checkIcon, params1);

        view.setClickable(true);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChecked();
            }
        });
        // No item is bound yet, so this paints the unchecked icon and mask.
        updateCheckState();
    }

    /**
     * Asks Fresco to decode at the itemSize square, the same size the cell is drawn at.
     */
    private void loadImage() {
        final String url = galleryItem.urlString();

        FrescoImageLoader.getInstance().loadImage(this.imageView, url,
                itemSize, itemSize, new BaseControllerListener() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // On failure the fail drawable replaces the picture and the url is
                        // reported to the listener.
                        imageView.setImageResource(R.drawable.gallery_item_load_failed);
                        checkListener.onLoadFailed(url);
                    }
                }, "chat");
    }

    private void updateCheckBackground(boolean checked) {
        // Icon and mask always switch together, so the cell's two check indicators cannot
        // disagree.
        checkIcon.setBackgroundResource(checked ? R.drawable.pick_image_checked : R.drawable.pick_image_unchecked);
        maskView.setBackgroundResource(checked ? R.color.gallery_mask_checked : R.color.gallery_mask_unchecked) ;
    }
}
