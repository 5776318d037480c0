/*
 * Shows one media item in a picker grid. A photo gets a resized thumbnail and a selection badge; a
 * video gets its full image, a duration mask and an optional play icon. bindItem must run before
 * any click, refreshSelection or updatePlayIcon, since these read photoItem. setThumbSize should
 * come before binding a photo, because the thumbnail is loaded at thumbSize. Selection numbers
 * come from the shared PhotoSelectManager instance, and taps go to a ViewClickListener, with
 * videos refused by toast when their duration is out of bounds.
 */
package com.bralefen.picturecreate.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.picturecreate.PhotoSelectManager;
import com.bralefen.picturecreate.manager.PhotoItem;
import com.bralefen.picturecreate.manager.RecyclerViewController;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

public class PhotoItemView extends RecyclerViewController implements View.OnClickListener {

    /**
     * Duration bounds for tapping a video, in the same unit as PhotoItem.duration, which bindItem
     * divides by 1000 for display. initViews resets minDurationMs to 5000.
     */
    long minDurationMs = 3000;
    long maxDurationMs = 300000;

    private ViewClickListener clickListener;
    private SimpleDraweeView photoImage;
    private View videoMask;
    private TextView durationText;
    private TextView selectBadge;
    private int thumbSize;

    private void initViews() {
        minDurationMs = 5000;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With attachToRoot true, inflate returns this view itself, so view.findViewById and
        // findViewById search the same tree.
        View view = inflater.inflate(R.layout.zi, this, true);
        photoImage = view.findViewById(com.qihoo.qchat.R.id.image);
        videoMask = view.findViewById(R.id.cpd);
        durationText = findViewById(R.id.cpe);
        selectBadge = view.findViewById(R.id.dfj);

        photoImage.setOnClickListener(this);
        selectBadge.setOnClickListener(this);
        playIcon = (ImageView) view.findViewById(R.id.be9);
        playIcon.setOnClickListener(this);

    }

    public PhotoItem photoItem;
    public ImageView playIcon;

    public PhotoItemView(Context context) {
        super(context);
        BaseApplication.getContext().getContentResolver();
        initViews();
    }

    public PhotoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BaseApplication.getContext().getContentResolver();
        initViews();
    }

    private void loadImage(String id, Uri imageUri, SimpleDraweeView photoImage) {
        // Tags the view with the bound item's image id, and passes the same drawable resource for
        // all three image slots the loader takes.
        photoImage.setTag(photoItem.imageId);
        FrescoImageLoader.getInstance().load(photoImage,
                R.drawable.bs, R.drawable.bs, R.drawable.bs,
                imageUri,
                true, "other");
    }

    private void loadThumbnail(SimpleDraweeView imageView, Uri imageUri) {
        if (null == imageView) {
            return;
        }
        // Requests a square decode of thumbSize pixels per side; a cell bound before setThumbSize
        // is called uses 0.
        FrescoImageLoader.getInstance().loadResized(imageView, imageUri, thumbSize, thumbSize, "other");
    }

    @Override
    public void bindItem(PhotoItem item, String mTrace) {
        if (null == item) {
            return;
        }
        this.photoItem = item;
        // Media type 1 is treated as a photo and 2 as a video. For any other type only photoItem
        // changes, and the recycled views keep their previous state.
        switch (item.getMediaType()) {
            case 1:
                loadThumbnail(photoImage, photoItem.imageUri);
                selectBadge.setVisibility(View.VISIBLE);
                updateSelectionBadge(item);

                videoMask.setVisibility(View.GONE);
                playIcon.setVisibility(View.GONE);
                break;
            case 2:
                videoMask.setVisibility(View.VISIBLE);
                // Duration is divided by 1000 before formatting, so 65000 is shown from 65.
                durationText.setText(TimeUtils.formatDuration(photoItem.duration / 1000));
                selectBadge.setVisibility(View.GONE);
                loadImage(photoItem.imageId, photoItem.imageUri, photoImage);
                // The play icon shows only when the trace string equals INTENT_SHOW_PIC.
                // updatePlayIcon applies the same rule later without rebinding.
                if (TextUtils.equals(mTrace, "INTENT_SHOW_PIC")) {
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    playIcon.setVisibility(View.GONE);
                }
                break;
        }

    }

    public void updatePlayIcon(String mTrace) {
        // Any media type other than 1 counts as a video here, whereas bindItem handles only types
        // 1 and 2.
        if (TextUtils.equals(mTrace, "INTENT_SHOW_PIC")&&photoItem.getMediaType() != 1) {
            playIcon.setVisibility(View.VISIBLE);
        } else {
            playIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the size for later thumbnail loads. When the image view already has layout params, it
     * is resized to a square of that size straight away.
     */
    public void setThumbSize(int thumbSize) {
        this.thumbSize = thumbSize;
        if (null == photoImage) {
            return;
        }
        ViewGroup.LayoutParams params = photoImage.getLayoutParams();
        if (null == params) {
            return;
        }
        params.width = params.height = thumbSize;
        photoImage.setLayoutParams(params);
    }

    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void refreshSelection() {
        updateSelectionBadge(photoItem);
    }

    public void updateSelectionBadge(PhotoItem item) {
        // A selected item shows its index from the manager as badge text; an unselected one shows
        // an empty badge on a different background.
        if (PhotoSelectManager.getInstance().isSelected(item)) {
            selectBadge.setBackgroundResource(R.drawable.c5_);
            selectBadge.setText(String.valueOf(PhotoSelectManager.getInstance().getSelectedIndex(item)));
        } else {
            selectBadge.setBackgroundResource(R.drawable.c5a);
            selectBadge.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Click on the image or play icon: photos open directly, and videos are gated on duration first.
        if (id == com.qihoo.qchat.R.id.image || id == R.id.be9) {
            switch (photoItem.getMediaType()) {
                case 1:
                    if (null != clickListener) {
                        clickListener.onPhotoClicked(photoImage, photoItem);
                    }
                    break;
                case 2:
                    // Both bounds refuse the edge value: with min 5000 and max 300000, a duration
                    // of 5000 or 300000 shows a toast, while 5001 reaches onVideoClicked.
                    if (photoItem.duration >= maxDurationMs) {
                        ToastUtils.showToast(getContext(), StringUtils.getString(R.string.bsl));
                        break;
                    } else if (photoItem.duration <= minDurationMs) {
                        ToastUtils.showToast(getContext(), StringUtils.getString(R.string.bsk));
                        break;
                    }
                    if (null != clickListener) {
                        clickListener.onVideoClicked(photoImage, photoItem);
                    }
                    break;
            }
        } else if (id == R.id.dfj) {
            if (null != clickListener) {
                clickListener.onSelectClicked(selectBadge, photoItem);
            }
        }
    }
}
