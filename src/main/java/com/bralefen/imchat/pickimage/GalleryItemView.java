/*
 * Shows one square gallery thumbnail with a tappable check mark in its top-right corner, for a
 * multi-select image picker. The owner builds the view with a pixel size, sets the listener,
 * maximum and position, then calls bindItem for each item it shows. Image loading goes through
 * FrescoImageLoader. Check toggles write the new state into the bound GalleryItem and report it
 * through ItemCheckListener. The listener also decides whether more images may be checked, and
 * receives taps on the image and load failures.
 */
package com.bralefen.imchat.pickimage;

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
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.utils.AppEnv;

public class GalleryItemView extends RelativeLayout {
	private PickImageActivity.GalleryItem item;
	private SimpleDraweeView imageView;
	private ImageView checkIcon;
	private ImageView checkBackground;
	/**
	 * Side length in pixels of the image, the mask and the measured view; it is 0 when the view is
	 * built by either XML constructor.
	 */
	private int itemSize;
	private int position;
	private ItemCheckListener checkListener;
	private int maxCheckedNum;
	/**
	 * 1 MiB (1,048,576 bytes), compared with item.originSize and also passed into the "too large"
	 * toast text.
	 */
	private int maxGifSize = 1 * 1024 * 1024;

	public GalleryItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With size 0 the child params are 0x0 and onMeasure reports 0x0, so only the size
		// constructor gives a visible cell.
		initViews(context, 0);
	}

	public GalleryItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, 0);
	}

	public GalleryItemView(Context context, int size) {
		super(context);
		initViews(context, size);
	}

	/**
	 * Decodes at itemSize x itemSize so a thumbnail is not loaded at full resolution. The failure
	 * callback calls checkListener without a null check, so setCheckListener must run before
	 * bindItem.
	 */
	private void loadImage() {
		final String url = item.urlString();
		FrescoImageLoader.getInstance().loadImage(imageView, url, itemSize, itemSize, new BaseControllerListener() {
			@Override
			public void onFailure(String id, Throwable throwable) {
				imageView.setImageResource(R.drawable.gallery_item_load_failed);
				checkListener.onLoadFailed(url);
			}

			@Override
			public void onFinalImageSet(String id, Object imageInfo,
					Animatable animatable) {
				super.onFinalImageSet(id, imageInfo, animatable);
			}

		}, "chat");
	}

	private void refreshChecked() {
		if (null != item) {
			updateCheckIcon(item.checked);
		} else {
			updateCheckIcon(false);
		}
	}

	/**
	 * Children are added in drawing order: picture, then the full-size mask, then the check area.
	 * This keeps the mask over the picture and the check icon over both.
	 */
	private void initViews(Context context, int size) {
		this.itemSize = size;
		imageView = new SimpleDraweeView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundColor(context.getResources().getColor(R.color.gallery_item_background));
		imageView.getHierarchy().setPlaceholderImage(R.color.gallery_item_placeholder);
		imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
		LayoutParams params = new LayoutParams(size, size);
		addView(imageView, params);

		imageView.setClickable(true);
		imageView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(checkListener != null){
					checkListener.onImageClick(position);
				}
			}
		});

		// Tinted by updateCheckIcon with the checked or unchecked mask color, so the whole cell
		// shows the selection state.
		checkBackground = new ImageView(context);
		LayoutParams bgParams = new LayoutParams(size, size);
		addView(checkBackground, bgParams);

		RelativeLayout checkLayout = new RelativeLayout(context);
		checkLayout.setBackgroundColor(Color.parseColor("#00000000"));
		// The padding widens the tap target beyond the 30dp icon: 10dp left plus 2dp right gives
		// 42dp across, and 2dp top plus 10dp bottom gives 42dp down, anchored at the top-right
		// corner.
		checkLayout.setPadding(DisplayUtils.dip2px(10), DisplayUtils.dip2px(2), DisplayUtils.dip2px(2), DisplayUtils.dip2px(10));
		LayoutParams checkLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(checkLayout, checkLayoutParams);

		checkIcon = new ImageView(context);
		checkIcon.setId(R.id.gallery_item_check);
		int iconSize = DisplayUtils.dip2px(30);
		LayoutParams checkIconParams = new LayoutParams(iconSize, iconSize);
		checkLayout.addView(checkIcon, checkIconParams);
		checkLayout.setClickable(true);
		checkLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleChecked();
			}
		});

		// No item is bound yet at this point, so this draws the unchecked look.
		refreshChecked();
	}

	/**
	 * Ignored until both an item and a listener are set.
	 */
	private void toggleChecked() {
		if (item != null && checkListener != null){

			// This runs before the new state is computed, so a GIF over 1 MiB is refused whichever
			// way it would toggle.
			if("image/gif".equals(item.mimeType) && item.originSize > maxGifSize){
				ToastUtils.showToast(AppEnv.getContext(), StringUtilsLite.getString(R.string.gif_too_large,maxGifSize));
				return;
			}
			boolean checked = !item.checked;
			// Only checking is limited, and the listener alone decides the limit; maxCheckedNum
			// only fills in the toast message.
			if (checked && !checkListener.canCheckMore()) {
				ToastUtils.showToast(getContext(), getContext().getString(R.string.max_checked_images,maxCheckedNum));
			} else {
				// The flag is stored on the shared GalleryItem before the listener is told, so the
				// listener sees the updated item.
				item.checked = checked;
				updateCheckIcon(checked);
				checkListener.onCheckChanged(item);
			}
		}
	}

	private void updateCheckIcon(boolean checked) {
		checkIcon.setBackgroundResource(
				checked ? R.drawable.image_checked : R.drawable.image_unchecked);
		checkBackground.setBackgroundResource(checked ? R.color.gallery_item_checked_mask : R.color.gallery_item_unchecked_mask);
	}

	/**
	 * Refreshes the check state before loading, so a reused view does not briefly show the
	 * previous item's selection.
	 */
	public void bindItem(PickImageActivity.GalleryItem galleryItem) {
		item = galleryItem;
		refreshChecked();
		loadImage();
	}

	public void setCheckListener(ItemCheckListener listener) {
		checkListener = listener;
	}

	public void setMaxCheckedNum(int maxChecked) {
		maxCheckedNum = maxChecked;
	}

	public void setPosition(int itemPosition) {
		position = itemPosition;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super still measures the children against the parent's specs; the view's own size is
		// then forced to an itemSize square.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(this.itemSize,this.itemSize);
	}

	public interface ItemCheckListener {

		boolean canCheckMore();

		void onCheckChanged(PickImageActivity.GalleryItem item);

		void onImageClick(int position);

		void onLoadFailed(String url);
	}
}
