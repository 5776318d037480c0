/*
 * Runs off the main thread to fetch and decode the bean's image through Fresco's image pipeline.
 * The result goes to an ImageResultSubscriber that holds this task, so that the dialog code can
 * later reach the handler's activity and the bean through it.
 */
package com.ixvavan.kuaiya.main;

import android.net.Uri;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralefen.main.newuserhelper.NewUserActionBean;

/**
 * 图片异步线程加载方式
 */
class ImageLoadTask implements Runnable {
    final NewUserActionHandler handler;
    final String imageUrl;
    final NewUserActionBean bean;

    ImageLoadTask(NewUserActionHandler handler, String imageUrl, NewUserActionBean bean) {
        this.handler = handler;
        this.imageUrl = imageUrl;
        this.bean = bean;
    }

    @Override
    public void run() {
        //fresco方式加载图片
        final Uri uri = Uri.parse(imageUrl);
        // Progressive rendering is enabled on the request, and the application context, not the
        // activity, is passed as the caller context of the fetch.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true).build();
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        DataSource<CloseableReference<CloseableImage>>
                dataSource = imagePipeline.fetchDecodedImage(request, handler.activity.getApplicationContext());
        // CallerThreadExecutor delivers the callbacks on whichever pipeline thread produces them,
        // not on the main thread, which is why the subscriber posts its dialog work to the UI
        // thread.
        dataSource.subscribe(new ImageResultSubscriber(this), CallerThreadExecutor.getInstance());
    }

}
