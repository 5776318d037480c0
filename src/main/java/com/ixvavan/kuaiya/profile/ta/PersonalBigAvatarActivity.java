/*
 * Full-screen, zoomable viewer for a single avatar image. onCreate makes both the back button and
 * a tap on the photo close the screen, hides the loading spinner, and loads the "imgUrl" extra if
 * there is one. loadAvatar shows the spinner, asks Fresco for a bitmap and copies it inside the
 * callback. It then switches to the main thread to hide the spinner and show either the image or a
 * failure toast. Each failure path shows the same toast string resource.
 */
package com.ixvavan.kuaiya.profile.ta;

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
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;

import razerdp.github.com.baseuilib.widget.imageview.GalleryPhotoView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PersonalBigAvatarActivity extends BaseFragmentActivity {

    private final String tag = PersonalBigAvatarActivity.class.getSimpleName();

    private String imgUrl;
    private View backButton;
    private ImageView loadingView;
    private Animation loadingAnimation;
    private GalleryPhotoView photoView;

    /**
     * showLoading and hideLoading come as a pair: each load starts the spinner once, and every
     * callback path stops it on the main thread.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(loadingAnimation);
    }

    private void hideLoading() {
        // The animation is cancelled and cleared before hiding, so nothing keeps running on the
        // gone view.
        loadingAnimation.cancel();
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wt);
        backButton = findViewById(R.id.c2c);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalBigAvatarActivity.this.finish();
            }
        });

        photoView = findViewById(R.id.c3j);
        photoView.setZoomable(true);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                PersonalBigAvatarActivity.this.finish();
            }
        });

        loadingView = findViewById(R.id.axc);
        // Starts invisible; it only becomes visible when a load begins.
        loadingView.setVisibility(View.INVISIBLE);

        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.b7);

        // Without the extra, no load is attempted and the viewer stays empty.
        if (getIntent().hasExtra("imgUrl")) {
            imgUrl = getIntent().getStringExtra("imgUrl");
            loadAvatar(imgUrl);
        }
    }

    public void loadAvatar(String url) {
        // An empty url gives a toast and returns before the spinner is shown.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast(PersonalBigAvatarActivity.this, StringUtils.getString(R.string.bja, new Object[0]));
            return;
        }

        showLoading();
        FrescoImageLoader.getInstance().loadBitmap(url, PersonalBigAvatarActivity.this, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(final Bitmap bitmap) {
                if (bitmap == null) {
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            ToastUtils.showToast(PersonalBigAvatarActivity.this, StringUtils.getString(R.string.bja, new Object[0]));
                        }
                    });
                    return;
                }

                final Bitmap avatarBitmap;
                // The copy is made inside the callback because Fresco only keeps the delivered
                // bitmap valid for the duration of onNewResultImpl.
                avatarBitmap = copyBitmap(bitmap);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        LivingLog.log(tag, "runnable***start");
                        hideLoading();
                        // The copy can be null or invalid, because copyBitmap returns null on bad
                        // input or failure.
                        if (!BitmapUtilsLite.isValid(avatarBitmap)) {
                            ToastUtils.showToast(PersonalBigAvatarActivity.this, StringUtils.getString(R.string.bja, new Object[0]));
                            return;
                        }
                        photoView.setImageBitmap(avatarBitmap);
                        LivingLog.log(tag, "runnable***end");
                    }
                });
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToast(PersonalBigAvatarActivity.this, StringUtils.getString(R.string.bja, new Object[0]));
                    }
                });
            }
        },"user_avatar");
    }

    /**
     * Returns a new bitmap made from origin, or null when origin is invalid or creation throws;
     * catching Throwable also catches out-of-memory errors. The application context is used for
     * its toasts.
     */
    private Bitmap copyBitmap(Bitmap origin) {
        if (!BitmapUtilsLite.isValid(origin)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bja, new Object[0]));
            return null;
        }

        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(origin);
        } catch (Throwable t) {
            t.printStackTrace();
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.bja, new Object[0]));
        }
        return bitmap;
    }

}
