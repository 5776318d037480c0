/*
 * Maps one goods unit to its tab, goods id, name, replacement units and client resource version;
 * VirtualPersonInfo reads tabId, oneReplace and twoReplace from it when it changes worn slots.
 */
package com.bralefen.virtualimage.info;

/**
 * 商品ID,替换ID映射实体
 */
public class VirtualUintMapInfo {
    private boolean isFree=false;
    private String tabId;//一级id(如7)
    private String goodsId;//二级id(61003)
    private String goodsName;
    /**
     * Unit worn into slot "8" when a tab "7" unit is taken off, or into the same tab when a unit
     * of another tab is taken off.
     */
    private String oneReplace;
    /**
     * Unit worn into slot "10" when a tab "7" unit is taken off or when a tab "8" unit replaces
     * one.
     */
    private String twoReplace;
    private int clientVersion;// 商品更新的资源版本，小于这个版本的要更新下载

    public int getClientVersion() {
        return clientVersion;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getOneReplace() {
        return oneReplace;
    }

    public String getTabId() {
        return tabId;
    }

    public String getTwoReplace() {
        return twoReplace;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setClientVersion(int clientVersion) {
        this.clientVersion = clientVersion;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setOneReplace(String oneReplace) {
        this.oneReplace = oneReplace;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setTwoReplace(String twoReplace) {
        this.twoReplace = twoReplace;
    }
}
