/*
 * Copies a freshly decoded image and, when run on the UI thread, shows the new-user dialog with
 * it, unless the host activity is already finishing.
 */
package com.ixvavan.kuaiya.main;

import android.graphics.Bitmap;

import com.bralefen.main.newuserhelper.NewUserActionDialog;

/**
 * 弹框显示任务
 */
class DialogShowTask implements Runnable {
    final ImageResultSubscriber subscriber;
    final Bitmap bitmap;

    DialogShowTask(ImageResultSubscriber subscriber, Bitmap bitmap) {
        this.subscriber = subscriber;
        // The copy lets the bitmap outlive the image callback that supplied it. A bitmap with no
        // config is copied as ARGB_8888.
        this.bitmap = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
    }

    @Override
    public void run() {
        Bitmap bmp = bitmap;
        if (null != bmp && !bmp.isRecycled() && !subscriber.task.handler.activity.isFinishing()) {
            new NewUserActionDialog(subscriber.task.handler.activity, subscriber.task.bean, bmp).show();
        }
    }
}
