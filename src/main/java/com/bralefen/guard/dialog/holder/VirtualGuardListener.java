package com.bralefen.guard.dialog.holder;

import com.bralefen.guard.dialog.bean.TabItem;
import com.bralefen.guard.model.H5RouteBean;

import org.jetbrains.annotations.Nullable;

/**
 * 虚拟守护克隆弹框的listener
 */
public interface VirtualGuardListener {


    /**
     * 点击/滑动 全局的tab
     *
     * @param position   tab的位置
     */
    void onTabSelected(int position, @Nullable TabItem topTabItem);


    /**
     * 点击 底部浮窗的按钮 确定
     */

    void onConfirm();

    /**
     * 点击 底部浮窗的按钮 取消
     */

    void onCancel();

    /**
     * The route may be null, so implementations must guard before reading it. The other callbacks
     * carry no data beyond the tab.
     */
    void onRouteClick( @Nullable H5RouteBean first);
}
