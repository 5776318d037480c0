package com.bralefen.fansgroup.accompany;

/** 页面状态机 */
public enum PageState {
    /**
     * The page starts here and moves to CONTENT or ERROR once the request finishes.
     */
    LOADING,    // 加载中
    CONTENT,    // 显示内容
    ERROR       // 显示错误
}
