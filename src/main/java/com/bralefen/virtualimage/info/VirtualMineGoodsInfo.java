/*
 * Describes one goods record the user holds: its goods id, tab and unit, name, icons and display
 * images, gender and amount, plus add, modify and expiry times and a willExpire flag. Every field
 * is a plain value with a matching getter and setter and no logic of its own.
 */
package com.bralefen.virtualimage.info;

public class VirtualMineGoodsInfo {

    private String goodsId;
    private String tabId;
    private String unit;
    /**
     * expireTime, modTime and addTime are longs that start at 0, so a record that was never given
     * a time reads as 0 rather than null.
     */
    private long expireTime;
    private String goodsName;
    /**
     * An int flag, not a boolean; the setter accepts any value and nothing here limits it to 0 or
     * 1.
     */
    private int willExpire;
    private String icon;
    private long modTime;
    /**
     * Starts at 0 here, while VirtualMallTabInfo starts its isShow at 1.
     */
    private int isShow;
    private String gender;
    private long addTime;
    /**
     * A numeric id kept apart from the string goodsId above; nothing in this class ties the two
     * together.
     */
    private int id;
    private int amount;
    private String rightIcon;
    private String border;
    private String corner;

    public long getAddTime() {
        return addTime;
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

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getIsShow() {
        return isShow;
    }

    public long getModTime() {
        return modTime;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public String getTabId() {
        return tabId;
    }

    public String getUnit() {
        return unit;
    }

    public int getWillExpire() {
        return willExpire;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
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

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setModTime(long modTime) {
        this.modTime = modTime;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setWillExpire(int willExpire) {
        this.willExpire = willExpire;
    }
}
