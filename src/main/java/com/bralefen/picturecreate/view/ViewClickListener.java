/*
 * Receives taps from a PhotoItemView: taps on a photo's image, taps on the selection badge, and
 * video taps that pass the duration check.
 */
package com.bralefen.picturecreate.view;

import android.view.View;

import com.bralefen.picturecreate.manager.PhotoItem;

/**
 * 照片列表监听
 */
public interface ViewClickListener {
    void onPhotoClicked(View image, PhotoItem photoItem);
    void onSelectClicked(View select, PhotoItem photoItem);
    void onVideoClicked(View image, PhotoItem photoItem);
}
