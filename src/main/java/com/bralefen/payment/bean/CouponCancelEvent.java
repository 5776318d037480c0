/*
 * Fieldless marker class; an instance carries no data beyond its type.
 */
package com.bralefen.payment.bean;

/**
 * 优惠券取消使用
 */
public class CouponCancelEvent {

    public CouponCancelEvent() {
    }
}
