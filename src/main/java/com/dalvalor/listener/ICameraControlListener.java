/*
 * Callbacks that tell a camera control layer about camera errors and switches, sticker, filter,
 * beauty-level and resolution changes, and the start of preview.
 */
package com.dalvalor.listener;

import com.dalvalor.info.ToffeeFilterBean;

/**
 * @desc：通知视频控制层状态变化
 */

public interface ICameraControlListener {
    void onCameraError();

    void onCameraSwitched(); //摄像头切换

    void onStickerSelected(String stickerName); //贴纸变化

    void onFilterSelected(ToffeeFilterBean filterName); //滤镜变化

    void onBeautyLevelChanged(int beautyLevel); //美颜强度变化

    void onResolutionChanged(int width, int height, int fps); //分辨率变化

    void onPreviewStarted(); //摄像头预览开始

}
