/*
 * Receives the decoded bitmap from the pipeline and posts a DialogShowTask to the UI thread. Null
 * results and failed loads show nothing.
 */
package com.ixvavan.kuaiya.main;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.thread.ThreadUtils;

/**
 * fresco图片加载结果观察者
 */
class ImageResultSubscriber extends BaseBitmapDataSubscriber {
    final ImageLoadTask task;

    ImageResultSubscriber(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void onNewResultImpl(@Nullable final Bitmap bitmap) {
        if (null != bitmap) {//图片加载成功，切换到UI线程进行弹窗操作
            // The task copies the bitmap in its constructor, so the copy is made here on the
            // callback thread, before this callback returns.
            ThreadUtils.post(new DialogShowTask(this,bitmap));
        }
    }

    @Override
    public void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

    }
}
