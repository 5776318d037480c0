/*
 * Three constants whose declaration order fixes their ordinal() and compareTo() results.
 */
package com.bralefen.guard.dialog.holder;

/**
 * 状态机 ：1.邀战弹框和状态；2.上场中弹框和状态；3.邀战打赏 弹框和状态
 */
public enum RandomExpeditionState {
    INVADE_INFO,

    INVADE_ONGOING,
    INVADE_END
}
