package com.bralefen.live.faceu;

import org.jetbrains.annotations.NotNull;

/**
 * description：faceu 检测
 *
 */
public interface Check3DFaceuResourceListener {
    /**
     * 检测结果回调
     * @param unzipPath 解压路径
     * @param url 原始zip路径
     */
    void onResourceReady(@NotNull String unzipPath, @NotNull String url);

    /**
     * 检测结果回调
     * @param realUnzipPath 解压路径
     * @param url 原始zip路径
     */
    void onResourceError(@NotNull String realUnzipPath, @NotNull String url);
}
