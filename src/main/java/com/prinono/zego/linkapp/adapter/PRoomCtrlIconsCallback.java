/*
 * Receives a tap on one control icon, with the bean that was tapped.
 */
package com.prinono.zego.linkapp.adapter;

import com.prinono.zego.linkapp.bean.PRoomCtrlIconBean;

import org.jetbrains.annotations.NotNull;

public interface PRoomCtrlIconsCallback {
    void onIconClicked(@NotNull PRoomCtrlIconBean iconBean);
}
