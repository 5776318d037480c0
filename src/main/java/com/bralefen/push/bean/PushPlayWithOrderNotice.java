/*
 * Holds an order-acceptance push. parse first runs the base parse, then reads each order field
 * from the JSON with optString or optLong, so a missing key becomes an empty string or 0. It also
 * fills the inherited display fields mTitle and mText, and records the local time at which the
 * push was parsed.
 */
package com.bralefen.push.bean;

import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 接单推送
 */
public class PushPlayWithOrderNotice extends BasePushMessage implements Parcelable {
    public String orderId;
    public String title;
    public String subTitle;
    public String roomScheme;// 房间跳转router
    public String buyerUid;// 买家id
    public String sellerUid;// 主播id
    public String buyerNickname;// 买手昵称
    public String gameName;// 游戏名称
    public long buyNum;// 购买数量
    public long buyPrice;// 购买价格
    public String buyRemark;// 留言
    public String acceptBtnScheme;// 动态跳转房间router
    public long orderCreateTime;// 接单创建时间
    public long orderAutoCloseTime;// 订单关闭自动切换时间
    public long localTime;
    public PushPlayWithOrderNotice() {
    }

    @Override
    public void parse(JSONObject json) {
        super.parse(json);
        orderId = json.optString("orderId");
        title = json.optString("title");
        // The push's own title fills mTitle only when the base parse left it empty, so a base
        // title wins. mText, by contrast, is always replaced with subTitle, even when that is
        // empty.
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = title;
        }
        subTitle = json.optString("subTitle");
        mText = subTitle;
        roomScheme = json.optString("roomScheme");
        buyerUid = json.optString("buyerUid");
        sellerUid = json.optString("sellerUid");
        gameName = json.optString("gameName");
        buyerNickname = json.optString("buyerNickname");
        buyNum = json.optLong("buyNum");
        buyPrice = json.optLong("buyPrice");
        buyRemark = json.optString("buyRemark");
        acceptBtnScheme = json.optString("acceptBtnScheme");
        orderCreateTime = json.optLong("orderCreateTime");
        orderAutoCloseTime = json.optLong("orderAutoCloseTime");
        // The local parse time in milliseconds, kept apart from orderCreateTime and
        // orderAutoCloseTime, which come from the JSON.
        localTime = System.currentTimeMillis();
    }
}
