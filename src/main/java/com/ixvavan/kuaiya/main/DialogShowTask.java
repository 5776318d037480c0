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
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        Bitmap bmp = Bitmap.createBitmap(bitmap);
        if (null != bmp && !bmp.isRecycled()) {
            new NewUserActionDialog(subscriber.task.handler.activity, subscriber.task.bean, bmp).show();
        }
    }
}
