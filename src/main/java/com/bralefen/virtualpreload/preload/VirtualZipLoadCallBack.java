package com.bralefen.virtualpreload.preload;

/**
 * Told how the zip of one unit (VirtualUnitBean.mCallBack) ended in the zip queue.
 */
public interface VirtualZipLoadCallBack {

    // 该单元的 zip 包已下载（或已就位）
    void onSuccess();

    // 该单元的 zip 包下载或解压失败
    void onFailure();
}
