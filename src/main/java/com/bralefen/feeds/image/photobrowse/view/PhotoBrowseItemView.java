/*
 * Builds one pager page: a photo view that can be dragged to dismiss, plus a loading image that
 * spins while the full photo loads. initView finds both in the layout. showLoading and hideLoading
 * start and stop the spinner.
 */
package com.bralefen.feeds.image.photobrowse.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bralefen.base.CustomBaseView;
import com.bralefen.feeds.R;

import razerdp.github.com.baseuilib.widget.imageview.GalleryPhotoView;

public class PhotoBrowseItemView extends CustomBaseView {
    public PhotoBrowseItemView(Context context) {
        super(context);
    }

    private GalleryPhotoView photoView;

    private ImageView loadingView;

    private Animation loadingAnimation;

    @Override
    protected int getLayoutId() {
        return R.layout.photo_browse_item;
    }

    @Override
    protected void initView() {
        photoView = (GalleryPhotoView) findViewById(R.id.photo_view);
        photoView.setDragToDismiss(true);
        loadingView = (ImageView) findViewById(R.id.loading_view);
        // Hidden until showLoading is called.
        loadingView.setVisibility(INVISIBLE);
        // Loaded once and reused by every showLoading call.
        loadingAnimation = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.loading_anim);
    }

    public GalleryPhotoView getPhotoView() {
        return photoView;
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
        loadingView.startAnimation(loadingAnimation);
    }

    public void hideLoading() {
        // The animation is cancelled and cleared so the spinner stops before it leaves the layout.
        // GONE, unlike INVISIBLE, takes no space.
        loadingAnimation.cancel();
        loadingView.clearAnimation();
        loadingView.setVisibility(GONE);
    }
}
