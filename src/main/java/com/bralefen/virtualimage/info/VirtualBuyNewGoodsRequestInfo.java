/*
 * Request body for buying goods: a total amount, a deduct type, a dcsn string and a list of goods
 * entries, each pairing a numeric goods id with a price type string.
 */
package com.bralefen.virtualimage.info;

import java.util.List;

public class VirtualBuyNewGoodsRequestInfo {
    /**
     * goods : [{"goodsId":704,"priceType":"0-86400"}]
     * amount : 20000
     * deductType : 1
     */

    private int amount;
    private String dcsn;
    private int deductType;
    private List<GoodsBean> goods;

    public int getAmount() {
        return amount;
    }

    public String getDcsn() {
        return dcsn;
    }

    public int getDeductType() {
        return deductType;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDcsn(String dcsn) {
        this.dcsn = dcsn;
    }

    public void setDeductType(int deductType) {
        this.deductType = deductType;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    /**
     * goodsId is an int here while VirtualGoodsInfo holds it as a String, so building an entry
     * from a catalog item needs a parse; priceType is passed through as an opaque string.
     */
    public static class GoodsBean {
        /**
         * goodsId : 704
         * priceType : 0-86400
         */

        private int goodsId;
        private String priceType;

        public int getGoodsId() {
            return goodsId;
        }

        public String getPriceType() {
            return priceType;
        }

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public void setPriceType(String priceType) {
            this.priceType = priceType;
        }
    }
}
