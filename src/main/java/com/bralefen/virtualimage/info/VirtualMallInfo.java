/*
 * Wraps the ordered list of mall tabs; the list starts empty rather than null, and setTabList
 * stores the given list itself.
 */
package com.bralefen.virtualimage.info;

import java.util.ArrayList;
import java.util.List;

public class VirtualMallInfo {
    private List<VirtualMallTabInfo> tabList = new ArrayList<VirtualMallTabInfo>();

    public List<VirtualMallTabInfo> getTabList() {
        return tabList;
    }

    public void setTabList(List<VirtualMallTabInfo> tabList) {
        this.tabList = tabList;
    }

    public void addTab() {

    }

}
