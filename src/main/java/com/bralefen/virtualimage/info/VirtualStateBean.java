/*
 * Holds one public flag, isClose, which starts true.
 */
package com.bralefen.virtualimage.info;

public class VirtualStateBean {

    /**
     * 是否需要分环开关
     */
    public boolean isClose = true;
}
