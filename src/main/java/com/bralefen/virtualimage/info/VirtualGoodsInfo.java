/*
 * Describes one goods item: price, stock, naming, display flags and icons, whether the anchor has
 * it, and a list of price options. It is a plain data holder with getters and setters and no
 * logic; the inline comments give the meanings of the coded string fields.
 */
package com.bralefen.virtualimage.info;

import java.util.List;

public class VirtualGoodsInfo {

    /**
     * amount : 200
     * goodsId : 1
     * goodsName : 蓝色城堡
     * hasStock : 1
     * stockNumber : 10
     * unit : 天
     * isAnchorHas : true
     * actionType : 1
     * gender : 0
     * border : 0
     * corner : 0
     */

    private int amount;// 商品价格
    /**
     * hasStock and isFree are int flags and stockNumber is a long count; nothing here keeps
     * stockNumber consistent with hasStock.
     */
    private int hasStock; // 是否限量
    /**
     * actionType, gender, border and corner are coded values held as strings, so comparisons must
     * use string equality against values such as 0 or 1, not integer compares.
     */
    private String actionType;// 是否只限孔明灯用 0 全站，1 只限孔明灯时
    private String gender; //适用角色 0 通用,1 主播形象,2 观众形象,3 飞机
    private String border; //是否要边框
    private String corner;//是否要角标
    private String rightIcon;//下载的右侧图标,Actiontype为2才有
    private String icon;//底部icon
    private int isFree; //是否免费
    private int isShow;
    private String tabId;
    private String unit;

    private long stockNumber;// 数量
    /**
     * Held as a String here while both goods request beans use an int goodsId, so converting
     * between them needs parsing.
     */
    private String goodsId; // 商品配置id
    private String goodsName; //商品名称
    /**
     * Defaults to false and reads false until set; its accessors are isAnchorHas and setAnchorHas.
     */
    private boolean isAnchorHas = false; //主播是否拥有下载

    /**
     * Stays null until set, so callers iterating it should check for null first.
     */
    private List<PriceConfigBean> priceConfig;

    public String getActionType() {
        return actionType;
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

    public String getGender() {
        return gender;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public int getHasStock() {
        return hasStock;
    }

    public String getIcon() {
        return icon;
    }

    public int getIsFree() {
        return isFree;
    }

    public int getIsShow() {
        return isShow;
    }

    public List<PriceConfigBean> getPriceConfig() {
        return priceConfig;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public long getStockNumber() {
        return stockNumber;
    }

    public String getTabId() {
        return tabId;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isAnchorHas() {
        return isAnchorHas;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAnchorHas(boolean anchorHas) {
        isAnchorHas = anchorHas;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public void setCorner(String corner) {
        this.corner = corner;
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

    public void setHasStock(int hasStock) {
        this.hasStock = hasStock;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setPriceConfig(List<PriceConfigBean> priceConfig) {
        this.priceConfig = priceConfig;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public void setStockNumber(long stockNumber) {
        this.stockNumber = stockNumber;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * One price option: an amount, an expire value, a title and a type string. No unit is recorded
     * for expire, and amount is an int like the outer price.
     */
    public static class PriceConfigBean {
        private int amount;
        private long expire;
        private String title;
        private String type;

        public int getAmount() {
            return amount;
        }

        public long getExpire() {
            return expire;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setExpire(long expire) {
            this.expire = expire;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
