/*
 * Callback for an update of owned items: the owned list on success, or a bare failure.
 */
package com.bralefen.virtualimage.listener;

import com.bralefen.virtualimage.info.VirtualMallItemInfo;

import java.util.List;

public interface IVirtualUpdataStateListener {
    void onUpdateSuccess(List<VirtualMallItemInfo> listOwned);

    void onFailed();
}
