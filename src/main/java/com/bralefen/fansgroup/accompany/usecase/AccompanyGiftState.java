/*
 * Four gift states, CLOSED, WAIT_OPEN, CAN_OPEN and OPENED, declared in this order.
 */
package com.bralefen.fansgroup.accompany.usecase;

public enum AccompanyGiftState{
    CLOSED,
    WAIT_OPEN,
    CAN_OPEN,
    OPENED
}
