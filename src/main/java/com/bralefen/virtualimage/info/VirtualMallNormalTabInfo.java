package com.bralefen.virtualimage.info;

import java.util.List;

/**
 * 商城普通商品分类实体: a tab of single goods, listed by goods id.
 */
public class VirtualMallNormalTabInfo {

    private int type;
    private List<String> goods;
    private int tabId;
    private String tabName;
    private int isShow;

    public List<String> getGoods() {
        return goods;
    }

    public int getIsShow() {
        return isShow;
    }

    public int getTabId() {
        return tabId;
    }

    public String getTabName() {
        return tabName;
    }
}
