package com.bralefen.virtualpreload.preload;

/**
 * Callbacks for the stages of zip queue loading.
 */
public interface VirtualZipLoadCallBack {

    //优先等级的包是否下载完成
    void onPriorityZipLoaded();

    // 当所有加载队列加载完成
    void onAllZipLoaded();
}
