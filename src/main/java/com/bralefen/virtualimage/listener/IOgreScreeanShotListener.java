package com.bralefen.virtualimage.listener;

public interface IOgreScreeanShotListener {
    /**
     * 截图完成
     * @param path 本地存储路径
     */
    void onSuccess(String path);

    /**
     * 截图失败
     */
    void onFailed();
}
