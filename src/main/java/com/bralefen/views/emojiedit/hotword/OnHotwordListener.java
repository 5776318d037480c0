/*
 * Callback pair for hotwords: one method answers whether handling is intercepted, the other
 * receives the selected non-null text.
 */
package com.bralefen.views.emojiedit.hotword;

import org.jetbrains.annotations.NotNull;

public interface OnHotwordListener {
    /** 是否应该拦截点击事件*/
    boolean shouldInterceptHotword();
    /**
     * 点击事件
     * @param hotword 点击的内容
     */
    void onHotwordSelected(@NotNull String hotword);
}
