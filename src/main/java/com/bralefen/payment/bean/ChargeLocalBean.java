/*
 * Plain holder for charge data kept on the device; it is not Parcelable.
 */
package com.bralefen.payment.bean;

/**
 * 本地保存的充值相关数据
 */
public class ChargeLocalBean {

    public String uid; //充值账户
    public String pay_money;
    public int pay_type_pref; // 用户偏好的支付方式
    public int pay_mode;
}
