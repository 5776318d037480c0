/*
 * Describes one entry shown in a mall tab: display images and labels, an amount, a gender, an
 * expiry time, a selection flag for the UI and the goods grouped under it. Goods can be set as a
 * whole list or added one at a time through addGoods.
 */
package com.bralefen.virtualimage.info;

import java.util.ArrayList;
import java.util.List;

public class VirtualMallItemInfo {
    private String border;
    private String corner;
    private int isShow;
    private int amount;
    private int groupId;
    private String icon;
    private String name;
    private String rightIcon;
    private String gender;
    private long expireTime;
    private boolean isSelect = false;
    /**
     * Stays null until setGoods or the first addGoods call, so getGoods returns null for an entry
     * that never had goods.
     */
    private List<VirtualGoodsInfo> goods;
    /**
     * Starts at -1, the same value as VirtualMallTabInfo.TYPE_MINE, until setTabType assigns
     * another type.
     */
    private int tabType = -1;

    /**
     * Creates the list on first use and appends without checking for duplicates or null; if
     * setGoods stored a caller's list, the new goods land in that same list.
     */
    public void addGoods(VirtualGoodsInfo info) {
        if (goods == null) {
            goods = new ArrayList<VirtualGoodsInfo>();
        }
        goods.add(info);
    }

    public int getAmount() {
        return amount;
    }

    public String getBorder() {
        return border;
    }

    public String getCorner() {
        return corner;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getGender() {
        return gender;
    }

    public List<VirtualGoodsInfo> getGoods() {
        return goods;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getName() {
        return name;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public int getTabType() {
        return tabType;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public void setCorner(String corner) {
        this.corner = corner;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setGoods(List<VirtualGoodsInfo> goods) {
        this.goods = goods;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }
}
