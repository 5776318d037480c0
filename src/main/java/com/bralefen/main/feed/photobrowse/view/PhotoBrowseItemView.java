/*
 * One page of the photo browser: it inflates its layout, exposes a zoomable photo view with
 * drag-to-dismiss turned on, and shows or hides a rotating loading indicator over it.
 */
package com.bralefen.main.feed.photobrowse.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bralefen.base.CustomBaseView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;

import razerdp.github.com.baseuilib.widget.imageview.GalleryPhotoView;

public class PhotoBrowseItemView extends CustomBaseView {

	private GalleryPhotoView photoView;
	private ImageView loadingView;
	private Animation loadingAnimation;

	public PhotoBrowseItemView(Context context) {
		super(context);
	}

	/**
	 * Needs initViews to have run, because loadingView and loadingAnimation are set there.
	 */
	public void showLoading(){
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(loadingAnimation);
	}

	public void hideLoading(){
		// The animation is cancelled and then cleared so the rotation stops. GONE, unlike the
		// INVISIBLE set in initViews, also frees the indicator's layout space.
		loadingAnimation.cancel();
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
	}

	public GalleryPhotoView getPhotoView(){
		return photoView;
	}

	@Override
	protected void initViews() {
		photoView=(GalleryPhotoView) findViewById(R.id.c3i);
		photoView.setDragToDismiss(true);
		loadingView=(ImageView)findViewById(R.id.ayu);
		loadingView.setVisibility(View.INVISIBLE);
		loadingAnimation= AnimationUtils.loadAnimation(BaseApplication.getContext(),com.qihoo.qchatkit.R.anim.loading_rotate_anim);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.a63;
	}

}
