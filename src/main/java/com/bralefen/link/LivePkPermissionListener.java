/*
 * Pair of callbacks: one checks whether a permission is granted, the other asks for it.
 */
package com.bralefen.link;

public interface LivePkPermissionListener {
    //检查权限
    boolean checkPermission();
    //请求权限
    void requestPermission();
}
