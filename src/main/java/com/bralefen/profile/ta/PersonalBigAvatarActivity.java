/*
 * Shows one image full screen in a zoomable photo view, loading it from the URL in the imgUrl
 * extra. A tap on the close button or on the image finishes the activity. loadAvatar shows a
 * rotating spinner and asks Fresco for a bitmap. In the subscriber callbacks it copies the result
 * and posts UI work to the main thread, where the spinner is hidden and either the copy is shown
 * or a failure toast appears. Without an imgUrl extra nothing is loaded and the spinner never
 * shows.
 */
package com.bralefen.profile.ta;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import razerdp.github.com.baseuilib.widget.imageview.GalleryPhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PersonalBigAvatarActivity extends BaseFragmentActivity {

    private GalleryPhotoView photoView;
    private ImageView loadingView;
    private Animation loadingAnimation;
    private View closeButton;
    private String imgUrl;

    private final String TAG = PersonalBigAvatarActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a28);

        closeButton = findViewById(R.id.co7);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        photoView = findViewById(R.id.cpg);
        photoView.setZoomable(true);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });


        loadingView = findViewById(R.id.b8o);
        // Starts invisible, so it keeps its layout space until showLoading runs; hideLoading later
        // sets it GONE.
        loadingView.setVisibility(View.INVISIBLE);
        loadingAnimation = AnimationUtils.loadAnimation(this, com.qihoo.qchatkit.R.anim.loading_rotate_anim);

        if (getIntent().hasExtra("imgUrl")) {
            imgUrl = getIntent().getStringExtra("imgUrl");
            loadAvatar(imgUrl);
        }
    }

    /**
     * Returns an independent copy, or null after a toast when the source is unusable or the copy
     * fails. Catching Throwable also covers an OutOfMemoryError from createBitmap.
     */
    private Bitmap copyBitmap(Bitmap bitmap) {
        if (!BitmapUtilsLite.isBitmapAvailable(bitmap)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bru));
            return null;
        }
        Bitmap bitmapNew = null;
        try {
            bitmapNew = Bitmap.createBitmap(bitmap);
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bru));
        }
        return bitmapNew;
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnimation);
    }

    private void hideLoading() {
        loadingAnimation.cancel();
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    /**
     * An empty url shows the failure toast and returns before the spinner starts, so no
     * hideLoading call is needed.
     */
    public void loadAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.bru));
            return;
        }
        showLoading();
        // Callbacks may arrive off the main thread, so every view change inside them is posted
        // with ThreadUtils.runOnMainThread.
        FrescoImageLoader.getInstance().loadBitmap(url, this, new BaseBitmapDataSubscriber() {
            @Override
            protected void onFailureImpl(final DataSource<CloseableReference<CloseableImage>> dataSource) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToast(PersonalBigAvatarActivity.this, StringUtils.getString(R.string.bru));
                    }
                });

            }

            @SuppressLint("LongLogTag")
            @Override
            protected void onNewResultImpl(final Bitmap bitmap) {

                // This path hides the spinner and shows the toast on the main thread.
                if (bitmap == null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.showToast(PersonalBigAvatarActivity.this, StringUtils.getString(R.string.bru));
                        }
                    });
                    return;
                }

                // The copy is made here, inside the callback, because the subscriber's bitmap is
                // only guaranteed while onNewResultImpl runs; the posted runnable uses the copy.
                final Bitmap copy = copyBitmap(bitmap);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {LivingLog.debug(TAG, "runnable***start");
                        hideLoading();
                        // A null from copyBitmap ends up here and shows the toast instead of
                        // setting the image.
                        if (!BitmapUtilsLite.isBitmapAvailable(copy)) {
                            ToastUtils.showToast(PersonalBigAvatarActivity.this, StringUtils.getString(R.string.bru));
                            return;
                        }
                        photoView.setImageBitmap(copy);
                        LivingLog.debug(TAG, "runnable***end");
                    }
                });

            }
        }, "user_avatar");

    }

}
