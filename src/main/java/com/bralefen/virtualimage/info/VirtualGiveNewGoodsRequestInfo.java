/*
 * Request body for giving goods: like the buy request it carries an amount, a deduct type, a dcsn
 * string and goods entries, and it adds an author id and an author gender.
 */
package com.bralefen.virtualimage.info;

import java.util.List;

public class VirtualGiveNewGoodsRequestInfo {
    /**
     * goods : [{"goodsId":704,"priceType":"0-86400"}]
     * amount : 20000
     * authorGender : M
     * deductType : 1
     */

    private int amount;
    /**
     * authorId and authorGender are plain strings with no check on their values, so a numeric id
     * must be converted before it is set.
     */
    private String authorId;
    private String authorGender;
    private int deductType;
    private String dcsn;
    private List<GoodsBean> goods;

    public int getAmount() {
        return amount;
    }

    public String getAuthorId() {
        return authorId;
    }

    public String getAuthorGender() {
        return authorGender;
    }

    public int getDeductType() {
        return deductType;
    }

    public String getDcsn() {
        return dcsn;
    }

    public List<GoodsBean> getGoods() {
        return goods;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setAuthorGender(String authorGender) {
        this.authorGender = authorGender;
    }

    public void setDeductType(int deductType) {
        this.deductType = deductType;
    }

    public void setDcsn(String dcsn) {
        this.dcsn = dcsn;
    }

    public void setGoods(List<GoodsBean> goods) {
        this.goods = goods;
    }

    /**
     * Same shape as the buy request's GoodsBean but a separate class, so the two are not
     * interchangeable and entries must be built for each request type.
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
